/*
 * Sends SDK events to Adjust. init builds the Adjust configuration from app config values,
 * optionally sets the app secret and starts the tracker. It also caches the device IDs and
 * activation token that later reports read. report and reportWithRevenue turn each call into an
 * Adjust event keyed by its event token, carrying the event name, the non-empty parameters and the
 * cached device IDs as callback parameters. reportResume and reportPause forward lifecycle changes
 * to Adjust.
 */
package com.galnotra.sdk.base.report.adjust;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.ManagerCenter;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.SdkCore;
import com.galnotra.sdk.UserSessionManager;
import com.galnotra.sdk.BaseReporter;

import java.util.Map;

public class AdjustReporter extends BaseReporter {
    private String macAddress;
    private String androidId;
    private String activationValue;

    @Override
    protected void init() {
        Application application = LilithSDK.getInstance().getApplication();
        // Without an application nothing is configured, and the cached token and device ID fields
        // stay null.
        if (application != null) {
            String adjustAppToken = AppUtils.getConfigValue(application, "lilith_sdk_adjust_app_token", String.class, null);
            // 创建配置对象
            AdjustConfig config = new AdjustConfig(application, adjustAppToken, AdjustConfig.ENVIRONMENT_PRODUCTION);
            config.setLogLevel(LogLevel.ERROR);
            String appSecrets = AppUtils.getConfigValue(application, "lilith_sdk_adjust_app_secrets", String.class, null);
            if (!TextUtils.isEmpty(appSecrets)) {
                // The secret is applied only when the comma-separated value has at least five
                // parts, and parts after the fifth are ignored. If any of the first five isn't a
                // long, the exception is printed and the config goes on without a secret.
                String[] secretArray = appSecrets.split(",");
                if (secretArray != null && secretArray.length >= 5) {
                    try {
                        config.setAppSecret(Long.parseLong(secretArray[0]), Long.parseLong(secretArray[1]),
                                Long.parseLong(secretArray[2]), Long.parseLong(secretArray[3]), Long.parseLong(secretArray[4]));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            // 激活事件值
            activationValue = AppUtils.getConfigValue(SdkCore.getInstance().getContext(), "lilith_sdk_report_adjust_activation", null);
            // 设置配置对象
            Adjust.onCreate(config);
            // These IDs are read once here and reused for every tracked event through
            // addDeviceParameters.
            androidId = DeviceUtils.getAndroidId(application);
            macAddress = DeviceUtils.getMacAddress(application);
        }
    }

    @Override
    protected void initInMainProcess() {

    }

    @Override
    public void report(String eventName, String eventToken, Map<String, String> params) {
        // Both values are required. The token selects the Adjust event, while the name travels
        // only as the new_event_name callback parameter.
        if (TextUtils.isEmpty(eventName) || TextUtils.isEmpty(eventToken)) {
            return;
        }
        AdjustEvent event = new AdjustEvent(eventToken);
        event.addCallbackParameter("new_event_name", eventName);
        if (params != null && !params.isEmpty()) {
            for (String key : params.keySet()) {
                String value = params.get(key);
                // Entries with an empty key or value are dropped rather than sent.
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    event.addCallbackParameter(key, value);
                }
            }
        }
        addDeviceParameters(event);
        Adjust.trackEvent(event);
    }

    @Override
    public void reportWithRevenue(String eventName, String eventToken, String currency, double revenue, Map<String, String> params) {
        if (TextUtils.isEmpty(eventName) || TextUtils.isEmpty(eventToken)) {
            return;
        }
        AdjustEvent event = new AdjustEvent(eventToken);
        event.addCallbackParameter("new_event_name", eventName);
        if (params != null && !params.isEmpty()) {
            for (String key : params.keySet()) {
                String value = params.get(key);
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    event.addCallbackParameter(key, value);
                }
            }
        }
        // Revenue is set with the caller's currency code before the device IDs are appended and
        // the event is sent.
        event.setRevenue(revenue, currency);
        addDeviceParameters(event);
        Adjust.trackEvent(event);
    }

    @Override
    public void reportResume(Bundle bundle) {
        Adjust.onResume();
    }

    @Override
    public void reportPause(Bundle bundle) {
        Adjust.onPause();
    }

    private void addDeviceParameters(AdjustEvent event) {
        if (event != null) {
            event.addCallbackParameter("android_id", androidId);
            event.addCallbackParameter("mac_address", macAddress);
        }
    }

    @Override
    public void reportRegister() {
        // Registration is sent only when an activation token is configured. The current user's app
        // uid is passed as the third argument of the three-argument report overload.
        if (activationValue != null) {
            // manager 0 is the user session manager
            UserSessionManager sessionManager = (UserSessionManager) SdkCore.getInstance().getManager(ManagerCenter.TYPE_CORE);
            User user = sessionManager.getUser();
            report("NewReg", activationValue, String.valueOf(user.getAppUid()));
        }
    }
}
