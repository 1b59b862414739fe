/*
 * Runs a background task on a freshly started thread and hands its result to a callback on a
 * chosen Looper's thread, which defaults to the main thread. Both public shortcuts call
 * executeOnLooper, which first gets onto the looper's thread, either directly or by posting.
 * runTask then runs the optional setup runnable there, starts the task on the shared
 * thread-per-command executor, and posts the result back. The order is fixed as setup runnable,
 * then task, then callback, so setup has finished before the task begins.
 */
package altenor.obfuscated.util;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.util.concurrent.Executor;

public final class AsyncExecutor {

    /**
     * Starts one new thread per command, with no pooling or queue; a null command is dropped
     * without error.
     */
    private static final Executor executor = new Executor() {
        @Override
        public void execute(@NonNull Runnable command) {
            if (command != null) {
                new Thread(command).start();
            }
        }
    };

    public interface BackgroundTask<Params, Result> {
        Result doInBackground(Params... params);
    }

    public interface ResultCallback<Result> {
        void onResult(Result result);
    }

    public static final <Params, Result> void execute(BackgroundTask<Params, Result> task, ResultCallback<Result> callback, Params... params) {
        executeOnLooper(null, task, callback, Looper.getMainLooper(), params);
    }

    public static final <Params> void executeWithoutCallback(BackgroundTask<Params, Void> task, Params... params) {
        executeOnLooper(null, task, null, Looper.getMainLooper(), params);
    }

    // Runs the runnable on the looper's thread, the task on a new thread, and delivers the result on the looper's thread.
    public static final <Params, Result> void executeOnLooper(final Runnable runnable, final BackgroundTask<Params, Result> task, final ResultCallback<Result> callback, Looper looper, final Params... params) {
        // A null looper falls back to the main looper, so l is non-null from here on.
        final Looper l = looper == null ? Looper.getMainLooper() : looper;
        // When already on the target thread, runTask runs immediately, so the setup runnable has
        // finished before this call returns.
        if (Looper.myLooper() == l) {
            runTask(runnable, task, callback, l, executor, params);
            return;
        }
        Handler handler = new Handler(l);
        handler.post(new Runnable() {
            @Override
            public void run() {
                AsyncExecutor.runTask(runnable, task, callback, l, AsyncExecutor.executor, params);
            }
        });
    }

    private static final <Params, Result> void runTask(Runnable runnable, final BackgroundTask<Params, Result> task, final ResultCallback<Result> callback, final Looper looper, Executor executor, final Params... params) {
        if (runnable != null) {
            runnable.run();
        }
        if (executor != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Result result = null;
                    if (task != null) {
                        result = task.doInBackground(params);
                    }
                    // The worker is a plain new Thread with no Looper prepared, so its myLooper
                    // differs from the target and the result goes through the posting branch;
                    // result2 is a final copy that the anonymous Runnable can capture.
                    if (Looper.myLooper() == looper) {
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    } else {
                        Handler handler = new Handler(looper);
                        final Result result2 = result;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onResult(result2);
                                }
                            }
                        });
                    }
                }
            });
        }
    }
}
