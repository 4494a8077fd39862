/*
 * Starts WebActivity with a page address on the test server and a display name. It checks that the
 * name becomes the action bar title and that the address is the one its WebView loaded.
 */
package me.obnolio.uuchat.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import me.obnolio.uuchat.Host;
import me.obnolio.uuchat.R;

/** A banner click opens its page with the banner's name as the title. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void opensTheBannerPageUnderItsName() throws Exception {
        String url = Host.startServer() + "pages/banner";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("name", "本周活动");
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();

        assertEquals("本周活动", String.valueOf(activity.getActionBar().getTitle()));
        // The WebView is taken as the first child of web_layout instead of being looked up by an
        // id, so it has to be the first view added there.
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(R.id.web_layout)).getChildAt(0);
        // Robolectric's WebView shadow records the last requested url instead of fetching it, so
        // this checks the request, not the page content.
        assertEquals(url, Shadows.shadowOf(webView).getLastLoadedUrl());
    }
}
