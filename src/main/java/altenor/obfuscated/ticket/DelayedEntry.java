/*
 * Holds an item together with an absolute expiry time in wall-clock milliseconds, so a DelayQueue
 * releases it only after that time has passed. getDelay reports the time still remaining, in any
 * unit, and ordering compares remaining delays so the entry that expires soonest is at the head.
 */
package altenor.obfuscated.ticket;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

/**
 * an entry in the delayed worker queue
 * @param <T>
 */
public class DelayedEntry<T> implements Delayed {
    private final long expiresAt;
    private final T item;

    public DelayedEntry(T item, long delay, TimeUnit unit) {
        this.item = item;
        // For example, a delay of 2 SECONDS becomes 2000 ms added to the current time.
        this.expiresAt = currentTime() + TimeUnit.MILLISECONDS.convert(delay, unit);
    }

    private final long currentTime() {
        return System.currentTimeMillis();
    }

    public int compareDelay(Delayed delayed) {
        // If this entry has 100 ms left and the other has 300 ms, diff is -200 and the result is
        // -1, so this entry is ordered first.
        long diff = getDelay(TimeUnit.MILLISECONDS) - delayed.getDelay(TimeUnit.MILLISECONDS);
        return (diff == 0) ? 0 : ((diff < 0) ? -1 : 1);
    }

    @Override
    public int compareTo(Delayed obj) {
        return compareDelay(obj);
    }

    public T getItem() {
        return item;
    }

    @Override
    public long getDelay(TimeUnit unit) {
        return unit.convert(expiresAt - currentTime(), TimeUnit.MILLISECONDS);
    }
}
