/*
 * Shows a toast for a payment result code on the strategy's activity. It does nothing when there
 * is no activity or when the result is silent.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.widget.Toast;

import com.galnotra.sdk.base.strategy.pay.wechat.WechatPayStrategy;

public class WechatPayResultRunnable implements Runnable {

    final WechatPayStrategy strategy;
    final boolean silent;
    final int errorCode;

    public WechatPayResultRunnable(WechatPayStrategy strategy, boolean silent, int errorCode) {
        this.strategy = strategy;
        this.silent = silent;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        Activity activity = strategy.getActivity();
        if (activity != null && !silent) {
            String payName = activity.getString(R.string.lilith_sdk_domestic_wechat_pay_name);
            // Codes -42, -41 and -1 share one message followed by a second string colored blue.
            // Code -40 shows nothing. Code -45 formats a message with the payment name in both
            // placeholders. Any other code is handed to InputValidator.showErrorToast with no
            // extra text.
            switch (errorCode) {
                case -42:
                case -41:
                case -1:
                    SpannableBuilder span = new SpannableBuilder();
                    span.append(activity.getString(R.string.lilith_sdk_domestic_err_third_party_pay));
                    ForegroundColorSpan fcs = new ForegroundColorSpan(activity.getResources().getColor(R.color.lilith_sdk_font_content_blue));
                    // SPAN_EXCLUSIVE_EXCLUSIVE keeps the color limited to the appended string, so
                    // text added at either edge later is not colored.
                    span.appendSpan(activity.getString(R.string.lilith_sdk_domestic_config_phone_num), fcs, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ToastHelper.makeText(activity, span, Toast.LENGTH_SHORT).show();
                    break;
                case -40:
                    break;
                case -45:
                    ToastHelper.makeText(activity, activity.getString(R.string.lilith_sdk_domestic_err_third_party_pay_not_installed, payName, payName), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    InputValidator.showErrorToast(activity, errorCode, null);
                    break;
            }
        }
    }

}
