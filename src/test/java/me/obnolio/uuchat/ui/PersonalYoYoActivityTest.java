/*
 * Checks that PersonalYoYoActivity, opened with a user's uid, lists a status that user posted. The
 * status is created on the server through Chain, which is closed before the activity is built. The
 * list is then polled with shows until the status appears or 10 s pass.
 */
package me.obnolio.uuchat.ui;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.obnolio.uuchat.Host;
import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Status;
import me.obnolio.uuchat.service.Chain;

/** "My yoyo" on the Me tab lists the user's own statuses. */
@RunWith(RobolectricTestRunner.class)
public class PersonalYoYoActivityTest {

    @Test
    public void listsTheUsersOwnStatus() throws Exception {
        Chain chain = new Chain();
        Chain.Login me = chain.join("阿花");
        final Status posted = chain.ok(chain.helper.createStatus(
                chain.withToken("type", Status.TYPE_YOYO, "content", "我的第一条")));
        chain.close();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalYoYoActivity.class);
        // The activity reads whose statuses to list from the "userId" extra.
        intent.putExtra("userId", me.uid());
        PersonalYoYoActivity activity = Robolectric.buildActivity(PersonalYoYoActivity.class, intent).setup().get();

        final ListView list = (ListView) activity.findViewById(R.id.status_list);
        assertTrue(Host.await(() -> shows(list.getAdapter(), posted.getStatusId()), 10000));
    }

    /**
     * Scans the adapter and returns true at the first Status item with the given id, skipping
     * items of other types. A null adapter or no match yields false, so a waiting poll keeps
     * trying while the list is still unset.
     */
    static boolean shows(ListAdapter adapter, String statusId) {
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Status && statusId.equals(((Status) item).getStatusId())) {
                return true;
            }
        }
        return false;
    }
}
