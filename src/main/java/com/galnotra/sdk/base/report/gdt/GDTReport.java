/*
 * Forwards SDK analytics events to the GDT wrapper. init reads the app id and secret from the app
 * config, starts the wrapper and logs a START_APP action, and does nothing when the application is
 * not available. report sends an event with its arguments as JSON.
 */
package com.galnotra.sdk.base.report.gdt;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.galnotra.sdk.BaseReporter;
import com.galnotra.sdk.GDTSdkWrapper;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.common.util.AppUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * 广点通数据上报
 */

public class GDTReport extends BaseReporter {
    @Override
    protected void initInMainProcess() {

    }

    @Override
    protected void init() {
        Application app = LilithSDK.getInstance().getApplication();
        if (app != null) {
            GDTSdkWrapper.init(app, AppUtils.getConfigValue(app, "lilith_sdk_gdt_app_id", String.class, null), AppUtils.getConfigValue(app, "lilith_sdk_gdt_app_secret", String.class, null));
            GDTSdkWrapper.logAction("START_APP");
        }
    }

    @Override
    public void report(String eventID, String labelName, Map<String, String> args) {
        if (TextUtils.isEmpty(eventID)) {
            return;
        }
        // A null map and an empty map both give an empty JSON object, which is only logged, so
        // events without arguments are never sent.
        JSONObject mParams = args == null ? new JSONObject() : new JSONObject(args);
        if (mParams.length() > 0) {
            GDTSdkWrapper.logActionWithParams(eventID, mParams);
        } else {
            Log.i("GDTReport", "report param is null");
        }
    }
}
