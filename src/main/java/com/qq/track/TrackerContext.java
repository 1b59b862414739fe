package com.qq.track;

import android.content.Context;

/**
 * GDTTracker.init 保存的应用上下文与appId
 */
public class TrackerContext
{
  private static final TrackerContext INSTANCE = new TrackerContext();

  private Context context;
  private String appId;

  public static TrackerContext getInstance() {
    return INSTANCE;
  }

  public synchronized void init(Context context, String appId) {
    this.context = context == null ? null : context.getApplicationContext();
    this.appId = appId;
  }

  public synchronized boolean isInitialized() {
    return this.context != null && this.appId != null;
  }

  public synchronized Context getContext() {
    return this.context;
  }

  public synchronized String getAppId() {
    return this.appId;
  }
}
