package me.obnolio.uuchat.util;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * A Handler on the creating thread that holds its callback and posted runnables only weakly.
 * Messages and runnables waiting in the queue therefore do not keep a screen alive; the owner
 * keeps them alive by holding this WeakHandler, which holds them strongly.
 */
public class WeakHandler {

    /**
     * Held here so the callback lives as long as this WeakHandler, while the queue sees it weakly.
     */
    private final Handler.Callback mCallback;

    private final Handler mHandler;

    /**
     * Posted runnables and the weak wrappers queued for them, so removeCallbacks finds the wrapper.
     */
    private final Map<Runnable, WeakRunnable> mRunnables = new HashMap<Runnable, WeakRunnable>();

    public WeakHandler() {
        this(null);
    }

    public WeakHandler(Handler.Callback callback) {
        mCallback = callback;
        mHandler = new Handler(new WeakCallback(callback));
    }

    public boolean sendEmptyMessage(int what) {
        return mHandler.sendEmptyMessage(what);
    }

    public synchronized boolean postDelayed(Runnable runnable, long delayMillis) {
        WeakRunnable weak = mRunnables.get(runnable);
        if (weak == null) {
            weak = new WeakRunnable(runnable);
            mRunnables.put(runnable, weak);
        }
        return mHandler.postDelayed(weak, delayMillis);
    }

    public synchronized void removeCallbacks(Runnable runnable) {
        WeakRunnable weak = mRunnables.get(runnable);
        if (weak != null) {
            mHandler.removeCallbacks(weak);
        }
    }

    private static class WeakCallback implements Handler.Callback {
        private final WeakReference<Handler.Callback> mRef;

        WeakCallback(Handler.Callback callback) {
            mRef = new WeakReference<Handler.Callback>(callback);
        }

        @Override
        public boolean handleMessage(Message msg) {
            Handler.Callback callback = mRef.get();
            return callback != null && callback.handleMessage(msg);
        }
    }

    private static class WeakRunnable implements Runnable {
        private final WeakReference<Runnable> mRef;

        WeakRunnable(Runnable runnable) {
            mRef = new WeakReference<Runnable>(runnable);
        }

        @Override
        public void run() {
            Runnable runnable = mRef.get();
            if (runnable != null) {
                runnable.run();
            }
        }
    }
}
