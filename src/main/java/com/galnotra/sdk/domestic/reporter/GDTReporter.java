/*
 * Forwards SDK analytics to GDTTracker, always passing the SdkCore context. init sets up the
 * tracker with the "ANDROID" tag and records activation. Purchases and registrations become
 * tracker events, and resume and pause map to session start and end. Plain report calls and
 * initInMainProcess do nothing.
 */
package com.galnotra.sdk.domestic.reporter;

import android.os.Bundle;

import com.galnotra.sdk.BaseReporter;
import com.galnotra.sdk.SdkCore;
import com.qq.track.GDTTracker;

import java.util.Map;

public class GDTReporter extends BaseReporter {

    public GDTReporter() {
    }

    @Override
    protected void init() {
        GDTTracker.init(SdkCore.getInstance().getContext(), "ANDROID");
        GDTTracker.activateApp(SdkCore.getInstance().getContext());
    }

    @Override
    protected void initInMainProcess() {
    }

    @Override
    public void report(String eventName, String description, Map<String, String> params) {
    }

    @Override
    public void reportWithRevenue(String eventName, String description, String orderOrCha, double revenue,
                                  Map<String, String> params) {
        // Only "Purchase" is sent. Revenue is multiplied by 100 and truncated to int, so 0.125
        // becomes 12.5 and then 12.
        if ("Purchase".equals(eventName)) {
            GDTTracker.logEvent(SdkCore.getInstance().getContext(), "MOBILEAPP_COST", (int)(revenue * 100));
        }
    }

    @Override
    public void reportRegister() {
        GDTTracker.logEvent(SdkCore.getInstance().getContext(), "MOBILEAPP_REGISTER");
    }

    @Override
    protected void reportResume(Bundle bundle) {
        GDTTracker.onSessionStart(SdkCore.getInstance().getContext());
    }

    @Override
    protected void reportPause(Bundle bundle) {
        GDTTracker.onSessionEnd(SdkCore.getInstance().getContext());
    }
}
