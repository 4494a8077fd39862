package me.obnolio.uuchat.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * A list whose rows run from left to right and scroll sideways by drag and fling. Only the items
 * in view exist as children; items scrolled out are handed back to the adapter as convert views.
 * The list never scrolls past its first or last item, and when all items fit they start at the
 * left. A tap on an item goes to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter mAdapter;
    /**
     * Adapter position of the first child, and that child's left edge measured from the left
     * padding (at most 0 once laid out).
     */
    private int mFirstPosition;
    private int mFirstLeft;
    /**
     * Set when the children on screen may no longer be the items at mFirstPosition on (the data
     * changed, or setSelection jumped), so they are not kept for reuse.
     */
    private boolean mDataDirty;
    private final ArrayList<ArrayList<View>> mScrapViews = new ArrayList<ArrayList<View>>();
    private final GestureDetector mGestureDetector;
    private final Scroller mScroller;
    private int mLastFlingX;
    private boolean mScrolling;

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataDirty = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            mDataDirty = true;
            mFirstPosition = 0;
            mFirstLeft = 0;
            requestLayout();
            invalidate();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                mScrolling = true;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                scrollItems((int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                mLastFlingX = 0;
                mScroller.fling(0, 0, (int) -velocityX, 0, Integer.MIN_VALUE / 2,
                        Integer.MAX_VALUE / 2, 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
                            && e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
                        int position = mFirstPosition + i;
                        performItemClick(child, position, mAdapter.getItemId(position));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        mScrapViews.clear();
        int typeCount = mAdapter == null ? 0 : mAdapter.getViewTypeCount();
        for (int i = 0; i < typeCount; i++) {
            mScrapViews.add(new ArrayList<View>());
        }
        mFirstPosition = 0;
        mFirstLeft = 0;
        mDataDirty = true;
        mScroller.forceFinished(true);
        removeAllViewsInLayout();
        requestLayout();
        invalidate();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * Scrolls so that the item at position starts at the left edge, or as near to it as the end
     * of the list allows: selecting the last item shows the end of the list.
     */
    @Override
    public void setSelection(int position) {
        mScroller.forceFinished(true);
        mFirstPosition = Math.max(0, position);
        mFirstLeft = 0;
        mDataDirty = true;
        requestLayout();
        invalidate();
    }

    @Override
    public int getFirstVisiblePosition() {
        return mFirstPosition;
    }

    @Override
    public int getLastVisiblePosition() {
        return mFirstPosition + getChildCount() - 1;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int height = heightSize;
        if (heightMode != MeasureSpec.EXACTLY) {
            // Wraps the height of the first item.
            int itemHeight = 0;
            if (mAdapter != null && mAdapter.getCount() > 0) {
                View child = obtainView(0);
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                int heightSpec = lp != null && lp.height >= 0
                        ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                child.measure(childWidthSpec(child), heightSpec);
                itemHeight = child.getMeasuredHeight();
                recycleView(child, 0);
            }
            height = itemHeight + getPaddingTop() + getPaddingBottom();
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        layoutChildren();
    }

    private int getContentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int childWidthSpec(View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp != null && lp.width >= 0) {
            return MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
        } else if (lp != null && lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
            return MeasureSpec.makeMeasureSpec(Math.max(0, getContentWidth()), MeasureSpec.EXACTLY);
        }
        return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    }

    private View obtainView(int position) {
        View convertView = null;
        int type = mAdapter.getItemViewType(position);
        if (type >= 0 && type < mScrapViews.size()) {
            ArrayList<View> scrap = mScrapViews.get(type);
            if (!scrap.isEmpty()) {
                convertView = scrap.remove(scrap.size() - 1);
            }
        }
        return mAdapter.getView(position, convertView, this);
    }

    private void recycleView(View view, int position) {
        int type = mAdapter.getItemViewType(position);
        if (type >= 0 && type < mScrapViews.size()) {
            mScrapViews.get(type).add(view);
        }
    }

    private void addChild(View child, int index) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = generateDefaultLayoutParams();
        }
        addViewInLayout(child, index, lp, true);
        int contentHeight = Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom());
        child.measure(childWidthSpec(child), getChildMeasureSpec(
                MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY), 0, lp.height));
    }

    private void placeChild(View child, int x) {
        int left = getPaddingLeft() + x;
        int top = getPaddingTop();
        child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
    }

    private void offsetChildren(int dx) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).offsetLeftAndRight(dx);
        }
        mFirstLeft += dx;
    }

    /**
     * Adds items after the last child until the right edge is covered or the items run out.
     */
    private void fillRight(int count, int width) {
        int childCount = getChildCount();
        int position = mFirstPosition + childCount;
        int x = childCount == 0 ? mFirstLeft
                : getChildAt(childCount - 1).getRight() - getPaddingLeft();
        while (position < count && x < width) {
            View child = obtainView(position);
            addChild(child, -1);
            placeChild(child, x);
            x += child.getMeasuredWidth();
            position++;
        }
    }

    /**
     * Adds items before the first child while there is a gap at the left and items to fill it.
     */
    private void fillLeft() {
        while (mFirstLeft > 0 && mFirstPosition > 0) {
            View child = obtainView(mFirstPosition - 1);
            addChild(child, 0);
            mFirstLeft -= child.getMeasuredWidth();
            placeChild(child, mFirstLeft);
            mFirstPosition--;
        }
    }

    /**
     * Rebuilds the children from mFirstPosition and mFirstLeft, then pulls the items back so that
     * no gap shows before the first item or after the last.
     */
    private void layoutChildren() {
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        if (!mDataDirty) {
            for (int i = 0; i < getChildCount(); i++) {
                recycleView(getChildAt(i), mFirstPosition + i);
            }
        } else {
            for (ArrayList<View> scrap : mScrapViews) {
                scrap.clear();
            }
            mDataDirty = false;
        }
        removeAllViewsInLayout();
        if (count == 0) {
            mFirstPosition = 0;
            mFirstLeft = 0;
            return;
        }
        if (mFirstPosition >= count) {
            mFirstPosition = count - 1;
            mFirstLeft = 0;
        }
        int width = getContentWidth();
        fillRight(count, width);
        fillLeft();
        if (mFirstLeft > 0) {
            offsetChildren(-mFirstLeft);
            fillRight(count, width);
        }
        if (getChildCount() == 0) {
            return;
        }
        int lastRight = getChildAt(getChildCount() - 1).getRight() - getPaddingLeft();
        if (mFirstPosition + getChildCount() == count && lastRight < width) {
            offsetChildren(width - lastRight);
            fillLeft();
            if (mFirstLeft > 0) {
                offsetChildren(-mFirstLeft);
            }
        }
        // Drops the items that ended up wholly outside the view.
        while (getChildCount() > 1 && getChildAt(0).getRight() <= getPaddingLeft()) {
            View child = getChildAt(0);
            removeViewInLayout(child);
            recycleView(child, mFirstPosition);
            mFirstPosition++;
            mFirstLeft = getChildAt(0).getLeft() - getPaddingLeft();
        }
        while (getChildCount() > 1
                && getChildAt(getChildCount() - 1).getLeft() >= getPaddingLeft() + width) {
            int index = getChildCount() - 1;
            View child = getChildAt(index);
            removeViewInLayout(child);
            recycleView(child, mFirstPosition + index);
        }
    }

    /**
     * Moves the items dx pixels to the left (right when negative), as far as the ends allow.
     * Returns whether they moved.
     */
    private boolean scrollItems(int dx) {
        int oldPosition = mFirstPosition;
        int oldLeft = mFirstLeft;
        mFirstLeft -= dx;
        layoutChildren();
        invalidate();
        return mFirstPosition != oldPosition || mFirstLeft != oldLeft;
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            int x = mScroller.getCurrX();
            int dx = x - mLastFlingX;
            mLastFlingX = x;
            if (scrollItems(dx) || dx == 0) {
                postInvalidateOnAnimation();
            } else {
                // An end of the list was reached.
                mScroller.forceFinished(true);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mScrolling = false;
        }
        boolean handled = super.dispatchTouchEvent(event);
        handled |= mGestureDetector.onTouchEvent(event);
        return handled;
    }

    /**
     * Once a drag has begun the gesture belongs to the list, so a pressed item gets a cancel
     * rather than a click.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return mScrolling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
