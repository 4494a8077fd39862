/*
 * Joins an account, fills in the feedback screen and taps submit. The test expects the screen to
 * finish and the latest toast to read the thanks text.
 */
package me.obnolio.uuchat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import me.obnolio.uuchat.Host;
import me.obnolio.uuchat.R;
import me.obnolio.uuchat.service.Chain;

/** Feedback written in the settings is accepted by the server, and the screen thanks and closes. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void sendsTheFeedbackAndCloses() throws Exception {
        Chain chain = new Chain();
        chain.join("阿花");
        // Only the account is needed, so the Chain is closed before the screen sends its own
        // request.
        chain.close();

        final FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.content_tv)).setText("希望能发视频");
        activity.findViewById(R.id.submit_btn).performClick();

        // Finishing is polled rather than asserted at once, because the screen closes only after
        // the server answers.
        assertTrue(Host.await(() -> activity.isFinishing(), 10000));
        assertEquals("感谢你的反馈", ShadowToast.getTextOfLatestToast());
    }
}
