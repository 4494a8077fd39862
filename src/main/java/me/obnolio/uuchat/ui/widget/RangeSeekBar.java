/*
 * Holds the range as two fractions that all touch, drawing and conversion go through. A press
 * picks a thumb with evalPressedThumb, each move turns the finger's x into a fraction with
 * screenToNormalized and hands it to that thumb's setter, and onDraw maps both fractions back to x
 * positions. The two setters keep the fractions ordered, so dragging one thumb against the other
 * stops it there. mPressedThumb links the touch steps: set on the press, read on moves, cleared on
 * release or cancel.
 */
package me.obnolio.uuchat.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that choose a whole-number range between an absolute minimum and maximum
 * (0 and 100, as built from a layout). The thumbs cannot pass each other. Values are held as
 * fractions of the bar (0..1) and turned back into numbers rounded to the nearest whole one. The
 * listener hears of the values when a drag ends, and also on every move when notify-while-dragging
 * is on.
 */
public class RangeSeekBar<T extends Number> extends View {

    /**
     * The listener is given whole numbers built by normalizedToValue, not the raw fractions.
     */
    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    private enum Thumb {
        MIN, MAX
    }

    /**
     * Fixed bounds of the range: valueToNormalized maps 25 to 0.25 and normalizedToValue maps 0.25
     * back to 25.
     */
    private static final int ABSOLUTE_MIN = 0;
    private static final int ABSOLUTE_MAX = 100;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mThumbRadius;
    private final float mLineHeight;

    /**
     * Kept within 0 <= min <= max <= 1 by the two setters below.
     */
    private double mNormalizedMinValue = 0d;
    private double mNormalizedMaxValue = 1d;
    private Thumb mPressedThumb;
    private boolean mNotifyWhileDragging;
    private OnRangeSeekBarChangeListener<T> mListener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mThumbRadius = 12 * density;
        mLineHeight = 3 * density;
        setFocusable(true);
    }

    public void setNotifyWhileDragging(boolean flag) {
        mNotifyWhileDragging = flag;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        mListener = listener;
    }

    public void setSelectedMinValue(T value) {
        setNormalizedMinValue(valueToNormalized(value));
    }

    public void setSelectedMaxValue(T value) {
        setNormalizedMaxValue(valueToNormalized(value));
    }

    /**
     * Held to the max thumb and then to 0..1: with max at 0.4, asking for 0.6 gives 0.4 and asking
     * for -0.2 gives 0.
     */
    private void setNormalizedMinValue(double value) {
        mNormalizedMinValue = Math.max(0d, Math.min(1d, Math.min(value, mNormalizedMaxValue)));
        invalidate();
    }

    /**
     * Mirrors the min setter: with min at 0.3, asking for 0.1 gives 0.3.
     */
    private void setNormalizedMaxValue(double value) {
        mNormalizedMaxValue = Math.max(0d, Math.min(1d, Math.max(value, mNormalizedMinValue)));
        invalidate();
    }

    /**
     * Values outside 0..100 give fractions outside 0..1, which the setters clamp, so 150 ends up
     * as 1.
     */
    private double valueToNormalized(T value) {
        return (value.doubleValue() - ABSOLUTE_MIN) / (ABSOLUTE_MAX - ABSOLUTE_MIN);
    }

    @SuppressWarnings("unchecked")
    private T normalizedToValue(double normalized) {
        // Always builds an Integer, rounded: 0.333 gives 33.3 and so 33.
        return (T) Integer.valueOf((int) Math.round(ABSOLUTE_MIN + normalized * (ABSOLUTE_MAX - ABSOLUTE_MIN)));
    }

    /**
     * The track is inset by a thumb radius at each end so both thumbs fit inside the view. With
     * width 300 and radius 24, 0.5 maps to 24 + 0.5 * 252 = 150.
     */
    private float normalizedToScreen(double normalized) {
        return (float) (mThumbRadius + normalized * (getWidth() - 2 * mThumbRadius));
    }

    /**
     * Inverse of normalizedToScreen. A view too narrow to have a track gives 0 rather than
     * dividing by zero or a negative width.
     */
    private double screenToNormalized(float x) {
        float width = getWidth() - 2 * mThumbRadius;
        if (width <= 0) {
            return 0d;
        }
        return Math.max(0d, Math.min(1d, (x - mThumbRadius) / width));
    }

    /**
     * The thumb whose centre lies within a thumb's radius of x, or null. Where both do (thumbs
     * close together), the nearer wins; at a tie the one that still has room to move is chosen,
     * so two thumbs resting at the right end give the minimum and at the left end the maximum.
     */
    private Thumb evalPressedThumb(float x) {
        float minX = normalizedToScreen(mNormalizedMinValue);
        float maxX = normalizedToScreen(mNormalizedMaxValue);
        boolean minHit = Math.abs(x - minX) <= mThumbRadius;
        boolean maxHit = Math.abs(x - maxX) <= mThumbRadius;
        if (minHit && maxHit) {
            float toMin = Math.abs(x - minX);
            float toMax = Math.abs(x - maxX);
            if (toMin != toMax) {
                return toMin < toMax ? Thumb.MIN : Thumb.MAX;
            }
            return mNormalizedMinValue >= 1d || (x < minX && mNormalizedMaxValue > 0d) ? Thumb.MIN : Thumb.MAX;
        } else if (minHit) {
            return Thumb.MIN;
        } else if (maxHit) {
            return Thumb.MAX;
        }
        return null;
    }

    private void trackTouchEvent(float x) {
        if (mPressedThumb == Thumb.MIN) {
            setNormalizedMinValue(screenToNormalized(x));
        } else if (mPressedThumb == Thumb.MAX) {
            setNormalizedMaxValue(screenToNormalized(x));
        }
    }

    private void notifyListener() {
        if (mListener != null) {
            mListener.onRangeSeekBarValuesChanged(this, normalizedToValue(mNormalizedMinValue),
                    normalizedToValue(mNormalizedMaxValue));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // A thumb is picked only on ACTION_DOWN; later events of a gesture that started off both
        // thumbs change nothing.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPressedThumb = evalPressedThumb(event.getX());
                if (mPressedThumb == null) {
                    // A press that hits neither thumb gets the default View handling.
                    return super.onTouchEvent(event);
                }
                setPressed(true);
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the horizontal drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mPressedThumb != null) {
                    trackTouchEvent(event.getX());
                    if (mNotifyWhileDragging) {
                        notifyListener();
                    }
                }
                break;
            // The last position is applied before notifying, so the listener always hears the
            // final values, even with notify-while-dragging off.
            case MotionEvent.ACTION_UP:
                if (mPressedThumb != null) {
                    trackTouchEvent(event.getX());
                    mPressedThumb = null;
                    setPressed(false);
                    notifyListener();
                }
                break;
            // Cancel releases the thumb without notifying; values already dragged to stay in
            // place.
            case MotionEvent.ACTION_CANCEL:
                mPressedThumb = null;
                setPressed(false);
                break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 200dp of width and a thumb's diameter plus padding of height; resolveSize lets
        // the parent's spec override both.
        int width = (int) (200 * getResources().getDisplayMetrics().density);
        int height = (int) (2 * mThumbRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Vertical centre of the content area, shared by the track and both thumbs.
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float minX = normalizedToScreen(mNormalizedMinValue);
        float maxX = normalizedToScreen(mNormalizedMaxValue);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0xFFCCCCCC);
        // Grey track between the two extreme thumb centres, then the orange part between the
        // current thumbs over it.
        canvas.drawRect(mThumbRadius, cy - mLineHeight / 2, getWidth() - mThumbRadius,
                cy + mLineHeight / 2, mPaint);
        mPaint.setColor(0xFFFF8A00);
        canvas.drawRect(minX, cy - mLineHeight / 2, maxX, cy + mLineHeight / 2, mPaint);

        drawThumb(canvas, minX, cy, mPressedThumb == Thumb.MIN);
        drawThumb(canvas, maxX, cy, mPressedThumb == Thumb.MAX);
    }

    private void drawThumb(Canvas canvas, float cx, float cy, boolean pressed) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(pressed ? 0xFFFFE0B2 : 0xFFFFFFFF);
        // Fill and outline share a radius shrunk by half the line height; the outline, L/2 wide
        // and centred on that radius, reaches out to radius minus L/4, inside the thumb's radius.
        canvas.drawCircle(cx, cy, mThumbRadius - mLineHeight / 2, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mLineHeight / 2);
        mPaint.setColor(0xFFFF8A00);
        canvas.drawCircle(cx, cy, mThumbRadius - mLineHeight / 2, mPaint);
    }
}
