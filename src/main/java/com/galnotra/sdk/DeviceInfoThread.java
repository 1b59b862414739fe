/*
 * Fills a caller-supplied map with device and app details on its own thread, then runs the
 * callback on that same thread. Values that need a context (channel, Android ID, ad ID, app and
 * SDK versions, OS type) are added only when a context is present. OS version, model and ABI need
 * no context. Each value is put only when non-empty, so blanks never replace existing keys.
 */
package com.galnotra.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;

import java.util.Map;

/**
 * 放到线程中去做收集设备信息的操作
 */
final class DeviceInfoThread extends Thread {
    final Map params;
    final Context context;
    final Runnable callback;

    /**
     * Keeps the caller's map by reference, so the caller sees the keys that run() adds.
     */
    DeviceInfoThread(Map map, Context context,
                     Runnable runnable) {
        this.params = map;
        this.context = context;
        this.callback = runnable;
    }

    @Override
    public void run() {
        // With a null map nothing is collected, but the callback below still runs.
        if (params != null) {
            String channel;
            String androidID;
            String googleAdId;
            String appVersion;
            String sdkVersion;
            if (context != null) {
                channel = AppUtils.getChannelID(context);
                androidID = DeviceUtils.getAndroidId(context);
                googleAdId = DeviceUtils.getGoogleAdId(context);
                appVersion = AppUtils.getVersionName(context);
                sdkVersion = AppUtils.getSDKVersionName(context);
                if (!TextUtils.isEmpty(channel)) {
                    params.put("channel_id", channel);
                }
                if (!TextUtils.isEmpty(androidID)) {
                    params.put("android_id", androidID);
                }
                if (!TextUtils.isEmpty(googleAdId)) {
                    params.put("google_aid", googleAdId);
                }
                // The only entry put without an emptiness check, and only when a context was
                // given.
                params.put("os_type", "android");
                if (!TextUtils.isEmpty(appVersion)) {
                    params.put("app_version", appVersion);
                }
                if (!TextUtils.isEmpty(sdkVersion)) {
                    params.put("sdk_version", sdkVersion);
                }
            }
            String osVersion = DeviceUtils.getOSVersion();
            String deviceModel = DeviceUtils.getDeviceModel();
            if (!TextUtils.isEmpty(osVersion)) {
                params.put("os_version", osVersion);
            }
            if (!TextUtils.isEmpty(deviceModel)) {
                params.put("device_model", deviceModel);
            }
            String arch = DeviceUtils.retrieveDeviceAbi();
            if (!TextUtils.isEmpty(arch)) {
                params.put("device_abi", arch);
            }
        }
        // Runs after all puts, on this background thread rather than on the caller's thread.
        if (callback != null) {
            callback.run();
        }
    }
}
