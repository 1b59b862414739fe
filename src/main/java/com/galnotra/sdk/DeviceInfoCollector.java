/*
 * Starts a background thread that adds device and app details to the given map, then runs the
 * given callback.
 */
package com.galnotra.sdk;

import android.content.Context;

import java.util.Map;

public class DeviceInfoCollector {

    public static final void collectDeviceInfo(Map<String, String> params,  Context context,
                                               Runnable runnable) {
        DeviceInfoThread deviceInfoThread = new DeviceInfoThread(params, context, runnable);
        deviceInfoThread.start();
    }
}
