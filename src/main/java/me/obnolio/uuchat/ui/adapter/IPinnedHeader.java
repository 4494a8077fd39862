package me.obnolio.uuchat.ui.adapter;

import android.view.View;

/**
 * States a list adapter reports for its floating section header as the list scrolls.
 */
public interface IPinnedHeader {
    int PINNED_HEADER_GONE = 0;
    int PINNED_HEADER_VISIBLE = 1;
    /**
     * PUSHED_UP means the next section is pushing the current header off the top.
     */
    int PINNED_HEADER_PUSHED_UP = 2;

    /**
     * Computes the desired state of the pinned header for the given position of
     * the first visible list item. Allowed return values are
     * {@link #PINNED_HEADER_GONE}, {@link #PINNED_HEADER_VISIBLE} or
     * {@link #PINNED_HEADER_PUSHED_UP}.
     */
    int getPinnedHeaderState(int position);

    /*
     * Configures the pinned header view to match the first visible list item.
     *
     * @param header pinned header view.
     * @param position position of the first visible list item.
     */
    void configurePinnedHeader(View header, int position);
}
