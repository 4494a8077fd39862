package me.obnolio.uuchat.ui.widget.pullTorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Adapter;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

/**
 * Pull-to-refresh around a grid with header and footer rows. The grid takes the grid attributes
 * of this view's layout entry. An empty view set on the grid is shown in the frame around it.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridViewWithHeaderAndFooter> {
    private View mEmptyView;

    public PullToRefreshGridView(Context context) {
        super(context);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridViewWithHeaderAndFooter createRefreshableView(Context context, AttributeSet attrs) {
        GridViewWithHeaderAndFooter gridView = new InternalGridView(context, attrs);
        // The attributes carry this view's own id; the grid gets another so that a lookup by
        // that id finds this view.
        gridView.setId(android.R.id.list);
        return gridView;
    }

    /**
     * The grid is at its start when it is empty or its first row shows whole at the top.
     */
    @Override
    protected boolean isReadyForPullStart() {
        GridViewWithHeaderAndFooter gridView = getRefreshableView();
        Adapter adapter = gridView.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        View first = gridView.getChildAt(0);
        return gridView.getFirstVisiblePosition() == 0 && first != null
                && first.getTop() >= gridView.getPaddingTop();
    }

    /**
     * The grid is at its end when it is empty or its last row shows whole at the bottom.
     */
    @Override
    protected boolean isReadyForPullEnd() {
        GridViewWithHeaderAndFooter gridView = getRefreshableView();
        Adapter adapter = gridView.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        int childCount = gridView.getChildCount();
        View last = childCount == 0 ? null : gridView.getChildAt(childCount - 1);
        return gridView.getLastVisiblePosition() == adapter.getCount() - 1 && last != null
                && last.getBottom() <= gridView.getHeight() - gridView.getPaddingBottom();
    }

    /**
     * Shows emptyView in the frame around the grid (taking it out of any other parent) while the
     * grid has no items.
     */
    public void setEmptyView(View emptyView) {
        ViewGroup wrapper = getRefreshableViewWrapper();
        if (mEmptyView != null) {
            wrapper.removeView(mEmptyView);
        }
        mEmptyView = emptyView;
        if (emptyView != null) {
            ViewParent parent = emptyView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(emptyView);
            }
            wrapper.addView(emptyView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        ((EmptyViewMethodAccessor) getRefreshableView()).setEmptyViewInternal(emptyView);
    }

    private class InternalGridView extends GridViewWithHeaderAndFooter implements EmptyViewMethodAccessor {

        InternalGridView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void setEmptyView(View emptyView) {
            PullToRefreshGridView.this.setEmptyView(emptyView);
        }

        @Override
        public void setEmptyViewInternal(View emptyView) {
            super.setEmptyView(emptyView);
        }
    }
}
