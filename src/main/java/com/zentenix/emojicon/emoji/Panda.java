/*
 * Holds a fixed array of twelve emoticons for the uu_exp0 set, one per bracketed token from
 * [uu_exp0_000] to [uu_exp0_011].
 */
package com.zentenix.emojicon.emoji;

import com.zentenix.emojicon.view.Emojicon;

public class Panda {

	/**
	 * Every token here is a key in EmojiconHandler's table, so addEmojis gives each one a span
	 * wherever it appears in text.
	 */
	public static final Emojicon[] DATA = new Emojicon[]{
			Emojicon.fromChars("[uu_exp0_000]"),
			Emojicon.fromChars("[uu_exp0_001]"),
			Emojicon.fromChars("[uu_exp0_002]"),
			Emojicon.fromChars("[uu_exp0_003]"),
			Emojicon.fromChars("[uu_exp0_004]"),
			Emojicon.fromChars("[uu_exp0_005]"),
			Emojicon.fromChars("[uu_exp0_006]"),
			Emojicon.fromChars("[uu_exp0_007]"),
			Emojicon.fromChars("[uu_exp0_008]"),
			Emojicon.fromChars("[uu_exp0_009]"),
			Emojicon.fromChars("[uu_exp0_010]"),
			Emojicon.fromChars("[uu_exp0_011]"),
	};
}
