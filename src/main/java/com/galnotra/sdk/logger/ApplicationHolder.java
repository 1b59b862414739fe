/*
 * Single process-wide Holder for the Application, created lazily in getInstance with
 * double-checked locking; the volatile field makes sure other threads see a fully built instance.
 */
package com.galnotra.sdk.logger;

import android.app.Application;

/**
 * Application持有器
 */

public class ApplicationHolder extends Holder<Application> {

    private static volatile ApplicationHolder sInstance = null;

    public static ApplicationHolder getInstance() {
        if (sInstance == null) {
            synchronized (ApplicationHolder.class) {
                if (sInstance == null) {
                    sInstance = new ApplicationHolder();
                }
            }
        }
        return sInstance;
    }

    private ApplicationHolder() {}
}
