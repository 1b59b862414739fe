package com.qq.track;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * 把转化事件编码为请求参数vx：JSON（appId、设备、事件）经Base64(URL safe)编码，对应encver=1.0
 */
public class EventEncoder
{
  public static String encode(TrackEvent event)
  {
    TrackerContext trackerContext = TrackerContext.getInstance();
    Context context = trackerContext.getContext();
    JSONObject json = new JSONObject();
    try {
      json.put("app_id", trackerContext.getAppId());
      if (context != null) {
        json.put("pkg_name", context.getPackageName());
        json.put("android_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
      }
      json.put("conv_type", event.getEventName());
      json.put("source", event.getSource());
      json.put("conv_time", event.getUnixSeconds());
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
    return Base64.encodeToString(json.toString().getBytes(Charset.forName("UTF-8")), Base64.URL_SAFE | Base64.NO_WRAP);
  }
}
