/*
 * Creates and owns the SDK's background threads: five named HandlerThreads started on first
 * request, and two thread pools whose rejected tasks spill onto the backup thread. Each getter
 * creates its thread or pool lazily under the instance lock. onDestroy sets the destroyed flag,
 * quits and nulls the threads and shuts the pools down; onCreate only clears the flag. A later
 * getter therefore starts a fresh HandlerThread but returns the same shut-down pool. Handler
 * getters return a new Handler on each call, sharing one looper per thread.
 */
package com.galnotra.sdk;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadManager implements LifeCycle {
    private static final int SUB = 0;
    private static final int TIMER = 1;
    private static final int HTTP = 2;
    private static final int PROTO = 3;
    private static final int BACKUP = 4;

    private static final Map<Integer, String> THREAD_NAMES = new HashMap<Integer, String>();

    static {
        THREAD_NAMES.put(SUB, "lilith_sdk_sub");
        THREAD_NAMES.put(TIMER, "lilith_sdk_timer");
        THREAD_NAMES.put(HTTP, "lilith_sdk_http");
        THREAD_NAMES.put(PROTO, "lilith_sdk_proto");
        THREAD_NAMES.put(BACKUP, "lilith_sdk_backup");
    }

    private HandlerThread subThread;
    private HandlerThread timerThread;
    private HandlerThread httpThread;
    private HandlerThread protoThread;
    private HandlerThread backupThread;
    private ThreadPoolExecutor workerPool;
    private ThreadPoolExecutor cachedPool;
    /**
     * Volatile because rejectedExecution reads it outside the lock, on whichever thread submitted
     * the rejected task.
     */
    private volatile boolean destroyed = false;


    @Override
    public void onCreate() {
        this.destroyed = false;
    }

    @Override
    public void onDestroy() {
        this.destroyed = true;
        if (subThread != null) {
            subThread.quit();
            subThread = null;
        }
        if (timerThread != null) {
            timerThread.quit();
            timerThread = null;
        }
        if (httpThread != null) {
            httpThread.quit();
            httpThread = null;
        }
        if (protoThread != null) {
            protoThread.quit();
            protoThread = null;
        }
        // shutdown lets running tasks finish but rejects new ones, and because destroyed was set
        // first, those rejections are dropped instead of being sent to the backup thread.
        if (workerPool != null) {
            workerPool.shutdown();
        }
        if (cachedPool != null) {
            cachedPool.shutdown();
        }
        if (backupThread != null) {
            backupThread.quit();
            backupThread = null;
        }
    }

    public Handler getSubHandler() {
        synchronized (this) {
            if (subThread == null) {
                subThread = new HandlerThread(THREAD_NAMES.get(SUB));
                subThread.start();
            }
        }
        // The looper is read after the lock is released; HandlerThread.getLooper blocks until the
        // started thread has prepared its looper.
        return new Handler(subThread.getLooper());
    }

    /**
     * Returns the thread itself, the same instance getTimerHandler uses, for callers that need the
     * thread rather than a Handler.
     */
    public HandlerThread getTimerThread() {
        synchronized (this) {
            if (timerThread == null) {
                timerThread = new HandlerThread(THREAD_NAMES.get(TIMER));
                timerThread.start();
            }
        }
        return timerThread;
    }

    public Handler getTimerHandler() {
        synchronized (this) {
            if (timerThread == null) {
                timerThread = new HandlerThread(THREAD_NAMES.get(TIMER));
                timerThread.start();
            }
        }
        return new Handler(timerThread.getLooper());
    }

    public Handler getHttpHandler() {
        synchronized (this) {
            if (httpThread == null) {
                httpThread = new HandlerThread(THREAD_NAMES.get(HTTP));
                httpThread.start();
            }
        }
        return new Handler(httpThread.getLooper());
    }

    public Handler getProtoHandler() {
        synchronized (this) {
            if (protoThread == null) {
                protoThread = new HandlerThread(THREAD_NAMES.get(PROTO));
                protoThread.start();
            }
        }
        return new Handler(protoThread.getLooper());
    }

    private Handler getBackupHandler() {
        synchronized (this) {
            if (backupThread == null) {
                backupThread = new HandlerThread(THREAD_NAMES.get(BACKUP));
                backupThread.start();
            }
        }
        return new Handler(backupThread.getLooper());
    }

    public ThreadPoolExecutor getWorkerPool() {
        synchronized (this) {
            if (workerPool == null) {
                // Two core threads, six at most, with extra idle threads ending after 60 seconds.
                // A SynchronousQueue holds nothing, so a seventh concurrent task is rejected and
                // goes to BackupFallbackHandler.
                workerPool = new ThreadPoolExecutor(
                        2,
                        6,
                        60L,
                        TimeUnit.SECONDS,
                        new SynchronousQueue<Runnable>(),
                        new BackupFallbackHandler());
            }
        }
        return workerPool;
    }

    public ThreadPoolExecutor getCachedPool() {
        synchronized (this) {
            if (cachedPool == null) {
                // No core threads and at most two, so a third task arriving while both are busy is
                // rejected to the backup thread.
                cachedPool = new ThreadPoolExecutor(
                        0,
                        2,
                        60L,
                        TimeUnit.SECONDS,
                        new SynchronousQueue<Runnable>(),
                        new BackupFallbackHandler());
            }
        }
        return cachedPool;
    }

    // Rejected tasks are run on the backup handler thread unless the manager is destroyed.
    class BackupFallbackHandler implements RejectedExecutionHandler {

        private BackupFallbackHandler() {
        }

        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            // After onDestroy the rejected task is dropped without running.
            if (!destroyed) {
                Handler handler = getBackupHandler();
                if (handler != null) {
                    // Overflow from both pools runs one task at a time on the single backup
                    // looper.
                    handler.post(r);
                }
            }
        }
    }
}
