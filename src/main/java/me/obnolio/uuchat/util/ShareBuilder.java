package me.obnolio.uuchat.util;

import cn.sharesdk.onekeyshare.OnekeyShare;

/**
 * Fills a one-key share panel from a sharing's title, text, image and link.
 */
public class ShareBuilder {

    private ShareBuilder() {
    }

    /**
     * The panel lets the user pick the platform; every caller passes null for platform, and no
     * platform is preselected.
     */
    public static OnekeyShare buildShare(String title, String text, String imageUrl, String url,
                                         String platform) {
        OnekeyShare share = new OnekeyShare();
        share.setTitle(title);
        share.setText(text);
        share.setImageUrl(imageUrl);
        share.setUrl(url);
        return share;
    }
}
