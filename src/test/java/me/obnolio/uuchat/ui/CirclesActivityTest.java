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

/** The friends' circle of the Me tab loads the circle's statuses from the server and lists them. */
@RunWith(RobolectricTestRunner.class)
public class CirclesActivityTest {

    @Test
    public void listsTheCircleStatusesFromTheServer() throws Exception {
        Chain chain = new Chain();
        chain.join("阿花");
        final Status posted = chain.ok(chain.helper.createStatus(
                chain.withToken("type", Status.TYPE_YOYO, "content", "优圈里的一条")));
        chain.close();

        CirclesActivity activity = Robolectric.buildActivity(CirclesActivity.class).setup().get();

        final ListView list = (ListView) activity.findViewById(R.id.status_list);
        assertTrue(Host.await(() -> PersonalYoYoActivityTest.shows(list.getAdapter(), posted.getStatusId()), 10000));
    }
}
