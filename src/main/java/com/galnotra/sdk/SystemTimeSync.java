/*
 * Fetches server time over HTTP on port 80 for each AbusePreventionTimer tick and adds the elapsed
 * time to the stored online or offline total. The reply must parse successfully and carry a
 * positive ts in seconds; any other reply leaves preferences untouched. The first sync only
 * records last_record_time. Later syncs add the gap since last_record_time to offline time when
 * the outer wasOffline flag is set, and otherwise to online time. They then call
 * IntervalTask.evaluateIntervals with the old and new totals.
 */
package com.galnotra.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.galnotra.sdk.common.util.LogUtils;

import java.util.Locale;

import org.json.JSONObject;

class SystemTimeSync implements Runnable {
    final AbusePreventionTimer.IntervalTask task;

    SystemTimeSync(AbusePreventionTimer.IntervalTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // The request returns its response directly and blocks the handler thread the tick posted
        // to, not the Timer thread.
        HttpsEngine.Response response = SdkCore.getInstance().getHttpsEngine().getHttpForResponse(SdkConstants.ApiConstants.getHost(), 80,
                "/api/sdk/account/systime", null, null, 0);
        if (response != null && response.isSuccess()) {
            HttpsEngine.ErrorResult result = HttpsEngine.ErrorResult.parse(response.getBody());
            if (result != null) {
                JSONObject json = result.getJson();
                if (json != null) {
                    if (result.isSuccess()) {
                        if (json.has("ts")) {
                            long ts = json.optLong("ts", -1);
                            if (ts > 0) {
                                // Converts seconds to milliseconds, the unit of the stored
                                // intervals: ts 1000 becomes 1000000.
                                ts *= 1000;

                                Context context = task.outer.getContext();
                                if (context != null) {
                                    SharedPreferences pref = context.getSharedPreferences(SdkConstants.PrefKeys.ABUSE_PREVENTION_KEY, 0);
                                    SharedPreferences.Editor editor = pref.edit();
                                    // With no last_record_time there is nothing to measure from,
                                    // so only the baseline is stored and no callback fires.
                                    if (!pref.contains("last_record_time")) {
                                        // Clearing the flag here means the gap up to the next sync
                                        // after a fresh start is counted as online, not offline.
                                        if (task.outer.wasOffline) {
                                            // 初始启动定时器后的第一次
                                            task.outer.wasOffline = false;
                                        }

                                        editor.putLong("last_record_time", ts).commit();

                                    } else {
                                        // Staged but not written yet; it is committed together
                                        // with whichever interval is updated below.
                                        editor.putLong("last_record_time", ts);

                                        // Read before the commit below, so this is still the
                                        // previous sync's time.
                                        long lastRecordTime = pref.getLong("last_record_time", 0);
                                        long onlineInterval = pref.getLong("online_interval", 0);
                                        long offlineInterval = pref.getLong("offline_interval", 0);

                                        LogUtils.d("AbusePreventionTimer", String.format(Locale.US,"onlineInterval = %d, offlineInterval = %d",
                                                onlineInterval, offlineInterval));

                                        long newOnlineInterval = onlineInterval;
                                        long newOfflineInterval = offlineInterval;
                                        if (task.outer.wasOffline) {
                                            task.outer.wasOffline = false;
                                            // For example, last 1000000 and ts 1300000 add 300000
                                            // ms, which reaches the 5-minute offline limit when
                                            // the total was 0.
                                            newOfflineInterval += (ts - lastRecordTime);
                                            editor.putLong("offline_interval", newOfflineInterval).commit();
                                        } else {
                                            // Steady ticks land here, each adding roughly one
                                            // 5-second period.
                                            newOnlineInterval += (ts - lastRecordTime);
                                            editor.putLong("online_interval", newOnlineInterval).commit();
                                        }

                                        // The old totals are passed as the prev values, so
                                        // evaluateIntervals can detect thresholds crossed between
                                        // two syncs.
                                        task.evaluateIntervals(onlineInterval, offlineInterval,
                                                newOnlineInterval, newOfflineInterval);
                                    }
                                }

                            }
                        }
                    }
                }
            }
        }
    }
}
