/*
 * Holds the mutable settings an HttpEngine reads: connect and read timeouts of 10 seconds in
 * milliseconds, and the executors for network work and callbacks.
 */
package com.qq.track.http;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpConfig
{
  public int connectTimeout = (int)TimeUnit.SECONDS.toMillis(10L);
  public int readTimeout = (int)TimeUnit.SECONDS.toMillis(10L);

  /**
   * SynchronousQueue holds no tasks, so with 10 threads busy a further task is rejected by the
   * pool's default policy; idle threads above one exit after 60 s.
   */
  public Executor networkExecutor = new ThreadPoolExecutor(1, 10, 60L, TimeUnit.SECONDS, new SynchronousQueue());

  // Delivers callbacks on the main thread
  public Executor callbackExecutor = new Executor() {
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable command) {
      this.handler.post(command);
    }
  };
}
