/*
 * Drives MainActivity under Robolectric to check two things: the web page of the discovery tab,
 * and the share action on a popular status. Both run against the server and accounts that Chain
 * sets up. Each test resets the event bus before and after, joins an account and builds the
 * activity. It then switches the TabHost to index 1 and idles the main looper so the queued tab
 * work runs. Web loads are read from the WebView shadow's last loaded URL, so only the request is
 * checked and no page content is fetched.
 */
package me.obnolio.uuchat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import me.obnolio.uuchat.Host;
import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Status;
import me.obnolio.uuchat.service.Chain;

/**
 * News and sharing, on MainActivity's 发现: the 新闻 tab loads its page (only the load
 * request is checked: no network), a link carrying a url shows that page there, and a status's
 * share action opens the share panel with the server's sharing.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {

    @Test
    public void theNewsTabLoadsItsPageAndALinkShowsAnother() throws Exception {
        RealStatusFragmentTest.freshBus();
        Chain chain = new Chain();
        try {
            chain.join("甲");
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity main = controller.get();
            ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
            ShadowLooper.idleMainLooper();
            // Action-bar tab 4 is expected to be 新闻. Selecting it makes the fragment call loadUrl
            // with its start page, which is what the next line compares.
            main.getActionBar().getTabAt(4).select();
            ShadowLooper.idleMainLooper();
            assertEquals("http://web.example/gy/donation/index", lastLoadedUrl(main));

            // The page address is built on the base that Host.startServer returns, with the path
            // appended directly.
            String page = Host.startServer() + "pages/news";
            controller.newIntent(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("uuchat://main?url=" + Uri.encode(page))));
            // Idles the looper through 300 ms of simulated time, so work posted with a delay
            // inside that window runs before the URL is checked.
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            assertEquals(page, lastLoadedUrl(main));
        } finally {
            chain.close();
            RealStatusFragmentTest.freshBus();
        }
    }

    @Test
    public void sharingAStatusOpensTheSharePanel() throws Exception {
        RealStatusFragmentTest.freshBus();
        Chain chain = new Chain();
        try {
            chain.join("甲");
            // The status is created as 甲 on the server. The like on the next line is what puts it
            // in the popular list that the 发现 tab shows.
            Status mine = chain.ok(chain.helper.createStatus(
                    chain.withToken("type", Status.TYPE_REALNAME, "content", "分享给大家")));
            // liked, so it is among the popular statuses
            chain.ok(chain.helper.likeStatus(chain.withToken("statusId", mine.getStatusId())));

            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
            ShadowLooper.idleMainLooper();
            final ListView list = (ListView) main.findViewById(R.id.status_list);
            // Polls for up to 10 s until the adapter holds the status, since the list is filled
            // from an asynchronous server answer.
            assertTrue(Host.await(() -> RealStatusFragmentTest.position(list.getAdapter(), mine.getStatusId()) >= 0,
                    10000));

            // The row's more image opens a popup menu, and click fires its share item the way a
            // tap on it would.
            RealStatusFragmentTest.row(list, mine.getStatusId()).findViewById(R.id.more_img).performClick();
            RealStatusFragmentTest.click(ShadowPopupMenu.getLatestPopupMenu(), R.id.share_item);
            // The share panel is the latest AlertDialog. It must be showing and titled with the
            // account name followed by 的心情, polled because the sharing comes from the server.
            assertTrue(Host.await(() -> {
                AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
                return panel != null && panel.isShowing()
                        && "甲的心情".equals(String.valueOf(Shadows.shadowOf(panel).getTitle()));
            }, 10000));
        } finally {
            chain.close();
            RealStatusFragmentTest.freshBus();
        }
    }

    /**
     * Takes the first child of web_layout, which must be the WebView or the cast fails, and reads
     * the shadow's record of the last loadUrl call.
     */
    private static String lastLoadedUrl(MainActivity main) {
        WebView webView = (WebView) ((ViewGroup) main.findViewById(R.id.web_layout)).getChildAt(0);
        return Shadows.shadowOf(webView).getLastLoadedUrl();
    }
}
