package com.galnotra.sdk;

import android.app.Activity;

/**
 * 无界面SDK的游戏入口
 */
public interface UILessSdkApi {
    void startLogin(Activity activity);

    void switchOrLinkAccount(Activity activity);

    void startIdCertification(Activity activity);

    void startPay(Activity activity, int value, String name, String desc, String ob);

    void startPay(Activity activity, int value, String name, String desc, String ob, String currency);
}
