/*
 * Runs one Request through an HttpEngine, either on the caller's thread via execute2 or in the
 * background via enqueue. enqueue runs the request on the engine's network executor, then posts
 * the result, a Response or any Throwable thrown, to the engine's callback executor, which calls
 * onResponse or onFailure.
 */
package com.qq.track.http;

import java.io.IOException;
import java.util.concurrent.Executor;

public class HttpCall
{
  private final HttpEngine engine;
  private final Request request;

  public HttpCall(HttpEngine engine, Request request)
  {
    this.engine = engine;
    this.request = request;
  }

  public Response execute2() throws IOException {
    try {
      return this.engine.execute(this.request);
    } catch (RuntimeException e) {
      // RuntimeExceptions from the engine are wrapped, so callers see only IOException.
      throw new IOException(e);
    }
  }

  public void enqueue(final Callback callback)
  {
    final Executor callbackExecutor = this.engine.getCallbackExecutor();
    this.engine.getNetworkExecutor().execute(new Runnable()
    {
      @Override
      public void run() {
        try {
          final Response resp = execute2();
          callbackExecutor.execute(new Runnable()
          {
            @Override
            public void run() {
              callback.onResponse(resp);
            }
          });
        }
        catch (final Throwable t) {
          callbackExecutor.execute(new Runnable()
          {
            @Override
            public void run() {
              callback.onFailure(t);
            }
          });
        }
      }
    });
  }
}
