package me.obnolio.uuchat.util;

import android.os.AsyncTask;

/**
 * Runs AsyncTasks on the shared thread pool, so tasks started together run in parallel instead of
 * queueing behind each other on the serial default executor.
 */
public class TaskUtil {

    private TaskUtil() {
    }

    @SafeVarargs
    public static <Params, Progress, Result> void executeAsyncTask(
            AsyncTask<Params, Progress, Result> task, Params... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
