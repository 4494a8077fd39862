/*
 * Turns bracketed tokens in editable text into image spans. A table filled once when the class
 * loads maps each known token, such as "[uu_exp0_003]", to a drawable resource id. addEmojis first
 * strips any EmojiconSpan already on the text. It then scans the text with a regex and attaches a
 * new EmojiconSpan over every match whose whole text, brackets included, is a key in that table.
 * Unknown tokens stay as plain characters, and addEmojis is the only public method.
 */
package com.zentenix.emojicon.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.obnolio.uuchat.R;

/**
 * Final, with only a private constructor, so it is used purely through its static members.
 */
public final class EmojiconHandler {

    /**
     * Matches '[' then one or more non-whitespace characters, taken lazily, then ']'. Because of
     * the lazy quantifier, "[uu_exp0_001][uu_exp0_002]" yields two matches, not one spanning both.
     * Since \S also matches '[', a stray bracket just before a token is absorbed: "[[uu_exp0_001]"
     * gives the single candidate "[[uu_exp0_001]", which is not a key. A token containing a space
     * never matches.
     */
    private static final Pattern EMOJI_URL = Pattern.compile("\\[(\\S+?)\\]");

    /**
     * Keys keep their brackets because addEmojis looks them up with the full match. The map is
     * private: it is written only in the static block below and afterwards only read by
     * containsEmoji and getEmojiResource.
     */
    private static final Map<String, Integer> sEmojisMap = new HashMap<String, Integer>();

    static {
        // 42 tokens, uu_default_000 through uu_default_041. In every entry the key's inner text
        // equals the drawable's name, so a new token needs both the resource and a line here.
        sEmojisMap.put("[uu_default_000]", R.drawable.uu_default_000);
        sEmojisMap.put("[uu_default_001]", R.drawable.uu_default_001);
        sEmojisMap.put("[uu_default_002]", R.drawable.uu_default_002);
        sEmojisMap.put("[uu_default_003]", R.drawable.uu_default_003);
        sEmojisMap.put("[uu_default_004]", R.drawable.uu_default_004);
        sEmojisMap.put("[uu_default_005]", R.drawable.uu_default_005);
        sEmojisMap.put("[uu_default_006]", R.drawable.uu_default_006);
        sEmojisMap.put("[uu_default_007]", R.drawable.uu_default_007);
        sEmojisMap.put("[uu_default_008]", R.drawable.uu_default_008);
        sEmojisMap.put("[uu_default_009]", R.drawable.uu_default_009);
        sEmojisMap.put("[uu_default_010]", R.drawable.uu_default_010);
        sEmojisMap.put("[uu_default_011]", R.drawable.uu_default_011);
        sEmojisMap.put("[uu_default_012]", R.drawable.uu_default_012);
        sEmojisMap.put("[uu_default_013]", R.drawable.uu_default_013);
        sEmojisMap.put("[uu_default_014]", R.drawable.uu_default_014);
        sEmojisMap.put("[uu_default_015]", R.drawable.uu_default_015);
        sEmojisMap.put("[uu_default_016]", R.drawable.uu_default_016);
        sEmojisMap.put("[uu_default_017]", R.drawable.uu_default_017);
        sEmojisMap.put("[uu_default_018]", R.drawable.uu_default_018);
        sEmojisMap.put("[uu_default_019]", R.drawable.uu_default_019);
        sEmojisMap.put("[uu_default_020]", R.drawable.uu_default_020);
        sEmojisMap.put("[uu_default_021]", R.drawable.uu_default_021);
        sEmojisMap.put("[uu_default_022]", R.drawable.uu_default_022);
        sEmojisMap.put("[uu_default_023]", R.drawable.uu_default_023);
        sEmojisMap.put("[uu_default_024]", R.drawable.uu_default_024);
        sEmojisMap.put("[uu_default_025]", R.drawable.uu_default_025);
        sEmojisMap.put("[uu_default_026]", R.drawable.uu_default_026);
        sEmojisMap.put("[uu_default_027]", R.drawable.uu_default_027);
        sEmojisMap.put("[uu_default_028]", R.drawable.uu_default_028);
        sEmojisMap.put("[uu_default_029]", R.drawable.uu_default_029);
        sEmojisMap.put("[uu_default_030]", R.drawable.uu_default_030);
        sEmojisMap.put("[uu_default_031]", R.drawable.uu_default_031);
        sEmojisMap.put("[uu_default_032]", R.drawable.uu_default_032);
        sEmojisMap.put("[uu_default_033]", R.drawable.uu_default_033);
        sEmojisMap.put("[uu_default_034]", R.drawable.uu_default_034);
        sEmojisMap.put("[uu_default_035]", R.drawable.uu_default_035);
        sEmojisMap.put("[uu_default_036]", R.drawable.uu_default_036);
        sEmojisMap.put("[uu_default_037]", R.drawable.uu_default_037);
        sEmojisMap.put("[uu_default_038]", R.drawable.uu_default_038);
        sEmojisMap.put("[uu_default_039]", R.drawable.uu_default_039);
        sEmojisMap.put("[uu_default_040]", R.drawable.uu_default_040);
        sEmojisMap.put("[uu_default_041]", R.drawable.uu_default_041);

        // 83 tokens, uu_default0_000 through uu_default0_082. Keys are distinct across all four
        // groups; a repeated key would replace the earlier id, since HashMap.put keeps the last
        // value.
        sEmojisMap.put("[uu_default0_000]", R.drawable.uu_default0_000);
        sEmojisMap.put("[uu_default0_001]", R.drawable.uu_default0_001);
        sEmojisMap.put("[uu_default0_002]", R.drawable.uu_default0_002);
        sEmojisMap.put("[uu_default0_003]", R.drawable.uu_default0_003);
        sEmojisMap.put("[uu_default0_004]", R.drawable.uu_default0_004);
        sEmojisMap.put("[uu_default0_005]", R.drawable.uu_default0_005);
        sEmojisMap.put("[uu_default0_006]", R.drawable.uu_default0_006);
        sEmojisMap.put("[uu_default0_007]", R.drawable.uu_default0_007);
        sEmojisMap.put("[uu_default0_008]", R.drawable.uu_default0_008);
        sEmojisMap.put("[uu_default0_009]", R.drawable.uu_default0_009);
        sEmojisMap.put("[uu_default0_010]", R.drawable.uu_default0_010);
        sEmojisMap.put("[uu_default0_011]", R.drawable.uu_default0_011);
        sEmojisMap.put("[uu_default0_012]", R.drawable.uu_default0_012);
        sEmojisMap.put("[uu_default0_013]", R.drawable.uu_default0_013);
        sEmojisMap.put("[uu_default0_014]", R.drawable.uu_default0_014);
        sEmojisMap.put("[uu_default0_015]", R.drawable.uu_default0_015);
        sEmojisMap.put("[uu_default0_016]", R.drawable.uu_default0_016);
        sEmojisMap.put("[uu_default0_017]", R.drawable.uu_default0_017);
        sEmojisMap.put("[uu_default0_018]", R.drawable.uu_default0_018);
        sEmojisMap.put("[uu_default0_019]", R.drawable.uu_default0_019);
        sEmojisMap.put("[uu_default0_020]", R.drawable.uu_default0_020);
        sEmojisMap.put("[uu_default0_021]", R.drawable.uu_default0_021);
        sEmojisMap.put("[uu_default0_022]", R.drawable.uu_default0_022);
        sEmojisMap.put("[uu_default0_023]", R.drawable.uu_default0_023);
        sEmojisMap.put("[uu_default0_024]", R.drawable.uu_default0_024);
        sEmojisMap.put("[uu_default0_025]", R.drawable.uu_default0_025);
        sEmojisMap.put("[uu_default0_026]", R.drawable.uu_default0_026);
        sEmojisMap.put("[uu_default0_027]", R.drawable.uu_default0_027);
        sEmojisMap.put("[uu_default0_028]", R.drawable.uu_default0_028);
        sEmojisMap.put("[uu_default0_029]", R.drawable.uu_default0_029);
        sEmojisMap.put("[uu_default0_030]", R.drawable.uu_default0_030);
        sEmojisMap.put("[uu_default0_031]", R.drawable.uu_default0_031);
        sEmojisMap.put("[uu_default0_032]", R.drawable.uu_default0_032);
        sEmojisMap.put("[uu_default0_033]", R.drawable.uu_default0_033);
        sEmojisMap.put("[uu_default0_034]", R.drawable.uu_default0_034);
        sEmojisMap.put("[uu_default0_035]", R.drawable.uu_default0_035);
        sEmojisMap.put("[uu_default0_036]", R.drawable.uu_default0_036);
        sEmojisMap.put("[uu_default0_037]", R.drawable.uu_default0_037);
        sEmojisMap.put("[uu_default0_038]", R.drawable.uu_default0_038);
        sEmojisMap.put("[uu_default0_039]", R.drawable.uu_default0_039);
        sEmojisMap.put("[uu_default0_040]", R.drawable.uu_default0_040);
        sEmojisMap.put("[uu_default0_041]", R.drawable.uu_default0_041);
        sEmojisMap.put("[uu_default0_042]", R.drawable.uu_default0_042);
        sEmojisMap.put("[uu_default0_043]", R.drawable.uu_default0_043);
        sEmojisMap.put("[uu_default0_044]", R.drawable.uu_default0_044);
        sEmojisMap.put("[uu_default0_045]", R.drawable.uu_default0_045);
        sEmojisMap.put("[uu_default0_046]", R.drawable.uu_default0_046);
        sEmojisMap.put("[uu_default0_047]", R.drawable.uu_default0_047);
        sEmojisMap.put("[uu_default0_048]", R.drawable.uu_default0_048);
        sEmojisMap.put("[uu_default0_049]", R.drawable.uu_default0_049);
        sEmojisMap.put("[uu_default0_050]", R.drawable.uu_default0_050);
        sEmojisMap.put("[uu_default0_051]", R.drawable.uu_default0_051);
        sEmojisMap.put("[uu_default0_052]", R.drawable.uu_default0_052);
        sEmojisMap.put("[uu_default0_053]", R.drawable.uu_default0_053);
        sEmojisMap.put("[uu_default0_054]", R.drawable.uu_default0_054);
        sEmojisMap.put("[uu_default0_055]", R.drawable.uu_default0_055);
        sEmojisMap.put("[uu_default0_056]", R.drawable.uu_default0_056);
        sEmojisMap.put("[uu_default0_057]", R.drawable.uu_default0_057);
        sEmojisMap.put("[uu_default0_058]", R.drawable.uu_default0_058);
        sEmojisMap.put("[uu_default0_059]", R.drawable.uu_default0_059);
        sEmojisMap.put("[uu_default0_060]", R.drawable.uu_default0_060);
        sEmojisMap.put("[uu_default0_061]", R.drawable.uu_default0_061);
        sEmojisMap.put("[uu_default0_062]", R.drawable.uu_default0_062);
        sEmojisMap.put("[uu_default0_063]", R.drawable.uu_default0_063);
        sEmojisMap.put("[uu_default0_064]", R.drawable.uu_default0_064);
        sEmojisMap.put("[uu_default0_065]", R.drawable.uu_default0_065);
        sEmojisMap.put("[uu_default0_066]", R.drawable.uu_default0_066);
        sEmojisMap.put("[uu_default0_067]", R.drawable.uu_default0_067);
        sEmojisMap.put("[uu_default0_068]", R.drawable.uu_default0_068);
        sEmojisMap.put("[uu_default0_069]", R.drawable.uu_default0_069);
        sEmojisMap.put("[uu_default0_070]", R.drawable.uu_default0_070);
        sEmojisMap.put("[uu_default0_071]", R.drawable.uu_default0_071);
        sEmojisMap.put("[uu_default0_072]", R.drawable.uu_default0_072);
        sEmojisMap.put("[uu_default0_073]", R.drawable.uu_default0_073);
        sEmojisMap.put("[uu_default0_074]", R.drawable.uu_default0_074);
        sEmojisMap.put("[uu_default0_075]", R.drawable.uu_default0_075);
        sEmojisMap.put("[uu_default0_076]", R.drawable.uu_default0_076);
        sEmojisMap.put("[uu_default0_077]", R.drawable.uu_default0_077);
        sEmojisMap.put("[uu_default0_078]", R.drawable.uu_default0_078);
        sEmojisMap.put("[uu_default0_079]", R.drawable.uu_default0_079);
        sEmojisMap.put("[uu_default0_080]", R.drawable.uu_default0_080);
        sEmojisMap.put("[uu_default0_081]", R.drawable.uu_default0_081);
        sEmojisMap.put("[uu_default0_082]", R.drawable.uu_default0_082);

        // 12 tokens, uu_exp0_000 through uu_exp0_011, one for each entry of Panda.DATA.
        sEmojisMap.put("[uu_exp0_000]", R.drawable.uu_exp0_000);
        sEmojisMap.put("[uu_exp0_001]", R.drawable.uu_exp0_001);
        sEmojisMap.put("[uu_exp0_002]", R.drawable.uu_exp0_002);
        sEmojisMap.put("[uu_exp0_003]", R.drawable.uu_exp0_003);
        sEmojisMap.put("[uu_exp0_004]", R.drawable.uu_exp0_004);
        sEmojisMap.put("[uu_exp0_005]", R.drawable.uu_exp0_005);
        sEmojisMap.put("[uu_exp0_006]", R.drawable.uu_exp0_006);
        sEmojisMap.put("[uu_exp0_007]", R.drawable.uu_exp0_007);
        sEmojisMap.put("[uu_exp0_008]", R.drawable.uu_exp0_008);
        sEmojisMap.put("[uu_exp0_009]", R.drawable.uu_exp0_009);
        sEmojisMap.put("[uu_exp0_010]", R.drawable.uu_exp0_010);
        sEmojisMap.put("[uu_exp0_011]", R.drawable.uu_exp0_011);

        // 12 tokens, uu_exp1_000 through uu_exp1_011, one for each entry of GgMm.DATA, making 149
        // keys in all.
        sEmojisMap.put("[uu_exp1_000]", R.drawable.uu_exp1_000);
        sEmojisMap.put("[uu_exp1_001]", R.drawable.uu_exp1_001);
        sEmojisMap.put("[uu_exp1_002]", R.drawable.uu_exp1_002);
        sEmojisMap.put("[uu_exp1_003]", R.drawable.uu_exp1_003);
        sEmojisMap.put("[uu_exp1_004]", R.drawable.uu_exp1_004);
        sEmojisMap.put("[uu_exp1_005]", R.drawable.uu_exp1_005);
        sEmojisMap.put("[uu_exp1_006]", R.drawable.uu_exp1_006);
        sEmojisMap.put("[uu_exp1_007]", R.drawable.uu_exp1_007);
        sEmojisMap.put("[uu_exp1_008]", R.drawable.uu_exp1_008);
        sEmojisMap.put("[uu_exp1_009]", R.drawable.uu_exp1_009);
        sEmojisMap.put("[uu_exp1_010]", R.drawable.uu_exp1_010);
        sEmojisMap.put("[uu_exp1_011]", R.drawable.uu_exp1_011);

    }

    private EmojiconHandler() {
    }

    /**
     * True only for an exact, case-sensitive match of the whole bracketed token, so
     * "[UU_EXP0_000]" gives false. Acts as the guard that getEmojiResource relies on.
     */
    private static boolean containsEmoji(String emoji) {
        return sEmojisMap.containsKey(emoji);
    }

    /**
     * Unboxes the map's Integer. For a token not in the map, get yields null and the unboxing
     * throws NullPointerException, so containsEmoji must be checked first, as addEmojis does. The
     * context argument is not read.
     */
    private static int getEmojiResource(Context context, String emoji) {
        return sEmojisMap.get(emoji);
    }

    /**
     * Mutates text in place. It can be rerun after edits: spans from an earlier run are removed
     * before matching, so tokens are not covered twice, and deleted or altered tokens lose their
     * spans. On empty text both loops do nothing.
     */
    public static void addEmojis(Context context, Spannable text, int emojiSize) {
        // Read once. Removing spans leaves the characters unchanged, so this bound also serves for
        // getSpans.
        int textLength = text.length();
        // Delete any Emoji Span if present
        EmojiconSpan[] oldSpans = text.getSpans(0, textLength, EmojiconSpan.class);
        // Only EmojiconSpan instances are collected, so spans of other types on the text are left
        // in place.
        for (int i = 0; i < oldSpans.length; i++) {
            text.removeSpan(oldSpans[i]);
        }

        // Add Emoji Span
        SpannableString spannableString = SpannableString.valueOf(text);
        // spannableString holds the same characters as text, so each match's offsets are valid
        // positions in text, where the spans are set.
        Matcher matcher = EMOJI_URL.matcher(spannableString);
        // find() resumes at the previous match's end, so matches never overlap.
        while (matcher.find()) {
            // Group 0 is the full match with brackets, the form the keys use; group 1, the bare
            // name, is not used.
            String emoji = matcher.group(0);
            // An unknown token such as "[hello]" is skipped and stays visible as typed.
            if (containsEmoji(emoji)) {
                int resId = getEmojiResource(context, emoji);
                // For "hi[uu_exp0_003]!" the 13-character match starts at 2 and ends at 15,
                // exclusive, so the span covers indices 2 to 14 and the '!' stays outside.
                int start = matcher.start();
                int end = matcher.end();
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps characters later typed at either edge out of the
                // span; emojiSize is passed unchanged to each EmojiconSpan.
                text.setSpan(new EmojiconSpan(context, resId, emojiSize), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }


}
