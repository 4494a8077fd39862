package me.obnolio.uuchat.image.selector;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import java.util.List;

/**
 * A popup over a list: it keeps the content view, its context and the list, closes on a touch
 * outside, and builds itself through the subclass steps in this order: beforeInitWeNeedSomeParams
 * (with the extra constructor parameters), initView, initEvent, init.
 */
public abstract class BaseListPopupWindow<T> extends PopupWindow {

	protected View mContentView;
	protected Context mContext;
	protected List<T> mList;

	public BaseListPopupWindow(View contentView, int width, int height, boolean focusable,
			List<T> list, Object... params) {
		super(contentView, width, height, focusable);
		mContentView = contentView;
		mContext = contentView.getContext();
		mList = list;
		beforeInitWeNeedSomeParams(params);
		// A background is what lets a touch outside reach the window and close it.
		setBackgroundDrawable(new BitmapDrawable());
		setTouchable(true);
		setOutsideTouchable(true);
		setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					dismiss();
					return true;
				}
				return false;
			}
		});
		initView();
		initEvent();
		init();
	}

	protected abstract void beforeInitWeNeedSomeParams(Object... params);

	public abstract void initView();

	public abstract void initEvent();

	public abstract void init();

	public View findViewById(int id) {
		return mContentView.findViewById(id);
	}
}
