/*
 * Posts a status as a new account, marks it as a favorite through the service helper, then opens
 * the favorites screen. The test expects that status id among the list's rows.
 */
package me.obnolio.uuchat.ui;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.obnolio.uuchat.Host;
import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Status;
import me.obnolio.uuchat.service.Chain;

/** "My favorites" on the Me tab lists a status the user collected. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesListActivityTest {

    @Test
    public void listsTheCollectedStatus() throws Exception {
        // The Chain is closed before the screen is built, so the screen's own requests alone fill
        // the list.
        Chain chain = new Chain();
        chain.join("阿花");
        final Status posted = chain.ok(chain.helper.createStatus(
                chain.withToken("type", Status.TYPE_REALNAME, "content", "值得收藏")));
        // resourceType 1 is passed with the status id so the favorite points at that status.
        chain.ok(chain.helper.setFavorites(
                chain.withToken("resourceId", posted.getStatusId(), "resourceType", 1)));
        chain.close();

        FavoritesListActivity activity = Robolectric.buildActivity(FavoritesListActivity.class).setup().get();

        final ListView list = (ListView) activity.findViewById(R.id.status_list);
        // Reuses the row check from PersonalYoYoActivityTest, which is given the list's adapter
        // and the expected status id.
        assertTrue(Host.await(() -> PersonalYoYoActivityTest.shows(list.getAdapter(), posted.getStatusId()), 10000));
    }
}
