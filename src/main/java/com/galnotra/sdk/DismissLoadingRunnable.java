package com.galnotra.sdk;

import com.galnotra.sdk.special.uiless.domestic.UILessDomesticSwitchActivity;

/**
 * 关闭加载框
 */
public class DismissLoadingRunnable implements Runnable {
    final UILessDomesticSwitchActivity activity;

    public DismissLoadingRunnable(UILessDomesticSwitchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.captureScale();
    }
}
