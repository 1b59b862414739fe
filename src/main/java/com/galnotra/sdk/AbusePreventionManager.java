/*
 * Sends a periodic heartbeat for the signed-in user while that user's info reports abuse
 * prevention as active, and shows a quit notice when the server flags the account. onCreate
 * registers three observers with SdkCore. Two of them call refreshAbuseState on each successful
 * result, and the third either refreshes or stops on lifecycle actions. refreshAbuseState starts
 * or stops a 60-second fixed-rate HeartbeatTask, whose run posts the heartbeat on the Timer
 * thread. A true is_aa flag in the reply broadcasts the notice and stops the heartbeat, and
 * heartbeatTask alone records whether one is scheduled.
 */
package com.galnotra.sdk;

import android.content.Intent;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 防沉迷管理器
 */
public class AbusePreventionManager extends BaseManager {

    private static final String TAG = "AbusePreventionManager";

    /**
     * Interval in seconds; it is multiplied by 1000L at scheduling, so the period is 60000 ms
     * computed as a long.
     */
    private static final int HEARTBEAT_PERIOD_SEC = 60;

    /**
     * One Timer thread per manager; stopHeartbeat cancels only the task, so the timer stays usable
     * for a later scheduleHeartbeat.
     */
    private final Timer timer = new Timer();

    /**
     * Non-null while a heartbeat is scheduled; a cancelled TimerTask cannot be scheduled again, so
     * each start creates a new one.
     */
    private TimerTask heartbeatTask;

    private final JsonResultObserver responseListener = new AbuseStatusListener(this);
    private final Code300Observer errorListener = new AbuseRefreshListener(this);
    private final ActionCodeObserver lifecycleListener = new ForegroundListener(this);

    public AbusePreventionManager() {
        super();
    }

    @Override
    public void onCreate() {
        SdkCore.getInstance().addListener(lifecycleListener);
        SdkCore.getInstance().addListener(responseListener);
        SdkCore.getInstance().addListener(errorListener);
    }

    @Override
    public void onDestroy() {
        // Cancel the task before removing the observers, so no further heartbeat is scheduled
        // after teardown.
        stopHeartbeat();

        SdkCore.getInstance().removeListener(lifecycleListener);
        SdkCore.getInstance().removeListener(responseListener);
        SdkCore.getInstance().removeListener(errorListener);
    }

    private void scheduleHeartbeat() {
        // Guards against double scheduling: repeated refreshes while prevention stays active keep
        // the single existing task.
        if (heartbeatTask == null) {
            heartbeatTask = new HeartbeatTask(this);

            // Delay 0 sends the first heartbeat at once, then one every 60000 ms.
            timer.scheduleAtFixedRate(heartbeatTask, 0, HEARTBEAT_PERIOD_SEC * 1000L);
        }
    }

    final void stopHeartbeat() {
        if (heartbeatTask != null) {
            heartbeatTask.cancel();
            heartbeatTask = null;
        }
    }

    /**
     * With no user nothing changes, so an already running heartbeat keeps going until something
     * stops it.
     */
    final void refreshAbuseState() {
        User user = ((UserSessionManager) SdkCore.getInstance().getManager(
                0)).getUser();
        if (user != null) {
            if (user.userInfo.isAbusePrevented()) {
                scheduleHeartbeat();
            } else {
                stopHeartbeat();
            }
        }
    }

    final void sendHeartbeat() {
        Map<String, String> params = new HashMap<String, String>();
        SdkCore.getInstance().fillPackageInfo(params);

        User user = ((UserSessionManager) SdkCore.getInstance().getManager(
                0)).getUser();
        if (user != null) {
            params.put("app_uid", String.valueOf(user.getAppUid()));
            params.put("app_token", user.getAppToken());
        }

        // The call returns the response directly, so it blocks this Timer thread until the reply
        // arrives.
        HttpsEngine.Response response = SdkCore.getInstance().getHttpsEngine().postToDefaultHostForResponseSimple("/api/sdk/account/heart_beat", params);
        if (response != null && response.isSuccess()) {
            HttpsEngine.ErrorResult result = HttpsEngine.ErrorResult.parse(response.getBody());
            if (result != null && result.isSuccess()) {
                LogUtils.d(TAG, "response = " + result.getRawBody());

                // A missing JSON body or an absent is_aa key counts as false, so only an explicit
                // true shows the notice.
                if (result.getJson() != null && result.getJson().optBoolean("is_aa", false)) {
                    showAbuseNotice();
                }
            } else {
                onHeartbeatFailed();
            }
        } else {
            onHeartbeatFailed();
        }
    }

    private void onHeartbeatFailed() {
    }

    private void showAbuseNotice() {
        String type = SdkConstants.EventKeys.getSdkPackageName(SdkCore.getInstance().getContext());
        Intent intent = new Intent(type);
        // The broadcast action is the SDK package name taken from the context; the extras carry
        // the quit text and the button label from string resources.
        intent.putExtra("type", 13);
        String quitHint = SdkCore.getInstance().getContext().getString(R.string.lilith_sdk_domestic_abuse_prevention_notice_quit);
        String confirmTxt = SdkCore.getInstance().getContext().getString(R.string.lilith_sdk_domestic_common_confirm);
        intent.putExtra("alert_msg", quitHint);
        intent.putExtra("negative_title", confirmTxt);

        SdkCore.getInstance().sendBroadcast(intent);
        // After the notice no heartbeat runs until refreshAbuseState schedules a new task.
        stopHeartbeat();
    }

}
