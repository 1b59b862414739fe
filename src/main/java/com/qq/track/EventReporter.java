/*
 * Sends one tracking event as an asynchronous request: EventEncoder turns the event into the vx
 * parameter, sent with encver 1.0. The outcome, a response code or a failure message, is then
 * passed to SdkServerReporter with the request URL and the original event.
 */
package com.qq.track;

import com.qq.e.track.net.TrackRequest;
import com.qq.e.track.net.TrackRequestBuilder;
import com.qq.track.http.Callback;
import com.qq.track.http.Response;
import com.qq.e.track.report.SdkServerReporter;
import com.qq.e.track.util.Logger;

import org.json.JSONObject;

public class EventReporter
{
  public static void report(final TrackEvent et)
  {
    String vx = EventEncoder.encode(et);
    final TrackRequest call = TrackRequestBuilder.create()
      .url("http://t.gdt.qq.com/conv/sdk/spa/conv")
      .addParam("vx", vx)
      .addParam("encver", "1.0")
      .build();
    call.enqueue(new Callback()
    {
      @Override
      public void onResponse(Response resp) {
        Logger.debug("Request url=\n" + resp.request().url());
        Logger.debug("Response code=" + resp.code());
        try {
          JSONObject extra = new JSONObject();
          // Errors while building or reporting the extra JSON are only logged.
          extra.putOpt("respCode", Integer.valueOf(resp.code()));
          SdkServerReporter.report(call.getRequest().url(), et, extra);
        } catch (Exception e) {
          Logger.debug("SDKServer report encounter error: " + e.getMessage());
        }
      }

      @Override
      public void onFailure(Throwable t) {
        Logger.error("GDTHttpRequest encounter error: " + t.getMessage());
        try {
          JSONObject extra = new JSONObject();
          // putOpt skips a null value, so a throwable without a message yields an empty extra
          // object.
          extra.putOpt("errorMsg", t.getMessage());
          SdkServerReporter.report(call.getRequest().url(), et, extra);
        } catch (Exception e) {
          Logger.debug("SDKServer report encounter error: " + e.getMessage());
        }
      }
    });
  }
}
