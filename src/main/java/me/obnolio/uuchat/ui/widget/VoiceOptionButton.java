/*
 * Button that reports a press held past 500 ms and the release that follows it. On down it plays
 * the touch_in animator, records the time and posts a delayed check that calls the long-press
 * listener; on up or cancel it plays touch_out and either reports the end of the long press or
 * removes the pending check. Both listeners are optional and set through their setters.
 */
package me.obnolio.uuchat.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import me.obnolio.uuchat.R;

public class VoiceOptionButton extends Button {

	private final static long LONG_PRESS_TIME = 500;
	private OnLongPressListener mOnLongPressListener;
	private OnLongPressCancelListener mOnLongPressCancelListener;
	/**
	 * Time of the last ACTION_DOWN in ms, compared on release against LONG_PRESS_TIME.
	 */
	private long mBeginTime = 0;
	private Handler mHandler = new Handler();
	private Runnable mRunnable = new CheckForLongPress();

	public VoiceOptionButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public VoiceOptionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VoiceOptionButton(Context context) {
		super(context);
	}

	public void setOnLongPressListener(OnLongPressListener l) {
		mOnLongPressListener = l;
	}

	public void setOnLongPressCancelListener(OnLongPressCancelListener l) {
		mOnLongPressCancelListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// DOWN, UP and CANCEL are handled; CANCEL ends the gesture the same way as UP.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchInAnim();
			mBeginTime = System.currentTimeMillis();
			// The long-press callback fires from the handler unless ACTION_UP or ACTION_CANCEL removes it first.
			mHandler.postDelayed(mRunnable, LONG_PRESS_TIME);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touchOutAnim();
			long offsetTime = System.currentTimeMillis() - mBeginTime;
			// Held 700 ms: the check has already fired, so the cancel listener runs and returning
			// true skips the button's own click handling. Held 300 ms: the pending check is
			// removed and the event goes on to super as a normal click. Exactly 500 takes the else
			// branch.
			if (offsetTime > LONG_PRESS_TIME) {
				if (mOnLongPressCancelListener != null) {
					mOnLongPressCancelListener.onLongPressCancel(this);
				}
				return true;
			} else {
				mHandler.removeCallbacks(mRunnable);
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	private void touchInAnim() {
		Animator animator = AnimatorInflater.loadAnimator(getContext(),
				R.animator.touch_in);
		animator.setTarget(this);
		animator.start();
	}

	private void touchOutAnim() {
		Animator animator = AnimatorInflater.loadAnimator(getContext(),
				R.animator.touch_out);
		animator.setTarget(this);
		animator.start();
	}

	private final class CheckForLongPress implements Runnable {
		@Override
		public void run() {
			if (mOnLongPressListener != null) {
				mOnLongPressListener.onLongPress(VoiceOptionButton.this);
			}
		}
	}

	public static interface OnLongPressListener {
		public void onLongPress(View v);
	}

	public static interface OnLongPressCancelListener {
		public void onLongPressCancel(View v);
	}

}
