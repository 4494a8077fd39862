package me.obnolio.uuchat.dao;

/**
 * Contact relation states; the string values are what gets stored, so they must not be renumbered.
 */
public enum ContactState {
    INVITE("1"), // 发出了邀请
    HAVE_INVITED("2"), //已被邀请过
    ADD("3"), //已添加
    AWAITING("4"), // 等待回复
    AGREE("5"), //已同意对方的邀请
    HAVE_AGREED("6"),// 对方已同意自已邀请
    BEEN_ADDED("7"); //被别人添加
    public String mValue;

    ContactState(String value) {
        mValue = value;
    }
}
