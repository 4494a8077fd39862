package me.obnolio.uuchat.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that shows its picture inside a rounded rectangle and draws a border of the color
 * set by setBorderColor along its edge (transparent, so none, until then).
 */
public class RoundedImageView extends ImageView {
    private final Path mClipPath = new Path();
    private final RectF mShape = new RectF();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mCornerRadius;
    private int mBorderColor = Color.TRANSPARENT;

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = getResources().getDisplayMetrics().density;
        mCornerRadius = 6 * density;
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(2 * density);
    }

    public void setBorderColor(int color) {
        mBorderColor = color;
        invalidate();
    }

    /**
     * The area the picture is clipped to: the content box inside the padding.
     */
    protected void getShapeBounds(RectF bounds) {
        bounds.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
    }

    protected float getCornerRadius(RectF bounds) {
        return mCornerRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        getShapeBounds(mShape);
        if (mShape.width() <= 0 || mShape.height() <= 0) {
            return;
        }
        float radius = getCornerRadius(mShape);
        mClipPath.reset();
        mClipPath.addRoundRect(mShape, radius, radius, Path.Direction.CW);
        int saveCount = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);

        if (Color.alpha(mBorderColor) != 0) {
            // The stroke is centred on its path, so the path is moved in by half the width to keep
            // the whole border inside the shape.
            float inset = mBorderPaint.getStrokeWidth() / 2;
            mShape.inset(inset, inset);
            mBorderPaint.setColor(mBorderColor);
            canvas.drawRoundRect(mShape, Math.max(0, radius - inset), Math.max(0, radius - inset),
                    mBorderPaint);
        }
    }
}
