/*
 * Delays a runnable and cancels it if another is submitted to the same instance before the delay
 * ends, so only the last one in a burst runs. All instances share one background HandlerThread,
 * which the first constructor starts. Runnables execute on that thread, not on the caller's.
 */
package altenor.obfuscated.util;

import android.os.Handler;
import android.os.HandlerThread;

public class DebouncedRunner {

    private static final HandlerThread handlerThread;

    static {
        handlerThread = new HandlerThread("DebouncedHandler");
    }

    private int delayMillis;
    private Handler handler;
    private Runnable pending;

    public DebouncedRunner() {
        this.delayMillis = 500;
        ensureHandler();
    }

    public DebouncedRunner(int delayMillis) {
        this.delayMillis = delayMillis;
        ensureHandler();
    }

    private synchronized void ensureHandler() {
        if (!handlerThread.isAlive()) {
            handlerThread.start();
        }
        this.handler = new Handler(handlerThread.getLooper());
    }

    public void debounce(Runnable runnable) {
        debounce(runnable, this.delayMillis);
    }

    public void debounce(Runnable runnable, int delay) {
        // Cancels only this instance's previously posted runnable, and only while it is still
        // waiting.
        if (this.pending != null) {
            this.handler.removeCallbacks(this.pending);
        }
        this.pending = runnable;
        this.handler.postDelayed(runnable, (long) delay);
    }
}
