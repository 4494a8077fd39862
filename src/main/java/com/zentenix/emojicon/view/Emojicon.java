package com.zentenix.emojicon.view;

import java.io.Serializable;

/**
 * One emoticon of a set, named by its code as it stands in message text, e.g. "[uu_exp1_000]".
 */
public class Emojicon implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String mEmoji;

    private Emojicon(String emoji) {
        mEmoji = emoji;
    }

    public static Emojicon fromChars(String chars) {
        return new Emojicon(chars);
    }
}
