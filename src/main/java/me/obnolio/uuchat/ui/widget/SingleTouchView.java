package me.obnolio.uuchat.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A sticker laid over a picture: its bitmap is drawn centred on a point, scaled, turned by a
 * number of degrees and, if asked, mirrored about its vertical axis. One finger moves it by
 * dragging the sticker, or turns and scales it about its centre by dragging its lower right
 * corner. getCurMatrix gives the same placement in the pixels of the full-size picture, so the
 * sticker can be drawn into it.
 */
public class SingleTouchView extends View {
    private static final float MIN_SCALE = 0.1f;

    private enum Mode {
        NONE, DRAG, ROTATE_SCALE
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Matrix mMatrix = new Matrix();
    private final Matrix mInverse = new Matrix();
    private final float mControlRadius;
    private Bitmap mBitmap;
    private PointF mCenterPoint = new PointF();
    private float mDegree;
    private float mScale = 1f;
    private boolean mYFlipped;
    private Mode mMode = Mode.NONE;
    private float mLastX;
    private float mLastY;

    public SingleTouchView(Context context) {
        this(context, null);
    }

    public SingleTouchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleTouchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mControlRadius = 20 * getResources().getDisplayMetrics().density;
    }

    public Bitmap getmBitmap() {
        return mBitmap;
    }

    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        invalidate();
    }

    /**
     * The point, in this view's coordinates, on which the sticker is centred.
     */
    public void setCenterPoint(PointF centerPoint) {
        mCenterPoint = new PointF(centerPoint.x, centerPoint.y);
        invalidate();
    }

    public void setImageDegree(float degree) {
        mDegree = degree;
        invalidate();
    }

    public void setImageScale(float scale) {
        mScale = Math.max(MIN_SCALE, scale);
        invalidate();
    }

    /**
     * Maps the sticker's bitmap into a picture shown at (left, top) of this view's parent and
     * stored scaleX by scaleY times larger than shown.
     */
    public Matrix getCurMatrix(float left, float top, float scaleX, float scaleY) {
        Matrix matrix = new Matrix(buildMatrix());
        matrix.postTranslate(getLeft() - left, getTop() - top);
        matrix.postScale(scaleX, scaleY);
        return matrix;
    }

    /**
     * Bitmap pixels to this view's coordinates: mirrored if asked, centred on the origin, scaled,
     * turned, then moved to the centre point.
     */
    private Matrix buildMatrix() {
        mMatrix.reset();
        if (mBitmap == null) {
            return mMatrix;
        }
        float halfWidth = mBitmap.getWidth() / 2f;
        float halfHeight = mBitmap.getHeight() / 2f;
        if (mYFlipped) {
            mMatrix.postScale(-1, 1, halfWidth, halfHeight);
        }
        mMatrix.postTranslate(-halfWidth, -halfHeight);
        mMatrix.postScale(mScale, mScale);
        mMatrix.postRotate(mDegree);
        mMatrix.postTranslate(mCenterPoint.x, mCenterPoint.y);
        return mMatrix;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, buildMatrix(), mPaint);
        }
    }

    /**
     * A press near the mapped lower right corner turns and scales; a press on the sticker drags
     * it; any other press is left to the views below.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mBitmap == null) {
                    return false;
                }
                float[] corner = {mBitmap.getWidth(), mBitmap.getHeight()};
                buildMatrix().mapPoints(corner);
                float[] local = {x, y};
                mMatrix.invert(mInverse);
                mInverse.mapPoints(local);
                if (Math.hypot(x - corner[0], y - corner[1]) <= mControlRadius) {
                    mMode = Mode.ROTATE_SCALE;
                } else if (local[0] >= 0 && local[0] <= mBitmap.getWidth() && local[1] >= 0
                        && local[1] <= mBitmap.getHeight()) {
                    mMode = Mode.DRAG;
                } else {
                    return false;
                }
                mLastX = x;
                mLastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mMode == Mode.DRAG) {
                    mCenterPoint.offset(x - mLastX, y - mLastY);
                } else if (mMode == Mode.ROTATE_SCALE) {
                    double lastDistance = Math.hypot(mLastX - mCenterPoint.x, mLastY - mCenterPoint.y);
                    double distance = Math.hypot(x - mCenterPoint.x, y - mCenterPoint.y);
                    if (lastDistance > 0 && distance > 0) {
                        mScale = Math.max(MIN_SCALE, (float) (mScale * distance / lastDistance));
                        double lastAngle = Math.atan2(mLastY - mCenterPoint.y, mLastX - mCenterPoint.x);
                        double angle = Math.atan2(y - mCenterPoint.y, x - mCenterPoint.x);
                        mDegree += (float) Math.toDegrees(angle - lastAngle);
                    }
                }
                mLastX = x;
                mLastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mMode = Mode.NONE;
                return true;
        }
        return super.onTouchEvent(event);
    }
}
