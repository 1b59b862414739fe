package com.galnotra.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galnotra.sdk.base.model.User;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 数据上报基类
 * <p>
 * Each enabled reporter exists twice: once in the game's process (LilithSDK's ReporterManager, which calls the
 * *InMainProcess methods) and once in the SDK's process (SdkCore's ReporterManager, which calls the others).
 * The labels of an event reach the Map hooks as event_value1..N, in their order.
 */
public abstract class BaseReporter implements LifeCycle {
    private ReporterManager owner;

    /**
     * 在SDK进程中初始化
     */
    protected abstract void init();

    /**
     * 在游戏进程中初始化
     */
    protected abstract void initInMainProcess();

    @Override
    public void onCreate() {
        // the SDK's side (process :lilith_sdk) creates its reporters in SdkCore's ReporterManager
        SdkCore core = SdkCore.getInstance();
        if (core.state != SdkCore.STATE_NONE && core.getReporterCenter().createdCache.containsValue(this)) {
            init();
        } else {
            initInMainProcess();
        }
    }

    @Override
    public void onDestroy() {
    }

    public void setOwner(ReporterManager owner) {
        this.owner = owner;
    }

    public void onActivityCreated(Activity activity) {
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    private static Map<String, String> toParams(String... labels) {
        Map<String, String> params = new LinkedHashMap<>();
        if (labels != null) {
            for (int i = 0; i < labels.length; i++) {
                params.put("event_value" + (i + 1), labels[i]);
            }
        }
        return params;
    }

    public void report(String eventName, String param, String... labels) {
        report(eventName, param, toParams(labels));
    }

    public void reportWithRevenue(String eventName, String param, String currency, double revenue, String... labels) {
        reportWithRevenue(eventName, param, currency, revenue, toParams(labels));
    }

    public void reportInMainProcess(String eventName, String param, String... labels) {
        reportInMainProcess(eventName, param, toParams(labels));
    }

    public void reportWithRevenueInMainProcess(String eventName, String param, String currency, double revenue, String... labels) {
        reportWithRevenueInMainProcess(eventName, param, currency, revenue, toParams(labels));
    }

    protected void report(String eventName, String param, Map<String, String> params) {
    }

    protected void reportWithRevenue(String eventName, String param, String currency, double revenue, Map<String, String> params) {
    }

    protected void reportInMainProcess(String eventName, String param, Map<String, String> params) {
    }

    protected void reportWithRevenueInMainProcess(String eventName, String param, String currency, double revenue, Map<String, String> params) {
    }

    public void doOnResume(Bundle bundle) {
        reportResume(bundle);
    }

    public void doOnPause(Bundle bundle) {
        reportPause(bundle);
    }

    public void doOnResumeInMainProcess(Activity activity) {
        onResume(activity);
    }

    public void doOnPauseInMainProcess(Activity activity) {
        onPause(activity);
    }

    protected void reportResume(Bundle bundle) {
    }

    protected void reportPause(Bundle bundle) {
    }

    protected void onResume(Activity activity) {
    }

    protected void onPause(Activity activity) {
    }

    public void reportRegister() {
    }

    public void reportLogin() {
    }

    public void reportRegisterInMainProcess(User user) {
    }

    public void reportLoginInMainProcess(User user) {
    }
}
