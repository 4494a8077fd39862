/*
 * Stand-in for the QZone platform of ShareSDK (cn.sharesdk.tencent.qzone): a sharing service, not
 * rebuilt here. The app only names it to hide it from the share panel.
 */
package cn.sharesdk.tencent.qzone;

public class QZone {
    public static final String NAME = "QZone";
}
