package me.obnolio.uuchat.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import me.obnolio.uuchat.ui.adapter.IIndexBarFilter;
import me.obnolio.uuchat.ui.adapter.IPinnedHeader;

/**
 * A sectioned list that draws three views of its own over its rows: the pinned header, which shows
 * the title of the section at the top and is pushed up by the next section's title row; the index
 * bar along the right edge; and a preview of the letter picked on the bar. The adapter says, as
 * IPinnedHeader, how the header stands for the first visible row, and picking a letter on the bar
 * scrolls that section's title row to the top.
 */
public class PinnedHeaderListView extends ListView implements IIndexBarFilter {
    private View mHeaderView;
    private boolean mHeaderVisible;
    private IndexBarView mIndexBarView;
    /**
     * True from a press on the index bar until it is released: all touches of that gesture go to
     * the bar instead of the rows.
     */
    private boolean mIndexing;
    private View mPreviewView;
    private boolean mPreviewVisible;
    private float mPreviewPercent;
    private ListAdapter mAdapter;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        super.setAdapter(adapter);
    }

    public void setPinnedHeaderView(View view) {
        mHeaderView = view;
        requestLayout();
    }

    public void setIndexBarView(IndexBarView indexBarView) {
        mIndexBarView = indexBarView;
        requestLayout();
    }

    public void setPreviewView(View previewView) {
        mPreviewView = previewView;
        requestLayout();
    }

    /**
     * Sets the pinned header for the row at list position firstVisibleItem. Rows of the list's own
     * header views come before the adapter's rows and have no section, so the header stays hidden
     * over them.
     */
    public void configureHeaderView(int firstVisibleItem) {
        if (mHeaderView == null || !(mAdapter instanceof IPinnedHeader)) {
            return;
        }
        IPinnedHeader pinnedHeader = (IPinnedHeader) mAdapter;
        int position = firstVisibleItem - getHeaderViewsCount();
        int state = IPinnedHeader.PINNED_HEADER_GONE;
        if (position >= 0 && position < mAdapter.getCount()) {
            state = pinnedHeader.getPinnedHeaderState(position);
        }
        switch (state) {
            case IPinnedHeader.PINNED_HEADER_VISIBLE:
                pinnedHeader.configurePinnedHeader(mHeaderView, position);
                layoutHeader(0);
                mHeaderVisible = true;
                break;
            case IPinnedHeader.PINNED_HEADER_PUSHED_UP:
                pinnedHeader.configurePinnedHeader(mHeaderView, position);
                // The row on top is the last of its section: once its bottom rises above the
                // header's height, the next title row pushes the header up with it.
                View firstView = getChildAt(0);
                int headerHeight = mHeaderView.getMeasuredHeight();
                int top = 0;
                if (firstView != null && firstView.getBottom() < headerHeight) {
                    top = firstView.getBottom() - headerHeight;
                }
                layoutHeader(top);
                mHeaderVisible = true;
                break;
            default:
                mHeaderVisible = false;
                break;
        }
        invalidate();
    }

    private void layoutHeader(int top) {
        if (mHeaderView.isLayoutRequested() || mHeaderView.getWidth() == 0) {
            measureOwnView(mHeaderView, getMeasuredWidth(), MeasureSpec.EXACTLY,
                    getMeasuredHeight(), MeasureSpec.AT_MOST);
        }
        mHeaderView.layout(0, top, mHeaderView.getMeasuredWidth(),
                top + mHeaderView.getMeasuredHeight());
    }

    /**
     * Measures one of the views this list draws itself within the given size, by the layout params
     * it was inflated with against this list.
     */
    private void measureOwnView(View view, int width, int widthMode, int height, int heightMode) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        view.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(width, widthMode), 0, lp.width),
                getChildMeasureSpec(MeasureSpec.makeMeasureSpec(height, heightMode), 0, lp.height));
    }

    /**
     * Sent by the index bar: shows the picked label in the preview and brings its section's title
     * row to the top.
     */
    @Override
    public void filterList(float percent, int position, String text) {
        if (mPreviewView instanceof TextView) {
            ((TextView) mPreviewView).setText(text);
            layoutPreview();
        }
        mPreviewPercent = percent;
        mPreviewVisible = mPreviewView != null;
        setSelection(position + getHeaderViewsCount());
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (mHeaderView != null) {
            measureOwnView(mHeaderView, width, MeasureSpec.EXACTLY, height, MeasureSpec.AT_MOST);
        }
        if (mIndexBarView != null) {
            measureOwnView(mIndexBarView, width, MeasureSpec.AT_MOST, height, MeasureSpec.EXACTLY);
        }
        if (mPreviewView != null) {
            measureOwnView(mPreviewView, width, MeasureSpec.AT_MOST, height, MeasureSpec.AT_MOST);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mHeaderView != null) {
            configureHeaderView(getFirstVisiblePosition());
        }
        if (mIndexBarView != null) {
            int width = getWidth();
            mIndexBarView.layout(width - mIndexBarView.getMeasuredWidth(), 0, width,
                    mIndexBarView.getMeasuredHeight());
        }
        if (mPreviewView != null) {
            layoutPreview();
        }
    }

    /**
     * Centres the preview across the list and sets it at the height on the bar where the finger
     * is, kept inside the list.
     */
    private void layoutPreview() {
        if (mPreviewView.isLayoutRequested()) {
            measureOwnView(mPreviewView, getWidth(), MeasureSpec.AT_MOST, getHeight(),
                    MeasureSpec.AT_MOST);
        }
        int previewWidth = mPreviewView.getMeasuredWidth();
        int previewHeight = mPreviewView.getMeasuredHeight();
        int left = (getWidth() - previewWidth) / 2;
        int top = (int) (mPreviewPercent * getHeight()) - previewHeight / 2;
        top = Math.max(0, Math.min(getHeight() - previewHeight, top));
        mPreviewView.layout(left, top, left + previewWidth, top + previewHeight);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderView != null && mHeaderVisible && mHeaderView.getVisibility() == VISIBLE) {
            drawOwnView(canvas, mHeaderView);
        }
        if (mIndexBarView != null) {
            drawOwnView(canvas, mIndexBarView);
        }
        if (mPreviewView != null && mPreviewVisible) {
            layoutPreview();
            drawOwnView(canvas, mPreviewView);
        }
    }

    private void drawOwnView(Canvas canvas, View view) {
        int saveCount = canvas.save();
        canvas.translate(view.getLeft(), view.getTop());
        view.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    private boolean isInIndexBar(MotionEvent event) {
        return mIndexBarView != null && event.getX() >= mIndexBarView.getLeft()
                && event.getX() < mIndexBarView.getRight() && event.getY() >= mIndexBarView.getTop()
                && event.getY() < mIndexBarView.getBottom();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && isInIndexBar(event)) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mIndexing = isInIndexBar(event);
        }
        if (mIndexing) {
            MotionEvent barEvent = MotionEvent.obtain(event);
            barEvent.offsetLocation(-mIndexBarView.getLeft(), -mIndexBarView.getTop());
            boolean handled = mIndexBarView.onTouchEvent(barEvent);
            barEvent.recycle();
            int action = event.getAction();
            if (!handled || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mIndexing = false;
                mPreviewVisible = false;
                invalidate();
            }
            if (handled) {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
