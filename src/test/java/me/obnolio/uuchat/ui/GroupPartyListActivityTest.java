/*
 * Checks that GroupPartyListActivity lists only the party whose session id it is given. One user
 * creates two parties, and the intent carries the first party's session id. The test then waits
 * for the list's wrapped adapter to hold exactly one item with the first party's title. The Chain
 * is closed in finally, so it is released even when an assertion fails.
 */
package me.obnolio.uuchat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.obnolio.uuchat.Host;
import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.GroupParty;
import me.obnolio.uuchat.service.Chain;

/**
 * A group's parties as GroupDetailActivity opens them with the group's session id: of two parties,
 * only the one of that group is listed.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupPartyListActivityTest {

    @Test
    public void listsTheGroupsPartyOnly() throws Exception {
        Chain chain = new Chain();
        try {
            chain.join("甲");
            // Both parties start one day (86400000 ms) from now, so the two differ only in title
            // and location.
            long start = System.currentTimeMillis() + 86400000L;
            GroupParty party = chain.ok(chain.helper.createGroupParty(chain.withToken("title", "周末爬山",
                    "startTime", start, "location", "西湖", "isPhoneNumNeeded", false)));
            chain.ok(chain.helper.createGroupParty(chain.withToken("title", "夜跑",
                    "startTime", start, "location", "江边", "isPhoneNumNeeded", false)));

            Intent intent = new Intent(chain.context, GroupPartyListActivity.class);
            // Only the first party's session id is passed, so the second party, created just the
            // same, has to be filtered out of the list.
            intent.putExtra("sessionId", party.getSessionId());
            GroupPartyListActivity activity = Robolectric.buildActivity(GroupPartyListActivity.class, intent)
                    .setup().get();
            ListView list = (ListView) activity.findViewById(R.id.party_list);
            // The list carries header views, so its adapter is a HeaderViewListAdapter; the
            // wrapped adapter counts parties only, without the headers.
            final ListAdapter parties = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            // The parties arrive asynchronously, so the count is polled for up to 10000 ms rather
            // than read once right after setup.
            assertTrue(Host.await(() -> parties.getCount() == 1, 10000));
            assertEquals("周末爬山", ((GroupParty) parties.getItem(0)).getTitle());
        } finally {
            chain.close();
        }
    }
}
