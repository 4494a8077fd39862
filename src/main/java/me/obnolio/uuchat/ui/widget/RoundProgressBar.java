package me.obnolio.uuchat.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring in the circle color, with an arc over it from the top clockwise that shows the progress out
 * of MAX (e.g. 25 draws a quarter). With no progress it is a plain colored ring, as used around a
 * contact's initial.
 */
public class RoundProgressBar extends View {
    private static final int MAX = 100;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mCircleColor = 0xFFDDDDDD;
    private int mProgressColor = 0xFFFF8A00;
    private float mRingWidth;
    private int mProgress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mRingWidth = 2 * getResources().getDisplayMetrics().density;
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public void setCricleColor(int color) {
        mCircleColor = color;
        postInvalidate();
    }

    /**
     * Values outside 0..MAX are held to the nearest end.
     */
    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(MAX, progress));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float side = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (side <= mRingWidth) {
            return;
        }
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = (side - mRingWidth) / 2;
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        mPaint.setStrokeWidth(mRingWidth);
        mPaint.setColor(mCircleColor);
        canvas.drawOval(mOval, mPaint);
        if (mProgress > 0) {
            mPaint.setColor(mProgressColor);
            canvas.drawArc(mOval, -90, 360f * mProgress / MAX, false, mPaint);
        }
    }
}
