/*
 * Creates non-daemon, normal-priority threads that all belong to one thread group per factory. An
 * uncaught exception in any of these threads goes first to a CrashReporter and then to the
 * standard ThreadGroup handling. Each factory takes the next pool number from a static counter
 * when it is constructed, and each thread takes the next per-factory number, giving names such as
 * pool-1-thread-1 and then pool-1-thread-2.
 */
package altenor.obfuscated.core;

import altenor.obfuscated.crash.CrashReporter;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class SessionThreadFactory implements ThreadFactory {

    private static final AtomicInteger poolCounter = new AtomicInteger(1);
    private final AtomicInteger threadCounter = new AtomicInteger(1);

    private final CrashReporter crashReporter = new CrashReporter();

    private final ThreadGroup threadGroup;
    private final String namePrefix;

    public SessionThreadFactory() {
        threadGroup = new ThreadGroup("workerGroup") {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                crashReporter.uncaughtException(t, e);
                super.uncaughtException(t, e);
            }
        };
        namePrefix = "pool-" + poolCounter.getAndIncrement() + "-thread-";
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread t = new Thread(threadGroup, r, namePrefix + threadCounter.getAndIncrement(), 0);
        if (t.isDaemon()) {
            t.setDaemon(false);
        }
        if (t.getPriority() != Thread.NORM_PRIORITY) {
            t.setPriority(Thread.NORM_PRIORITY);
        }
        return t;
    }
}
