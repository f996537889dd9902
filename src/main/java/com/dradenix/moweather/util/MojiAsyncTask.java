/*
 * Hands all threading to a private Worker, a framework AsyncTask created with each task, whose
 * callbacks call back into the outer task's methods. By default the typed doInBackground and
 * onPostExecute pass on to the untyped doInBackground2 and onPostExecute2, so a subclass can
 * override either layer. execute, start and executeTask all end in one executeOnExecutor call on
 * the worker, and cancel and isCancelled read that same worker's state.
 */
package com.dradenix.moweather.util;

import android.os.AsyncTask;

/**
 * 异步任务基类
 * <p>
 * Runs doInBackground on a pool thread and delivers onPreExecute (on the thread that calls
 * execute), onProgressUpdate, onPostExecute and onCancelled on the main looper, like
 * android.os.AsyncTask, which it wraps. Tasks run in parallel on AsyncTask's thread pool, so a
 * long download does not hold back the other tasks.
 * <p>
 * A task either overrides the typed doInBackground/onPostExecute, or, when used as a raw type and
 * started with executeTask, the untyped doInBackground2/onPostExecute2.
 */
public abstract class MojiAsyncTask<Params, Progress, Result> {

    /**
     * There is one worker per task, and an AsyncTask runs only once, which is why a second execute
     * fails. The worker is an inner class so that its callbacks can reach this task's methods.
     */
    private final Worker worker = new Worker();

    /**
     * The framework task that does the threading; every callback goes back to the outer task.
     */
    private class Worker extends AsyncTask<Params, Progress, Result> {

        @Override
        protected void onPreExecute() {
            MojiAsyncTask.this.onPreExecute();
        }

        @Override
        protected Result doInBackground(Params... params) {
            return MojiAsyncTask.this.doInBackground(params);
        }

        @Override
        protected void onProgressUpdate(Progress... values) {
            MojiAsyncTask.this.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Result result) {
            MojiAsyncTask.this.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            MojiAsyncTask.this.onCancelled();
        }

        /**
         * AsyncTask.publishProgress is protected and final, so the outer class cannot call it on
         * the worker directly; this method opens it to the outer task.
         */
        void publish(Progress... values) {
            publishProgress(values);
        }
    }

    /**
     * Runs on a pool thread. By default it hands the parameters to doInBackground2, for tasks
     * that are used as a raw type.
     */
    @SuppressWarnings("unchecked")
    protected Result doInBackground(Params... params) {
        // For a raw task, doInBackground2 receives exactly the array given to executeTask, or null
        // after start.
        return (Result) doInBackground2((Object[]) params);
    }

    /**
     * Untyped background work of a raw task; a task that overrides doInBackground never gets
     * here. With neither overridden there is nothing to compute and the result is null.
     */
    protected Object doInBackground2(Object... params) {
        return null;
    }

    protected void onPreExecute() {
    }

    /**
     * Runs on the main looper with the result of doInBackground, unless the task was cancelled.
     * By default it hands the result to onPostExecute2.
     */
    protected void onPostExecute(Result result) {
        // The result reaches onPostExecute2 unchanged, so an untyped task sees exactly what
        // doInBackground2 returned.
        onPostExecute2(result);
    }

    /**
     * Untyped counterpart of onPostExecute for raw tasks.
     */
    protected void onPostExecute2(Object result) {
    }

    protected void onProgressUpdate(Progress... values) {
    }

    /**
     * Runs on the main looper instead of onPostExecute once the task has been cancelled.
     */
    protected void onCancelled() {
    }

    /**
     * Called from doInBackground; onProgressUpdate then runs on the main looper. Ignored once
     * the task is cancelled.
     */
    protected final void publishProgress(Progress... values) {
        worker.publish(values);
    }

    /**
     * Starts the task. A task can be executed only once; a second call throws
     * IllegalStateException.
     */
    public final MojiAsyncTask<Params, Progress, Result> execute(Params... params) {
        worker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        // Returns this task, not the worker, so callers keep working through the wrapper's cancel
        // and isCancelled.
        return this;
    }

    /**
     * Starts a task that takes no parameters; doInBackground gets a null array. (An empty array
     * made here would be an Object[], which a subclass's doInBackground(Void...) cannot take.)
     */
    public final void start() {
        execute((Params[]) null);
    }

    /**
     * Starts a raw task with untyped parameters, which reach doInBackground2.
     */
    @SuppressWarnings("unchecked")
    public final void executeTask(Object... params) {
        // The cast has no runtime check because Params is erased, so any Object array passes
        // through to doInBackground, and by default on to doInBackground2.
        execute((Params[]) params);
    }

    /**
     * Stops the task: onPostExecute will not run, onCancelled runs instead. With
     * mayInterruptIfRunning the worker thread is interrupted.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        // Returns false when the worker can no longer be cancelled, typically because it has
        // already finished or was cancelled before.
        return worker.cancel(mayInterruptIfRunning);
    }

    public final boolean isCancelled() {
        return worker.isCancelled();
    }
}
