/*
 * Acts as the UI-less domestic SDK entry point: it installs its own JNI bridge and turns each
 * login, account, identification and payment call into an activity started from the caller's
 * activity. If the activity is null, every launch method returns without doing anything. Results
 * are produced later by the activities it starts.
 */
package com.galnotra.sdk.special.uiless.domestic;

import android.app.Activity;
import android.content.Intent;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.UILessSdkApi;
import com.galnotra.sdk.base.jni.JniBridge;
import com.galnotra.sdk.domestic.activity.DomesticIdentifyActivity;
import com.galnotra.sdk.special.uiless.domestic.jni.UILessDomesticJniBridge;

public class LilithUILessDomestic extends LilithSDK implements UILessSdkApi {
    @Override
    public void initJniBridge() {
        // Replaces the shared JniBridge instance, so later JniBridge calls go through
        // UILessDomesticJniBridge.
        JniBridge.setInstance(new UILessDomesticJniBridge());
    }

    @Override
    public void startLogin(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, UILessDomesticAutoLoginActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    public void switchOrLinkAccount(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, UILessDomesticAccountActionActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    public void startIdCertification(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, DomesticIdentifyActivity.class);
            activity.startActivity(intent);
        }
    }

    @Override
    public void startPay(Activity activity, int value, String name, String desc, String ob) {
        // Sets the currency to "CNY" and delegates to the six-argument form.
        startPay(activity, value, name, desc, ob, "CNY");
    }

    @Override
    public void startPay(Activity activity, int value, String name, String desc, String ob, String currency) {
        if (activity != null) {
            Intent intent = new Intent(activity, UILessDomesticPrePayActivity.class);
            // The pre-pay activity reads these extras. The caller's ob string travels under the
            // key "context".
            intent.putExtra("pay_value", value);
            intent.putExtra("pay_name", name);
            intent.putExtra("pay_desc", desc);
            intent.putExtra("pay_currency", currency);
            intent.putExtra("context", ob);
            activity.startActivity(intent);
        }
    }
}
