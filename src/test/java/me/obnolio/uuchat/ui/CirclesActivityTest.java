/*
 * Posts statuses through a Chain, then opens CirclesActivity and waits until the posted status
 * shows in its list. The list lookups are borrowed from PersonalYoYoActivityTest and
 * RealStatusFragmentTest. The second test runs on a 360×640 dp screen: it scrolls the video status
 * to a set height, starts it, and checks over 1.5 s that the play button stays hidden and the seek
 * bar stays shown. It then clears the VideoManager.
 */
package me.obnolio.uuchat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import me.obnolio.uuchat.Host;
import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Status;
import me.obnolio.uuchat.service.Chain;
import me.obnolio.uuchat.ui.widget.StatusVideoItem;
import me.obnolio.uuchat.util.VideoManager;

/** The friends' circle of the Me tab loads the circle's statuses from the server and lists them. */
@RunWith(RobolectricTestRunner.class)
public class CirclesActivityTest {

    @Test
    public void listsTheCircleStatusesFromTheServer() throws Exception {
        Chain chain = new Chain();
        chain.join("阿花");
        final Status posted = chain.ok(chain.helper.createStatus(
                chain.withToken("type", Status.TYPE_YOYO, "content", "优圈里的一条")));
        // The Chain is closed before the screen opens, so the screen has to find the status
        // through its own loading.
        chain.close();

        CirclesActivity activity = Robolectric.buildActivity(CirclesActivity.class).setup().get();

        final ListView list = (ListView) activity.findViewById(R.id.status_list);
        // Polls for up to 10 s until the adapter shows the posted status id.
        assertTrue(Host.await(() -> PersonalYoYoActivityTest.shows(list.getAdapter(), posted.getStatusId()), 10000));
    }

    /** A played video goes on while its item lies below a screen's width from the top but well inside the screen. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aVideoInTheLowerHalfOfAPortraitScreenKeepsPlaying() throws Exception {
        Chain chain = new Chain();
        chain.join("阿影");
        // A four-byte temporary file is passed as the status's video.
        File video = File.createTempFile("video", ".mp4");
        FileOutputStream out = new FileOutputStream(video);
        out.write(new byte[] {4, 5, 6, 7});
        out.close();
        final Status posted = chain.ok(chain.helper.createStatus(chain.withToken("type", Status.TYPE_YOYO,
                "content", "我的小视频", "video", video, "contentType", Status.STATUS_CONTENT_TYPE_VIDEO)));
        chain.ok(chain.helper.createStatus(chain.withToken("type", Status.TYPE_YOYO, "content", "后来的一条")));
        chain.close();

        CirclesActivity activity = Robolectric.buildActivity(CirclesActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.status_list);
        assertTrue(Host.await(() -> PersonalYoYoActivityTest.shows(list.getAdapter(), posted.getStatusId()), 10000));
        // scrolled so that the video's top is halfway between (width - 150) and (height - 150) on screen
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        int[] at = new int[2];
        list.getLocationOnScreen(at);
        int position = RealStatusFragmentTest.position(list.getAdapter(), posted.getStatusId());
        // The second argument is the target screen position minus the list's own top. With width
        // 360 and height 640 in pixels, the target is 500 − 150 = 350 on screen, which lies
        // between 210 and 490.
        list.setSelectionFromTop(position, (width + height) / 2 - 150 - at[1]);
        ShadowLooper.idleMainLooper();
        // The child index is the adapter position minus the first visible position.
        StatusVideoItem item = (StatusVideoItem) list.getChildAt(position - list.getFirstVisiblePosition());
        item.getLocationOnScreen(at);
        // Checks that the item really landed in that window before playback starts.
        assertTrue(at[1] > width - 150 && at[1] < height - 150);

        final View play = item.findViewById(R.id.play_img);
        play.performClick();
        // The play button hides as soon as it is clicked.
        assertEquals(View.GONE, play.getVisibility());
        // three ticks of the half-second timer leave it playing
        assertFalse("a tick reset playback", Host.await(() -> play.getVisibility() == View.VISIBLE, 1500));
        // The seek bar is still visible after the wait.
        assertEquals(View.VISIBLE, item.findViewById(R.id.video_seekbar).getVisibility());
        // Releases the VideoManager's state at the end of the test.
        VideoManager.clear(false);
    }
}
