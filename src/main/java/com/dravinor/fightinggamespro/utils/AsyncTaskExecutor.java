package com.dravinor.fightinggamespro.utils;

import android.os.AsyncTask;

public class AsyncTaskExecutor {

    /**
     * Runs the task on the shared thread pool, so the config fetch and the extraction poller do
     * not wait behind each other.
     */
    @SafeVarargs
    public static <Params, Progress, Result> AsyncTask<Params, Progress, Result> executeConcurrently(
            AsyncTask<Params, Progress, Result> task, Params... params) {
        return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
