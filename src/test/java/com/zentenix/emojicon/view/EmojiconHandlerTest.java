/*
 * Checks that EmojiconHandler.addEmojis turns recognised bracketed codes in a
 * SpannableStringBuilder into EmojiconSpans whose drawables have the requested size, and leaves an
 * unrecognised bracketed code as plain text. Running it again over the same text must leave one
 * span per code at the new size. It also checks that EmojiconTextView applies its emojicon size to
 * text set on it.
 */
package com.zentenix.emojicon.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.text.Spanned;
import android.text.SpannableStringBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Known emoticon codes in text become picture spans of the asked size; unknown codes stay text.
 */
@RunWith(RobolectricTestRunner.class)
public class EmojiconHandlerTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void knownCodesBecomeSpansAndOldSpansAreReplaced() {
        SpannableStringBuilder text = new SpannableStringBuilder("hi [uu_default_000] [nope][uu_default_001]");
        EmojiconHandler.addEmojis(mContext, text, 30);
        EmojiconSpan[] spans = text.getSpans(0, text.length(), EmojiconSpan.class);
        assertEquals(2, spans.length);
        // "hi " is 3 characters and the code is 16, so the first span covers 3 to 19. A space and
        // the 6-character "[nope]" follow, so the second code starts at 26.
        assertEquals(3, text.getSpanStart(spans[0]));
        assertEquals(19, text.getSpanEnd(spans[0]));
        assertEquals(26, text.getSpanStart(spans[1]));
        assertEquals(30, spans[0].getDrawable().getBounds().width());

        EmojiconHandler.addEmojis(mContext, text, 40);
        spans = text.getSpans(0, text.length(), EmojiconSpan.class);
        // There are still two spans after the second pass at size 40, so earlier spans are
        // replaced rather than stacked.
        assertEquals(2, spans.length);
        assertEquals(40, spans[1].getDrawable().getBounds().height());
    }

    @Test
    public void textViewShowsCodesAtItsEmojiconSize() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EmojiconTextView view = new EmojiconTextView(activity);
        // The size is set before setText, so the span built for the text gets width 24.
        view.setEmojiconSize(24);
        view.setText("[uu_default_000]!");
        Spanned shown = (Spanned) view.getText();
        EmojiconSpan[] spans = shown.getSpans(0, shown.length(), EmojiconSpan.class);
        assertEquals(1, spans.length);
        assertEquals(24, spans[0].getDrawable().getBounds().width());
    }
}
