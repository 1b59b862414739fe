package altenor.obfuscated.ticket;

import android.content.Context;

import java.util.concurrent.DelayQueue;
import java.util.concurrent.TimeUnit;

/**
 * a worker with processing delayed queue, call enqueue() to put items
 * into delayed queue, then implement the take->work loop
 * @param <T>
 */
public abstract class DelayedWorker<T> implements Runnable {
    private final DelayQueue<DelayedEntry<T>> queue = new DelayQueue<DelayedEntry<T>>();
    private final Context context;

    public DelayedWorker(Context context) {
        this.context = context;
    }

    protected abstract void work();

    public void enqueue(T entry, long delayInMills) {
        DelayedEntry<T> delayedEntry = new DelayedEntry<T>(entry, delayInMills, TimeUnit.MILLISECONDS);
        queue.offer(delayedEntry);
    }

    protected T take() throws InterruptedException {
        DelayedEntry<T> item = queue.take();
        return item.getItem();
    }

    @Override
    public void run() {
        work();
    }
}
