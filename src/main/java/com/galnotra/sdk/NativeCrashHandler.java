/*
 * Empty lifecycle hooks; creating or destroying this does nothing.
 */
package com.galnotra.sdk;

public class NativeCrashHandler implements LifeCycle {

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {

    }
}
