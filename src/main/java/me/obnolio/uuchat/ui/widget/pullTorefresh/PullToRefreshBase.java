package me.obnolio.uuchat.ui.widget.pullTorefresh;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Wraps a scrolling view with a loading layout hidden above it and one hidden below it. Pulling
 * down while the view shows its start (or up while it shows its end, as the mode allows) draws the
 * view along at half the finger's speed and reveals the layout; released beyond the layout's
 * height it stays open, shows its refreshing label and calls the listener, until
 * onRefreshComplete closes it again. Released sooner, it springs back.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * The view moves one pixel for every FRICTION pixels the finger moves.
     */
    static final float FRICTION = 2.0f;

    private final T mRefreshableView;
    private final FrameLayout mRefreshableViewWrapper;
    private final LoadingLayout mHeaderLayout;
    private final LoadingLayout mFooterLayout;
    private final int mLoadingLayoutHeight;
    private final int mTouchSlop;

    private Mode mMode = Mode.BOTH;
    private State mState = State.RESET;
    private boolean mPullingFromStart;
    private boolean mIsBeingDragged;
    private float mInitialMotionX;
    private float mInitialMotionY;
    private float mLastMotionY;
    private OnRefreshListener2<T> mOnRefreshListener;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mLoadingLayoutHeight = (int) (60 * getResources().getDisplayMetrics().density);

        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableViewWrapper = new FrameLayout(context);
        mRefreshableViewWrapper.addView(mRefreshableView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        mHeaderLayout = new LoadingLayout(context, true);
        mFooterLayout = new LoadingLayout(context, false);
        super.addView(mHeaderLayout, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                mLoadingLayoutHeight));
        super.addView(mRefreshableViewWrapper, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                0, 1f));
        super.addView(mFooterLayout, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                mLoadingLayoutHeight));
        // The negative padding puts both loading layouts just outside the view; scrolling this
        // view brings one of them in.
        setPadding(0, -mLoadingLayoutHeight, 0, -mLoadingLayoutHeight);
    }

    /**
     * Makes the view that scrolls inside the wrapper, from this view's own attributes.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * Whether the refreshable view shows its very start, so that a pull down may begin.
     */
    protected abstract boolean isReadyForPullStart();

    /**
     * Whether the refreshable view shows its very end, so that a pull up may begin.
     */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    protected FrameLayout getRefreshableViewWrapper() {
        return mRefreshableViewWrapper;
    }

    /**
     * The labels and drawable of the loading layout at the start, the end, or both.
     */
    public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        LoadingLayoutProxy proxy = new LoadingLayoutProxy();
        if (includeStart) {
            proxy.addLayout(mHeaderLayout);
        }
        if (includeEnd) {
            proxy.addLayout(mFooterLayout);
        }
        return proxy;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener = listener;
    }

    private boolean isRefreshing() {
        return mState == State.REFRESHING;
    }

    /**
     * Closes the open loading layout once the refresh it asked for is done.
     */
    public void onRefreshComplete() {
        if (isRefreshing()) {
            setState(State.RESET);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mIsBeingDragged = false;
            return false;
        }
        if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mInitialMotionX = event.getX();
                mInitialMotionY = mLastMotionY = event.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A refresh in progress must be completed before another pull can start.
                if (isRefreshing()) {
                    return false;
                }
                float y = event.getY();
                float diff = y - mLastMotionY;
                float oppositeDiff = event.getX() - mInitialMotionX;
                if (Math.abs(diff) > mTouchSlop && Math.abs(diff) > Math.abs(oppositeDiff)) {
                    if (diff > 0 && mMode.permitsPullFromStart() && isReadyForPullStart()) {
                        mPullingFromStart = true;
                        mLastMotionY = y;
                        mIsBeingDragged = true;
                    } else if (diff < 0 && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
                        mPullingFromStart = false;
                        mLastMotionY = y;
                        mIsBeingDragged = true;
                    }
                }
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the press, e.g. over an empty list.
                mInitialMotionX = event.getX();
                mInitialMotionY = mLastMotionY = event.getY();
                return !isRefreshing();
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    // Over an empty list the press comes here first; the intercept rules decide
                    // whether it becomes a pull.
                    return onInterceptTouchEvent(event);
                }
                mLastMotionY = event.getY();
                pullEvent();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    if (mState == State.RELEASE_TO_REFRESH && mOnRefreshListener != null) {
                        setState(State.REFRESHING);
                    } else {
                        setState(State.RESET);
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Moves the view with the finger and turns the label between pull and release at the point
     * where the whole loading layout shows.
     */
    private void pullEvent() {
        float distance = mInitialMotionY - mLastMotionY;
        int value = mPullingFromStart ? Math.round(Math.min(distance, 0) / FRICTION)
                : Math.round(Math.max(distance, 0) / FRICTION);
        scrollTo(0, value);
        if (value != 0) {
            if (mState != State.PULL_TO_REFRESH && Math.abs(value) <= mLoadingLayoutHeight) {
                setState(State.PULL_TO_REFRESH);
            } else if (mState == State.PULL_TO_REFRESH && Math.abs(value) > mLoadingLayoutHeight) {
                setState(State.RELEASE_TO_REFRESH);
            }
        }
    }

    private void setState(State state) {
        mState = state;
        LoadingLayout layout = mPullingFromStart ? mHeaderLayout : mFooterLayout;
        switch (state) {
            case RESET:
                mIsBeingDragged = false;
                mHeaderLayout.reset();
                mFooterLayout.reset();
                scrollTo(0, 0);
                break;
            case PULL_TO_REFRESH:
                layout.pullToRefresh();
                break;
            case RELEASE_TO_REFRESH:
                layout.releaseToRefresh();
                break;
            case REFRESHING:
                layout.refreshing();
                scrollTo(0, mPullingFromStart ? -mLoadingLayoutHeight : mLoadingLayoutHeight);
                if (mPullingFromStart) {
                    mOnRefreshListener.onPullDownToRefresh(this);
                } else {
                    mOnRefreshListener.onPullUpToRefresh(this);
                }
                break;
        }
    }

    /**
     * Hands each setting on to every layout it holds.
     */
    private static class LoadingLayoutProxy implements ILoadingLayout {
        private final Set<LoadingLayout> mLayouts = new LinkedHashSet<LoadingLayout>();

        void addLayout(LoadingLayout layout) {
            mLayouts.add(layout);
        }

        @Override
        public void setPullLabel(CharSequence pullLabel) {
            for (LoadingLayout layout : mLayouts) {
                layout.setPullLabel(pullLabel);
            }
        }

        @Override
        public void setRefreshingLabel(CharSequence refreshingLabel) {
            for (LoadingLayout layout : mLayouts) {
                layout.setRefreshingLabel(refreshingLabel);
            }
        }

        @Override
        public void setReleaseLabel(CharSequence releaseLabel) {
            for (LoadingLayout layout : mLayouts) {
                layout.setReleaseLabel(releaseLabel);
            }
        }

        @Override
        public void setTextTypeface(Typeface tf) {
            for (LoadingLayout layout : mLayouts) {
                layout.setTextTypeface(tf);
            }
        }

        @Override
        public void setLoadingDrawable(Drawable imageDrawable) {
            for (LoadingLayout layout : mLayouts) {
                layout.setLoadingDrawable(imageDrawable);
            }
        }

        @Override
        public void setLastUpdatedLabel(CharSequence label) {
            for (LoadingLayout layout : mLayouts) {
                layout.setLastUpdatedLabel(label);
            }
        }
    }

    /**
     * The strip shown above or below the view while pulling: an image (the loading drawable, if
     * one is set) or a spinner while refreshing, beside the label of the current state and, if
     * set, a second line telling when the data was last updated.
     */
    static class LoadingLayout extends FrameLayout implements ILoadingLayout {
        private static final int LABEL_PULL = 0;
        private static final int LABEL_RELEASE = 1;
        private static final int LABEL_REFRESHING = 2;

        private final ImageView mImageView;
        private final ProgressBar mProgressBar;
        private final TextView mLabelView;
        private final TextView mSubLabelView;
        private CharSequence mPullLabel;
        private CharSequence mRefreshingLabel;
        private CharSequence mReleaseLabel;
        private int mShownLabel;

        LoadingLayout(Context context, boolean atStart) {
            super(context);
            mPullLabel = atStart ? "下拉刷新" : "上拉加载更多";
            mReleaseLabel = atStart ? "松开刷新" : "松开加载更多";
            mRefreshingLabel = atStart ? "正在刷新..." : "正在加载...";

            LinearLayout inner = new LinearLayout(context);
            inner.setOrientation(HORIZONTAL);
            inner.setGravity(Gravity.CENTER_VERTICAL);
            addView(inner, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

            mImageView = new ImageView(context);
            mImageView.setVisibility(GONE);
            inner.addView(mImageView);
            mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            mProgressBar.setVisibility(GONE);
            inner.addView(mProgressBar);

            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(VERTICAL);
            texts.setGravity(Gravity.CENTER_HORIZONTAL);
            int gap = (int) (8 * getResources().getDisplayMetrics().density);
            texts.setPadding(gap, 0, 0, 0);
            inner.addView(texts);
            mLabelView = new TextView(context);
            texts.addView(mLabelView);
            mSubLabelView = new TextView(context);
            mSubLabelView.setVisibility(GONE);
            texts.addView(mSubLabelView);
            reset();
        }

        void reset() {
            mProgressBar.setVisibility(GONE);
            mImageView.setVisibility(mImageView.getDrawable() != null ? VISIBLE : GONE);
            showLabel(LABEL_PULL);
        }

        void pullToRefresh() {
            showLabel(LABEL_PULL);
        }

        void releaseToRefresh() {
            showLabel(LABEL_RELEASE);
        }

        void refreshing() {
            mImageView.setVisibility(GONE);
            mProgressBar.setVisibility(VISIBLE);
            showLabel(LABEL_REFRESHING);
        }

        private void showLabel(int label) {
            mShownLabel = label;
            mLabelView.setText(label == LABEL_PULL ? mPullLabel
                    : label == LABEL_RELEASE ? mReleaseLabel : mRefreshingLabel);
        }

        @Override
        public void setPullLabel(CharSequence pullLabel) {
            mPullLabel = pullLabel;
            showLabel(mShownLabel);
        }

        @Override
        public void setRefreshingLabel(CharSequence refreshingLabel) {
            mRefreshingLabel = refreshingLabel;
            showLabel(mShownLabel);
        }

        @Override
        public void setReleaseLabel(CharSequence releaseLabel) {
            mReleaseLabel = releaseLabel;
            showLabel(mShownLabel);
        }

        @Override
        public void setTextTypeface(Typeface tf) {
            mLabelView.setTypeface(tf);
            mSubLabelView.setTypeface(tf);
        }

        @Override
        public void setLoadingDrawable(Drawable imageDrawable) {
            mImageView.setImageDrawable(imageDrawable);
            if (mProgressBar.getVisibility() != VISIBLE) {
                mImageView.setVisibility(imageDrawable != null ? VISIBLE : GONE);
            }
        }

        @Override
        public void setLastUpdatedLabel(CharSequence label) {
            mSubLabelView.setText(label);
            mSubLabelView.setVisibility(label == null || label.length() == 0 ? GONE : VISIBLE);
        }
    }
}
