/*
 * Narrows the RoundedImageView shape to a centred square whose corner radius is half its side,
 * which makes it a circle.
 */
package me.obnolio.uuchat.ui.widget;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * Image view for avatars: the picture is cut to the largest circle centred in the view.
 */
public class CircularImageView extends RoundedImageView {

    public CircularImageView(Context context) {
        this(context, null);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void getShapeBounds(RectF bounds) {
        super.getShapeBounds(bounds);
        // For a 200 by 100 view this gives side 100 and bounds of 50, 0, 150, 100.
        float side = Math.min(bounds.width(), bounds.height());
        float cx = bounds.centerX();
        float cy = bounds.centerY();
        bounds.set(cx - side / 2, cy - side / 2, cx + side / 2, cy + side / 2);
    }

    @Override
    protected float getCornerRadius(RectF bounds) {
        // The bounds are square by now, so half the width rounds all four corners into one circle.
        return bounds.width() / 2;
    }
}
