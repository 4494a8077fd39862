/*
 * Maps 42 bracketed text tokens, [uu_default_000] through [uu_default_041], to drawable resource
 * ids, and keeps two integer constants next to them. The LinkedHashMap keeps insertion order, so
 * iterating the entries yields the tokens in numeric order.
 */
package me.obnolio.uuchat.common;

import java.util.LinkedHashMap;

import me.obnolio.uuchat.R;

public interface SmallEmoticon {
	/**
	 * NUM times NUM_PAGE is 21 × 2 = 42, equal to the number of map entries below; adding or
	 * removing an entry without adjusting these constants breaks that equality.
	 */
	public static final int NUM = 21;
	public static final int NUM_PAGE = 2;

	/**
	 * Filled by an instance initializer on an anonymous subclass, which runs once when the
	 * interface's fields are initialized; the map is public and not wrapped, so its contents can
	 * still be changed at run time by any caller.
	 */
	public static final LinkedHashMap<String, Integer> EMOTICONS = new LinkedHashMap<String, Integer>() {
		{
			// Each key is the drawable's own name wrapped in square brackets, so adding an
			// emoticon means one put with both forms kept in step.
			this.put("[uu_default_000]", R.drawable.uu_default_000);
			this.put("[uu_default_001]", R.drawable.uu_default_001);
			this.put("[uu_default_002]", R.drawable.uu_default_002);
			this.put("[uu_default_003]", R.drawable.uu_default_003);
			this.put("[uu_default_004]", R.drawable.uu_default_004);
			this.put("[uu_default_005]", R.drawable.uu_default_005);
			this.put("[uu_default_006]", R.drawable.uu_default_006);
			this.put("[uu_default_007]", R.drawable.uu_default_007);
			this.put("[uu_default_008]", R.drawable.uu_default_008);
			this.put("[uu_default_009]", R.drawable.uu_default_009);
			this.put("[uu_default_010]", R.drawable.uu_default_010);
			this.put("[uu_default_011]", R.drawable.uu_default_011);
			this.put("[uu_default_012]", R.drawable.uu_default_012);
			this.put("[uu_default_013]", R.drawable.uu_default_013);
			this.put("[uu_default_014]", R.drawable.uu_default_014);
			this.put("[uu_default_015]", R.drawable.uu_default_015);
			this.put("[uu_default_016]", R.drawable.uu_default_016);
			this.put("[uu_default_017]", R.drawable.uu_default_017);
			this.put("[uu_default_018]", R.drawable.uu_default_018);
			this.put("[uu_default_019]", R.drawable.uu_default_019);
			this.put("[uu_default_020]", R.drawable.uu_default_020);
			this.put("[uu_default_021]", R.drawable.uu_default_021);
			this.put("[uu_default_022]", R.drawable.uu_default_022);
			this.put("[uu_default_023]", R.drawable.uu_default_023);
			this.put("[uu_default_024]", R.drawable.uu_default_024);
			this.put("[uu_default_025]", R.drawable.uu_default_025);
			this.put("[uu_default_026]", R.drawable.uu_default_026);
			this.put("[uu_default_027]", R.drawable.uu_default_027);
			this.put("[uu_default_028]", R.drawable.uu_default_028);
			this.put("[uu_default_029]", R.drawable.uu_default_029);
			this.put("[uu_default_030]", R.drawable.uu_default_030);
			this.put("[uu_default_031]", R.drawable.uu_default_031);
			this.put("[uu_default_032]", R.drawable.uu_default_032);
			this.put("[uu_default_033]", R.drawable.uu_default_033);
			this.put("[uu_default_034]", R.drawable.uu_default_034);
			this.put("[uu_default_035]", R.drawable.uu_default_035);
			this.put("[uu_default_036]", R.drawable.uu_default_036);
			this.put("[uu_default_037]", R.drawable.uu_default_037);
			this.put("[uu_default_038]", R.drawable.uu_default_038);
			this.put("[uu_default_039]", R.drawable.uu_default_039);
			this.put("[uu_default_040]", R.drawable.uu_default_040);
			// Last entry; the key suffixes run from 000 to 041 with no gaps, which is what gives
			// the count of 42.
			this.put("[uu_default_041]", R.drawable.uu_default_041);
		}
	};
}
