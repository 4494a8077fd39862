package me.obnolio.uuchat.util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Sends message 0 to a handler at a fixed period until cancelled; the handler does the work on
 * its own thread.
 */
public class TimerTaskUtil {

    private final WeakHandler mHandler;

    private Timer mTimer;

    public TimerTaskUtil(WeakHandler handler) {
        mHandler = handler;
    }

    /**
     * Starts ticking every period ms, the first tick one period from now; a running timer is
     * replaced.
     */
    public synchronized void initTask(long period) {
        cancleTask();
        mTimer = new Timer(true);
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(0);
            }
        }, period, period);
    }

    public synchronized void cancleTask() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
