/*
 * Holds a fixed array of twelve emoticons for the uu_exp1 set, one per bracketed token from
 * [uu_exp1_000] to [uu_exp1_011].
 */
package com.zentenix.emojicon.emoji;

import com.zentenix.emojicon.view.Emojicon;

public class GgMm {

	/**
	 * Every token here is a key in EmojiconHandler's table, so addEmojis gives each one a span
	 * wherever it appears in text.
	 */
	public static final Emojicon[] DATA = new Emojicon[]{
		Emojicon.fromChars("[uu_exp1_000]"),
		Emojicon.fromChars("[uu_exp1_001]"),
		Emojicon.fromChars("[uu_exp1_002]"),
		Emojicon.fromChars("[uu_exp1_003]"),
		Emojicon.fromChars("[uu_exp1_004]"),
		Emojicon.fromChars("[uu_exp1_005]"),
		Emojicon.fromChars("[uu_exp1_006]"),
		Emojicon.fromChars("[uu_exp1_007]"),
		Emojicon.fromChars("[uu_exp1_008]"),
		Emojicon.fromChars("[uu_exp1_009]"),
		Emojicon.fromChars("[uu_exp1_010]"),
		Emojicon.fromChars("[uu_exp1_011]"),
	};

}
