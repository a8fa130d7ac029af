/*
 * Runs one unit of background work per instance through the statuses PENDING, RUNNING and
 * FINISHED. execute calls onPreExecute on the calling thread and submits doInBackground to the
 * shared pool. The pool thread posts a result message from a finally block, so an exception still
 * reaches finish. The handler routes result messages to finish and progress messages to
 * enqueueDownload, and the cancelled flag, checked before the work and again in finish, decides
 * whether onPostExecute runs.
 */
package com.syrimex.market.util.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs doInBackground on ThreadPools' pool and hands its result to onPostExecute on the main
 * thread. Progress goes to the main thread as message 2 of handler with a TaskResult and reaches
 * enqueueDownload.
 */
public abstract class SelroVanAsyncTask<Params, Progress, Result> {
    public enum Status {
        PENDING, RUNNING, FINISHED
    }

    private static final int MESSAGE_RESULT = 1;
    private static final int MESSAGE_PROGRESS = 2;

    /**
     * Bound to the main looper, so both callbacks run on the UI thread whichever thread sent the
     * message. One static handler serves all tasks, and each message carries its own task in
     * TaskResult.
     */
    public static final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            TaskResult result = (TaskResult) msg.obj;
            if (msg.what == MESSAGE_RESULT) {
                result.task.finish(result.data[0]);
            } else if (msg.what == MESSAGE_PROGRESS) {
                result.task.enqueueDownload(result.data);
            }
        }
    };

    public volatile Status status = Status.PENDING;
    public final AtomicBoolean cancelled = new AtomicBoolean();
    private Future<?> future;

    public static final class TaskResult {
        final SelroVanAsyncTask task;
        final Object[] data;

        public TaskResult(SelroVanAsyncTask task, Object... data) {
            this.task = task;
            this.data = data;
        }
    }

    public abstract Result doInBackground();

    public void onPreExecute() {
    }

    public void onPostExecute(Result result) {
    }

    /**
     * Gets the values sent as progress, on the main thread.
     */
    public void enqueueDownload(Progress[] values) {
    }

    public final SelroVanAsyncTask<Params, Progress, Result> execute(Params... params) {
        // Each instance runs once: a second execute throws, even after FINISHED.
        if (status != Status.PENDING) {
            throw new IllegalStateException("Cannot execute task: the task is " + status);
        }
        status = Status.RUNNING;
        onPreExecute();
        future = ThreadPools.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                Result result = null;
                try {
                    if (!cancelled.get()) {
                        // A task cancelled before its thread picks it up skips doInBackground, and
                        // result stays null.
                        result = doInBackground();
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                } finally {
                    // result becomes a one-element data array that handleMessage reads as data[0].
                    // Sending from finally means a thrown Throwable still delivers null and moves
                    // status to FINISHED.
                    handler.obtainMessage(MESSAGE_RESULT, new TaskResult(SelroVanAsyncTask.this, result)).sendToTarget();
                }
            }
        });
        return this;
    }

    /**
     * Interrupts the work if it runs; onPostExecute is then not called.
     */
    public final void cancel() {
        cancelled.set(true);
        if (future != null) {
            // true interrupts a worker that is already running; doInBackground stops early only if
            // it reacts to the interrupt.
            future.cancel(true);
        }
    }

    private void finish(Result result) {
        if (!cancelled.get()) {
            onPostExecute(result);
        }
        // Set to FINISHED after onPostExecute, and also when the task was cancelled.
        status = Status.FINISHED;
    }
}
