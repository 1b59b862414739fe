/*
 * Logs SDK events to Firebase Analytics from the main process. initInMainProcess obtains the
 * analytics instance and caches the activation token and device IDs. reportInMainProcess and
 * reportWithRevenueInMainProcess build a Bundle from the event name and the non-empty parameters
 * and log it under the event name. The plain report and reportWithRevenue overrides leave Firebase
 * untouched. The InMainProcess methods need initInMainProcess to have run with an application
 * available, since mAnalytics is set only there.
 */
package com.galnotra.sdk.base.report.firebase;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.ManagerCenter;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.SdkCore;
import com.galnotra.sdk.UserSessionManager;
import com.galnotra.sdk.BaseReporter;

import java.util.Map;

public class FirebaseReporter extends BaseReporter {
    private FirebaseAnalytics mAnalytics;

    private String macAddress;
    private String androidId;
    private String activationValue;

    @Override
    protected void init() {
    }

    @SuppressLint("MissingPermission")
    @Override
    protected void initInMainProcess() {
        Application application = LilithSDK.getInstance().getApplication();
        if (application != null) {
            // Obtain the FirebaseAnalytics instance.
            mAnalytics = FirebaseAnalytics.getInstance(application.getApplicationContext());
            // 激活事件值
            activationValue = AppUtils.getConfigValue(SdkCore.getInstance().getContext(), "lilith_sdk_report_adjust_activation", null);
            // The cached device IDs are attached only on the revenue path, through
            // addDeviceParameters.
            androidId = DeviceUtils.getAndroidId(application);
            macAddress = DeviceUtils.getMacAddress(application);
        }
    }

    @Override
    public void reportInMainProcess(String eventName, String eventToken, Map<String, String> params) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        Bundle bundle = new Bundle();
        // The event name is also stored as new_event_name, the same key the Adjust reporter uses
        // for its callback parameter.
        bundle.putString("new_event_name", eventName);
        if (params != null && !params.isEmpty()) {
            for (String key : params.keySet()) {
                String value = params.get(key);
                // Empty keys or values are left out, so a parameter with an empty value never
                // reaches Firebase.
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    bundle.putString(key, value);
                }
            }
        }
        mAnalytics.logEvent(eventName, bundle);
    }

    @Override
    public void reportWithRevenueInMainProcess(String eventName, String eventToken, String currency, double revenue, Map<String, String> params) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("new_event_name", eventName);
        if (params != null && !params.isEmpty()) {
            for (String key : params.keySet()) {
                String value = params.get(key);
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    bundle.putString(key, value);
                }
            }
        }
        // currency and revenue are added after the caller's parameters, so they replace any
        // same-named entries from the map. The device IDs then do the same for android_id and
        // mac_address.
        bundle.putString("currency", currency);
        bundle.putDouble("revenue", revenue);
        addDeviceParameters(bundle);
        mAnalytics.logEvent(eventName, bundle);
    }

    @Override
    public void report(String eventName, String eventToken, Map<String, String> params) {

    }

    @Override
    public void reportWithRevenue(String eventName, String eventToken, String currency, double revenue, Map<String, String> params) {

    }

    private void addDeviceParameters(Bundle bundle) {
        if (bundle != null) {
            bundle.putString("android_id", androidId);
            bundle.putString("mac_address", macAddress);
        }
    }

    @Override
    public void reportRegister() {
        // As in the Adjust reporter, registration is reported only when
        // lilith_sdk_report_adjust_activation is configured. It passes the activation token and
        // the current user's app uid to the three-argument report overload.
        if (activationValue != null) {
            // manager 0 is the user session manager
            UserSessionManager sessionManager = (UserSessionManager) SdkCore.getInstance().getManager(ManagerCenter.TYPE_CORE);
            User user = sessionManager.getUser();
            report("NewReg", activationValue, String.valueOf(user.getAppUid()));
        }
    }
}
