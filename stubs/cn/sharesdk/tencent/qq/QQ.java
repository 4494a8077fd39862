/*
 * Stand-in for the QQ platform of ShareSDK (cn.sharesdk.tencent.qq): a sharing service, not
 * rebuilt here. The app only names it to hide it from the share panel.
 */
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";
}
