/*
 * Wraps a Runnable with a mode and a delay, and runs it on a shared Executor when mode is 0 or
 * posts it to the main-thread Handler for any other mode. init must run before execute, because
 * execute relies on the static executor, handler and delay worker that init sets. Delayed tasks go
 * through the worker's DelayQueue and are dispatched by the same mode rule when they come due.
 */
package altenor.obfuscated.ticket;

import android.content.Context;
import android.os.Handler;

import java.util.concurrent.Executor;

/**
 * a generic task class to run arbitrary work in main thread or background thread
 * could be delayed
 */
public class Task {
    private static Executor executor;
    private static Handler mainHandler;

    protected int delay = 0;
    private static DelayedWorker<Task> worker;

    protected int mode = 0;
    protected final Runnable runnable;

    public Task(Runnable runnable) {
        this.runnable = runnable;
    }

    public static Task create(Runnable runnable) {
        return new Task(runnable);
    }

    public static void init(Context context, Executor executor) {
        Task.executor = executor;
        Task.mainHandler = new Handler(context.getMainLooper());
        worker = new DelayedWorker<Task>(context) {

            @Override
            protected void work() {
                while(true) {
                    try {
                        Task next = take();
                        if (next.getMode() == 0) {
                            Task.executor.execute(next.getRunnable());
                        } else {
                            mainHandler.post(next.getRunnable());
                        }
                    } catch (InterruptedException e) {
                        // An interrupt is only logged, and the loop goes on taking tasks.
                        e.printStackTrace();
                    }
                }
            }
        };
        // The worker loop never returns, so it takes up one executor thread for good.
        executor.execute(worker);
    }

    /**
     * 0 for background thread, any other value for main thread
     */
    public Task setMode(int mode) {
        this.mode = mode;
        return this;
    }

    protected Runnable getRunnable() {
        return this.runnable;
    }

    protected int getMode() {
        return this.mode;
    }

    public Task setDelay(int millis) {
        this.delay = millis;
        return this;
    }

    public void execute() {
        if (runnable != null) {
            // Only a positive delay goes through the queue; a delay of zero or less runs the task
            // at once.
            if (delay > 0) {
                worker.enqueue(this, delay);
            } else {
                if (mode == 0) {
                    executor.execute(runnable);
                } else {
                    mainHandler.post(runnable);
                }
            }
        }
    }

}
