/*
 * Turns a finished AliPayStrategy payment result into a message for the user. run() reads the
 * strategy's current activity and, for a failed result, picks a toast by error code. A successful
 * result or a missing activity shows nothing. It is a Runnable, so the caller chooses the thread
 * by where it posts it.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.Toast;

import com.galnotra.sdk.base.strategy.pay.ali.AliPayStrategy;

public class AliPayErrorDisplay implements Runnable {

    final AliPayStrategy strategy;
    final boolean success;
    final int errorCode;

    public AliPayErrorDisplay(AliPayStrategy strategy, boolean success, int errorCode) {
        this.strategy = strategy;
        this.success = success;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        // The activity may be null once the host screen is gone, and then nothing is shown.
        Activity activity = strategy.getActivity();
        if (activity != null && !success) {
            String name = activity.getString(R.string.lilith_sdk_ali_name);
            switch (errorCode) {
                // -40 is the code AliPayThread reports for RESULT_CANCELLED, so a user cancel
                // stays silent.
                case -40:
                    break;
                case -45:
                    // The string resource takes the payment name twice as its format arguments.
                    ToastHelper.makeText(activity,
                            activity.getString(R.string.lilith_sdk_domestic_err_third_party_pay_not_installed,
                                    name, name),
                            Toast.LENGTH_SHORT).show();
                    break;
                // -1, -41 and -42 share one message: a generic text followed by a contact number
                // drawn with a blue span.
                case -1:
                case -41:
                case -42: {
                    SpannableBuilder sb = new SpannableBuilder();
                    sb.append(activity.getString(R.string.lilith_sdk_domestic_err_third_party_pay));
                    sb.appendSpan(activity.getString(R.string.lilith_sdk_domestic_config_phone_num),
                            new ForegroundColorSpan(activity.getResources()
                                    .getColor(R.color.lilith_sdk_font_content_blue)),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ToastHelper.makeText(activity, sb, Toast.LENGTH_SHORT).show();
                    break;
                }
                // Any other code goes to InputValidator.showErrorToast, for example the -2 that
                // AliPayThread reports for a network error.
                default:
                    InputValidator.showErrorToast(activity, errorCode, null);
                    break;
            }
        }
    }
}
