/*
 * Partial implementation of LilithSDKInterface that a platform SDK extends. setCaller stores the
 * AbstractLilithSDK, which getRemoteService and the package checks read back later. The Activity
 * lifecycle report hooks become no-ops so hosts can call them from every callback, phone
 * association opens PhoneAssociateActivity, and the two install checks look up fixed package
 * names.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.galnotra.sdk.base.activity.PhoneAssociateActivity;
import com.galnotra.sdk.common.util.AppUtils;

/**
 * 需要覆写对应方法实现
 */
public abstract class LilithSDKProxy extends LilithSDKInterface implements AbstractLilithSDK.EarningAlertListener, AbstractLilithSDK.ProxyCaller {

    private AbstractLilithSDK caller;

    @Override
    public void setCaller(AbstractLilithSDK caller) {
        this.caller = caller;
    }

    /**
     * Returns null until setCaller has been called.
     */
    protected AbstractLilithSDK getCaller() {
        return caller;
    }

    public RemoteService getRemoteService(){
        AbstractLilithSDK caller = getCaller();
        // Returns null instead of throwing when no caller is set yet.
        return caller == null ? null : caller.getRemoteService();
    }

    /**
     * 自动上报相关
     */
    @Override
    public void reportOnCreate(Activity activity) {
        //Does nothing by default.
    }

    @Override
    public void reportStart(Activity activity) {
        //Does nothing by default.
    }
    @Override
    public void reportStop(Activity activity) {
        //Does nothing by default.
    }
    @Override
    public void reportResume(Activity activity) {
        //Does nothing by default.
    }
    @Override
    public void reportPause(Activity activity) {
        //Does nothing by default.
    }
    @Override
    public void reportOnNewIntent(Activity activity, Intent intent) {
        //Does nothing by default.
    }
    @Override
    public void reportKeyUpEvent(Activity activity, int keyCode, KeyEvent event) {
        //Does nothing by default.
    }

    /**
     * 手机关联
     */
    @Override
    public void startAssociatePhone(Activity activity){
        // A null activity is ignored, so nothing starts and nothing throws.
        if(activity != null) {
            activity.startActivity(new Intent(activity, PhoneAssociateActivity.class));
        }
    }
    @Override
    public boolean isWechatInstalled() {
        // Dereferences getCaller() directly, so setCaller must run first or this throws
        // NullPointerException.
        return AppUtils.isPackageInstalled(getCaller().getApplication(), "com.tencent.mm");
    }
    @Override
    public boolean isQQInstalled() {
        // Same setCaller precondition as isWechatInstalled.
        return AppUtils.isPackageInstalled(getCaller().getApplication(), "com.tencent.mobileqq");
    }
}
