/*
 * Tracks one version check through four states and delivers its result to a single callback.
 * addCallback replays a stored success or failure, starts a check when idle, or waits while one is
 * running. VersionCheckTask runs on the HTTP handler and calls markChecking, and its response
 * handler calls notifySuccess or notifyFailure, which store the outcome and invoke the callback.
 * Only the latest callback is kept, and weakly, so a listener with no other reference is dropped
 * and misses the result.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.common.util.LogUtils;

import java.lang.ref.WeakReference;

public class VersionCheckManager extends BaseManager {
    private static final String TAG = "VersionCheckManager";
    
    public static final int STATE_IDLE = 0;
    public static final int STATE_CHECKING = 1;
    public static final int STATE_SUCCESS = 2;
    public static final int STATE_FAILED = 3;

    /**
     * volatile so a state written on the HTTP thread is visible to other threads; writes happen
     * inside synchronized methods.
     */
    private volatile int state;

    private VersionInfo versionInfo;
    
    private int errorCode;
    private String errorMessage;
    
    /**
     * Holds at most one callback: each addCallback replaces the previous one, and the reference is
     * cleared after a notify delivers a result.
     */
    private WeakReference<VersionCheckCallback> callbackRef;

    public static class VersionInfo {
        boolean upgrade;
        boolean notify;
        String msg;
        String url;
        boolean codeNecessary;
        String codeUrl;

        public boolean isUpgrade() {
            return upgrade;
        }

        public boolean isNotify() {
            return notify;
        }

        public boolean isCodeNecessary() {
            return codeNecessary;
        }

        public String getMsg() {
            return msg;
        }

        public String getUrl() {
            return url;
        }

        public String getCodeUrl() {
            return codeUrl;
        }
    }
    
    public interface VersionCheckCallback {
        void onSuccess(VersionInfo info);
        
        void onFailed(int errorCode, String errorMessage);
    }
    
    @Override
    public void onCreate() {
        reset();
    }

    @Override
    public void onDestroy() {
        // do nothing.
    }
    
    /**
     * Example: a callback added in STATE_SUCCESS gets onSuccess at once with the stored info.
     * Added in STATE_IDLE, it starts checkVersion and is called later from notifySuccess or
     * notifyFailure. Callbacks run while this object's lock is held.
     */
    public synchronized void addCallback(VersionCheckCallback callback) {
        if (callback != null) {
            this.callbackRef = new WeakReference<VersionCheckCallback>(callback);
            switch (state) {
            case STATE_SUCCESS:
                callback.onSuccess(versionInfo);
                break;
            case STATE_FAILED:
                LogUtils.re(TAG, "version check failed, errcode = " + errorCode);
                callback.onFailed(errorCode, errorMessage);
                break;
            case STATE_IDLE:
                checkVersion();
                break;
            case STATE_CHECKING:
                break;
            default:
                break;
            }
        }
    }

    private VersionCheckCallback getCallback() {
        return callbackRef != null ? callbackRef.get() : null;
    }

    private void setState(int state) {
        this.state = state;
    }
    
    private synchronized void reset() {
        setState(STATE_IDLE);
        versionInfo = null;
        errorCode = 0;
        errorMessage = null;
    }

    final synchronized void markChecking() {
        setState(STATE_CHECKING);
        versionInfo = null;
        errorCode = 0;
        errorMessage = null;
    }

    
    /**
     * Runs on the thread that delivers the HTTP response. The result is stored before the callback
     * is looked up, so a later addCallback can replay it even when no callback is registered now.
     */
    synchronized void notifySuccess(VersionInfo info) {
        setState(STATE_SUCCESS);
        this.versionInfo = info;
        VersionCheckCallback callback = getCallback();
        if (callback != null) {
            callback.onSuccess(info);
            // Clearing ensures a callback is called by the notify methods at most once.
            callbackRef.clear();
        }
    }
    
    synchronized void notifyFailure(int errorCode, String errorMessage) {
        setState(STATE_FAILED);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        VersionCheckCallback callback = getCallback();
        if (callback != null) {
            callback.onFailed(errorCode, errorMessage);
            callbackRef.clear();
        }
    }
    
    
    /**
     * Only posts the task; the state stays idle until the task calls markChecking on the HTTP
     * handler's thread.
     */
    public void checkVersion() {
        SdkCore.getInstance().getThreadManager().getHttpHandler()
                .post(new VersionCheckTask(this));
    }
}
