/*
 * Sends a payment request through PayManager, notifies and releases the shared PayState callback,
 * then decides where the user goes next. A missing response, or no usable WapPay URL in the
 * response's form "onload" actions, finishes the activity with the redirect URI plus
 * resultCode=202. Otherwise AuthActivity is started with that URL and the redirect URI. The URL
 * passes through the static PayState.resultUrl, which other code can read.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alipay.sdk.auth.AuthActivity;

final class AuthRedirectTask implements Runnable {
    final PayManager payManager;
    final Activity activity;
    final PayParams params;
    final WebConfig webConfig;

    AuthRedirectTask(PayManager payManager, Activity activity, PayParams params, WebConfig webConfig) {
        this.payManager = payManager;
        this.activity = activity;
        this.params = params;
        this.webConfig = webConfig;
    }

    @Override
    public final void run() {
        try {
            PayResponse response = null;
            try {
                // A PayException is swallowed here, so response stays null and the 202 branch
                // below runs.
                response = payManager.request(activity, params, false);
            } catch (PayException e) {
                ;
            }
            // The callback is signalled before any branch, so the waiting side hears back even
            // when the task returns early.
            if (PayState.callback != null) {
                PayState.callback.onDone();
                PayState.releaseCallback();
            }
            // No response: report result code 202 to the redirect uri
            if (response == null) {
                PayState.resultUrl = webConfig.getRedirectUri() + "?resultCode=202";
                PayState.finishWithResult(activity, PayState.resultUrl);
                return;
            }
            // Reads the "onload" entry of the response's "form" object and parses it into actions;
            // only the first WapPay action counts, and only the first piece of its value as split
            // by ParamSplitter.
            PayAction[] actions = PayAction.parse(ActionReader.read(response.body.optJSONObject("form"), "onload"));
            for (PayAction action : actions) {
                if (action == PayAction.WapPay) {
                    PayState.resultUrl = ParamSplitter.split(action.getValue())[0];
                    break;
                }
            }
            // Takes the same 202 exit when resultUrl is still null or empty after the scan.
            if (TextUtils.isEmpty(PayState.resultUrl)) {
                PayState.resultUrl = webConfig.getRedirectUri() + "?resultCode=202";
                PayState.finishWithResult(activity, PayState.resultUrl);
                return;
            }
            // AuthActivity gets the WapPay URL as the "params" extra and the redirect URI as
            // "redirectUri".
            Intent intent = new Intent(activity, AuthActivity.class);
            intent.putExtra("params", PayState.resultUrl);
            intent.putExtra("redirectUri", webConfig.getRedirectUri());
            activity.startActivity(intent);
        } catch (Exception e) {
            ;
        } finally {
            if (PayState.callback != null) {
                PayState.callback.onDone();
            }

        }

    }
}
