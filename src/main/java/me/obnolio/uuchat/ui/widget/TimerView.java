package me.obnolio.uuchat.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button for the sms code: Idle offers to send a code, Waiting shows that a request is on its way,
 * Timing counts down COUNTDOWN_SECONDS before a new code may be asked for, and then returns to
 * Idle by itself. It can be tapped only while Idle.
 */
public class TimerView extends Button {

    public enum State {
        Idle, Waiting, Timing
    }

    private static final int COUNTDOWN_SECONDS = 60;
    private static final String TEXT_IDLE = "获取验证码";
    private static final String TEXT_WAITING = "正在发送...";
    private static final String TEXT_TIMING = "%d秒后重新获取";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private State mState;
    private int mSecondsLeft;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mSecondsLeft--;
            if (mSecondsLeft <= 0) {
                setState(State.Idle);
            } else {
                setText(String.format(TEXT_TIMING, mSecondsLeft));
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    public TimerView(Context context) {
        this(context, null);
    }

    public TimerView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public TimerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setState(State.Idle);
    }

    public State getState() {
        return mState;
    }

    /**
     * Entering Timing always starts a new countdown from COUNTDOWN_SECONDS; any other state stops
     * a running one.
     */
    public void setState(State state) {
        mHandler.removeCallbacks(mTick);
        mState = state;
        switch (state) {
            case Idle:
                setText(TEXT_IDLE);
                setEnabled(true);
                break;
            case Waiting:
                setText(TEXT_WAITING);
                setEnabled(false);
                break;
            case Timing:
                mSecondsLeft = COUNTDOWN_SECONDS;
                setText(String.format(TEXT_TIMING, mSecondsLeft));
                setEnabled(false);
                mHandler.postDelayed(mTick, 1000);
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHandler.removeCallbacks(mTick);
    }
}
