/*
 * Stand-in for the Sina Weibo platform of ShareSDK (cn.sharesdk.sina.weibo): a sharing service,
 * not rebuilt here. The app only names it to hide it from the share panel.
 */
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}
