/*
 * setViewPager makes this view the pager's page-change listener, so a selected page updates
 * mCurrentPage and redraws while every event also goes on to mListener. onMeasure and onDraw both
 * take the page count from the pager's adapter at the time they run. notifyDataSetChanged re-reads
 * the current page and asks for a new layout.
 */
package me.obnolio.uuchat.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of small dots, one per page of its ViewPager, centred in the view; the dot of the current
 * page is filled white, the others pale. Page changes of the pager are passed on to the listener
 * given by setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements PageIndicator {
    private final Paint mPagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dot radius in pixels (3 dp); it is also the unit of the spacing between dots.
     */
    private float mRadius;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    /**
     * Index of the filled dot; when no page has this index, every dot is pale.
     */
    private int mCurrentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mRadius = 3 * getResources().getDisplayMetrics().density;
        mPagePaint.setColor(0x88FFFFFF);
        mFillPaint.setColor(0xFFFFFFFF);
    }

    @Override
    public void setViewPager(ViewPager viewPager) {
        // For the same pager the listener is already attached, so only the count and the current
        // page are refreshed.
        if (mViewPager == viewPager) {
            // Set again, e.g. after a banner reload: only the page count may have changed.
            notifyDataSetChanged();
            return;
        }
        if (mViewPager != null) {
            // Detaches from the old pager so that its page changes no longer move this indicator.
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(this);
        // No selection event arrives for the page that is already showing, so it is read here.
        mCurrentPage = mViewPager.getCurrentItem();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager viewPager, int initialPosition) {
        setViewPager(viewPager);
        // mCurrentPage is also set here directly, so the dot moves even when no pager has been
        // set.
        setCurrentItem(initialPosition);
    }

    @Override
    public void notifyDataSetChanged() {
        if (mViewPager != null) {
            mCurrentPage = mViewPager.getCurrentItem();
        }
        // A new layout is needed because the measured width depends on the page count.
        requestLayout();
        invalidate();
    }

    @Override
    public void setCurrentItem(int item) {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(item);
        }
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    private int getPageCount() {
        if (mViewPager == null) {
            return 0;
        }
        PagerAdapter adapter = mViewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    /**
     * Each dot is two radii wide with a gap of one radius to the next, so n pages take (3n - 1)
     * radii.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // Example: 4 pages with a 6 px radius need 11 radii, 66 px plus padding; the extra 1 px
        // makes up for the truncating cast, and resolveSize keeps the result within the parent's
        // spec.
        int width = (int) (getPaddingLeft() + getPaddingRight() + Math.max(0, 3 * count - 1) * mRadius + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        float step = 3 * mRadius;
        float total = (3 * count - 1) * mRadius;
        // This is the centre of the first dot, half the free width plus one radius from the left
        // padding. With a width of 100, no padding, 4 pages and r = 6, total is 66, so the dots
        // sit at 23, 41, 59 and 77, leaving 17 px free on each side.
        float left = getPaddingLeft()
                + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2 + mRadius;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * step, cy, mRadius, i == mCurrentPage ? mFillPaint : mPagePaint);
        }
    }
}
