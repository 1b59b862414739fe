package com.galnotra.sdk.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import com.galnotra.sdk.Observer;
import com.galnotra.sdk.SdkCore;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * SDK所有界面的基类：登记到ActivityStack，应用SDK的屏幕方向与语言，
 * 并为标注了@NotifyLifeCycle的界面分发生命周期事件(100)。
 */
public class BaseActivity extends Activity {
    private static final int EVENT_LIFE_CYCLE = 100;

    private static final int STAGE_CREATE = 0;
    private static final int STAGE_START = 1;
    private static final int STAGE_RESUME = 2;
    private static final int STAGE_PAUSE = 3;
    private static final int STAGE_STOP = 4;
    private static final int STAGE_DESTROY = 5;
    private static final int STAGE_NEW_INTENT = 6;
    private static final int STAGE_ACTIVITY_RESULT = 7;
    private static final int STAGE_PERMISSIONS_RESULT = 8;

    private static volatile int sOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    private static volatile Locale sLocale;

    private int extraFlags;
    private final List<Observer> listeners = new ArrayList<>();

    public static void resetActivityStack() {
        SdkCore.getInstance().getSessionCenter().finishAllExceptRoot();
    }

    public static void setOrientation(int orientation) {
        sOrientation = orientation;
    }

    public static void setLocale(Locale locale) {
        sLocale = locale;
    }

    /**
     * Listens to the SDK's events while this screen lives (TYPE: the observer's thread mode, Observer.TYPE_*).
     */
    public void registerListenerForCode(Observer listener, int type) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
            SdkCore.getInstance().addListener(listener, type);
        }
    }

    public void unregisterListener(Observer listener) {
        if (listener != null) {
            listeners.remove(listener);
            SdkCore.getInstance().removeListener(listener);
        }
    }

    public void setExtraFlags(int flags) {
        this.extraFlags = flags;
    }

    public int getExtraFlags() {
        return extraFlags;
    }

    /**
     * 在super.onCreate之前调用：透明界面
     */
    protected void setTransparentContent(boolean transparent) {
        if (transparent) {
            setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (sLocale != null) {
            Configuration config = getResources().getConfiguration();
            config.locale = sLocale;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
        super.onCreate(savedInstanceState);
        if (sOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            setRequestedOrientation(sOrientation);
        }
        SdkCore.getInstance().getSessionCenter().push(this);
        notifyLifeCycle(STAGE_CREATE, savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        notifyLifeCycle(STAGE_START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        notifyLifeCycle(STAGE_RESUME);
    }

    @Override
    protected void onPause() {
        super.onPause();
        notifyLifeCycle(STAGE_PAUSE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        notifyLifeCycle(STAGE_STOP);
    }

    @Override
    protected void onDestroy() {
        for (Observer listener : new ArrayList<>(listeners)) {
            SdkCore.getInstance().removeListener(listener);
        }
        listeners.clear();
        super.onDestroy();
        SdkCore.getInstance().getSessionCenter().remove(this);
        notifyLifeCycle(STAGE_DESTROY);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        notifyLifeCycle(STAGE_NEW_INTENT, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        notifyLifeCycle(STAGE_ACTIVITY_RESULT, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        notifyLifeCycle(STAGE_PERMISSIONS_RESULT, requestCode, permissions, grantResults);
    }

    private void notifyLifeCycle(int stage, Object... extra) {
        if (getClass().isAnnotationPresent(NotifyLifeCycle.class)) {
            SdkCore.getInstance().dispatchEvent(EVENT_LIFE_CYCLE, getClass().getName(), stage, extra);
        }
    }
}
