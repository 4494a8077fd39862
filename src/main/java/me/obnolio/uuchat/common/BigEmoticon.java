/*
 * Holds a fixed table from bracketed text tokens to drawable resource ids, plus two integer
 * constants. The table is a LinkedHashMap filled in an instance initializer, so iterating it
 * yields the tokens in insertion order, 000 through 011.
 */
package me.obnolio.uuchat.common;

import java.util.LinkedHashMap;

import me.obnolio.uuchat.R;

public interface BigEmoticon {
	public static final int NUM = 8;
	public static final int NUM_PAGE = 2;

	/**
	 * Keys include the square brackets, so a lookup must pass the full bracketed token, for
	 * example "[uu_exp0_003]", not the bare drawable name.
	 */
	public static final LinkedHashMap<String, Integer> EMOTICONS = new LinkedHashMap<String, Integer>() {
		{
			this.put("[uu_exp0_000]", R.drawable.uu_exp0_000);
			this.put("[uu_exp0_001]", R.drawable.uu_exp0_001);
			this.put("[uu_exp0_002]", R.drawable.uu_exp0_002);
			this.put("[uu_exp0_003]", R.drawable.uu_exp0_003);
			this.put("[uu_exp0_004]", R.drawable.uu_exp0_004);
			this.put("[uu_exp0_005]", R.drawable.uu_exp0_005);
			this.put("[uu_exp0_006]", R.drawable.uu_exp0_006);
			this.put("[uu_exp0_007]", R.drawable.uu_exp0_007);
			this.put("[uu_exp0_008]", R.drawable.uu_exp0_008);
			this.put("[uu_exp0_009]", R.drawable.uu_exp0_009);
			this.put("[uu_exp0_010]", R.drawable.uu_exp0_010);
			this.put("[uu_exp0_011]", R.drawable.uu_exp0_011);
		}
	};
}
