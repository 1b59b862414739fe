/*
 * Sends SDK analytics to the Toutiao app log library, doing all work in the main-process hooks
 * while init stays empty. initInMainProcess builds the library config from the configured app id,
 * app name and channel, and resume and pause are passed through per activity. Events go out as V3
 * events with their arguments flattened to JSON. Purchases are recorded with fixed "inapp" fields
 * and the transaction id, and login and register are reported with the method name android.
 */
package com.galnotra.sdk.base.report.toutiao;

import android.app.Activity;
import android.app.Application;

import com.galnotra.sdk.BaseReporter;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.AppUtils;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.common.lib.EventUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 头条数据上报
 */

public class ToutiaoReporter extends BaseReporter {

    @Override
    protected void init() {

    }

    @Override
    protected void initInMainProcess() {
        Application app = LilithSDK.getInstance().getApplication();
        String aid = AppUtils.getConfigValue(app, "lilith_sdk_toutiao_app_id", null);
        // The aid stays 0 when the config value is missing or not a number, e.g. "abc" prints a
        // stack trace and the library is still initialised, with aid 0.
        int appID = 0;
        if (aid != null) {
            try {
                appID = Integer.parseInt(aid);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        TeaAgent.init(TeaConfigBuilder.create(app)
            .setAppName(AppUtils.getAppName(app))
            .setChannel(AppUtils.getChannelID(app))
            .setAid(appID).createTeaConfig());
    }

    @Override
    protected void onResume(Activity activity) {
        TeaAgent.onResume(activity);
    }

    @Override
    protected void onPause(Activity activity) {
        TeaAgent.onPause(activity);
    }

    /**
     * 将参数转为Json对象
     *
     * @param args 要上传的信息
     * @return 结构化后的Json对象
     */
    private JSONObject toJson(Map<String, String> args) {
        // Always returns a non-null object, empty for null or empty input. An entry that put
        // rejects is printed and skipped, and the remaining entries are kept.
        JSONObject json = new JSONObject();
        if (args != null && args.size() > 0) {
            for (Map.Entry<String, String> el : args.entrySet()) {
                if (el == null) {
                    continue;
                }
                try {
                    json.put(el.getKey(), el.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return json;
    }

    @Override
    protected void reportInMainProcess(String eventID, String labelName, Map<String, String> args) {

        // labelName is not used, and only the arguments map travels with the event id.
        AppLogNewUtils.onEventV3(eventID, toJson(args));
    }

    @Override
    protected void reportWithRevenueInMainProcess(String eventId, String labelName, String transactionID, double value, Map<String, String> args) {

        // Only Purchase, in any case, is recorded. value and args are not sent, and the
        // transaction id is the only per-call field.
        if ("Purchase".equalsIgnoreCase(eventId)) {
            EventUtils.setPurchase("inapp", "inapp", "inapp", 1, "inapp", transactionID, true, 1);
        }
    }

    @Override
    public void reportLoginInMainProcess(User user) {
        // The user argument is not used, and each login is reported as successful.
        EventUtils.setLogin("android", true);
    }

    @Override
    public void reportRegisterInMainProcess(User user) {
        EventUtils.setRegister("android", true);
    }
}
