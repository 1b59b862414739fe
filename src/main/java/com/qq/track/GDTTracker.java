/*
 * Public entry points for conversion tracking: init sets up the shared TrackerContext with the app
 * id, and the other calls build TrackEvents stamped in Unix seconds and hand them to
 * EventReporter. Every call but init only logs an error when init has not run, then carries on.
 * Activation and session start are throttled by timestamps kept in ActivationStore and
 * SessionStore, while logEvent sends on each call. onSessionStart compares against the end time
 * that onSessionEnd stores.
 */
package com.qq.track;

import android.content.Context;

import com.qq.e.track.util.ActivationStore;
import com.qq.e.track.util.Logger;
import com.qq.e.track.util.SessionStore;

import java.net.URLEncoder;

public class GDTTracker
{
  private static final long MILLIS_PER_SECOND = 1000L;
  private static final String NOT_INITIALIZED_MSG = "GDTTracker\u672a\u8fdb\u884c\u521d\u59cb\u5316\uff0c\u8bf7\u5148\u8c03\u7528GDTTracker.init\u65b9\u6cd5\u521d\u59cb\u5316SDK";
  private static final String CONVERSION_TYPE_WARNING = "GDTTracker.logEvent\u65b9\u6cd5\u7684eventName\u53c2\u6570\u5fc5\u987b\u662f\"TrackConstants.CONVERSION_TYPE\"\u4e2d\u9884\u5b9a\u4e49\u7684\u5b57\u7b26\u4e32\uff0c\u624d\u80fd\u5728\u540e\u53f0\u7edf\u8ba1\u5230\u5bf9\u5e94\u7684\u8f6c\u5316\u4e8b\u4ef6";

  private static void ensureInitialized()
  {
    if (!TrackerContext.getInstance().isInitialized())
      Logger.error("GDTTracker\u672a\u8fdb\u884c\u521d\u59cb\u5316\uff0c\u8bf7\u5148\u8c03\u7528GDTTracker.init\u65b9\u6cd5\u521d\u59cb\u5316SDK");
  }

  private static boolean isPresetEvent(String eventName)
  {
    return ("MOBILEAPP_ADDTOCART".equals(eventName)) || ("MOBILEAPP_COST".equals(eventName)) || ("MOBILEAPP_REGISTER".equals(eventName)) || ("MOBILEAPP_SCORE".equals(eventName)) || ("MOBILEAPP_SEARCH".equals(eventName));
  }

  public static void activateApp(Context context)
  {
    activateApp(context, 0);
  }

  public static void activateApp(Context context, int source)
  {
    ensureInitialized();
    // Activation is reported at most once every 30 days
    long uploaded = 2592000000L;
    long currentTimestamp = System.currentTimeMillis();
    long lastTimestamp = ActivationStore.getLastActivateTime(context);
    if (currentTimestamp - lastTimestamp > uploaded)
    {
      EventReporter.report(new TrackEvent("MOBILEAPP_ACTIVE", source, String.valueOf(currentTimestamp / 1000L)));
    }
    // The time is saved on every call, even when nothing is sent, so each call inside the window
    // pushes the next report further out: after a report on day 0, calls on day 20 and day 40 both
    // send nothing.
    ActivationStore.setLastActivateTime(context, currentTimestamp);
  }

  public static void init(Context context, String appId)
  {
    TrackerContext.getInstance().init(context, appId);
  }

  public static void logEvent(Context context, String eventName)
  {
    logEvent(context, eventName, 0);
  }

  public static void logEvent(Context context, String eventName, int source)
  {
    ensureInitialized();
    // Names outside the five preset ones are still sent, URL-encoded as UTF-8; if encoding fails
    // the raw name is sent.
    if (!isPresetEvent(eventName)) {
      Logger.warn("GDTTracker.logEvent\u65b9\u6cd5\u7684eventName\u53c2\u6570\u5fc5\u987b\u662f\"TrackConstants.CONVERSION_TYPE\"\u4e2d\u9884\u5b9a\u4e49\u7684\u5b57\u7b26\u4e32\uff0c\u624d\u80fd\u5728\u540e\u53f0\u7edf\u8ba1\u5230\u5bf9\u5e94\u7684\u8f6c\u5316\u4e8b\u4ef6");
      try {
        eventName = URLEncoder.encode(eventName, "UTF-8");
      } catch (Exception exception) {
        Logger.debug("Encode eventName encountered error: " + exception.getMessage());
      }
    }
    EventReporter.report(new TrackEvent(eventName, source, String.valueOf(System.currentTimeMillis() / 1000L)));
  }

  public static void onSessionEnd(Context context)
  {
    ensureInitialized();
    long timePoint = System.currentTimeMillis();
    SessionStore.setSessionEndTime(context, timePoint);
  }

  public static void onSessionStart(Context context)
  {
    ensureInitialized();
    long startTimestamp = System.currentTimeMillis();
    long endTimestamp = SessionStore.getSessionEndTime(context);
    long sessionTimeout = SessionStore.getSessionTimeout(context);
    // A start event goes out only when more than sessionTimeout ms have passed since the stored
    // session end; with 30000, a restart 10 s after onSessionEnd sends nothing.
    if (startTimestamp - endTimestamp > sessionTimeout)
    {
      EventReporter.report(new TrackEvent("MOBILEAPP_START", 0, String.valueOf(startTimestamp / 1000L)));
    }
    SessionStore.setSessionStartTime(context, startTimestamp);
  }
}
