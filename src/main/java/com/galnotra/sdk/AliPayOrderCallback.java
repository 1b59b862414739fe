/*
 * Receives the server's order response for an AliPayStrategy payment, builds the signed order
 * string and starts an AliPayThread to run the payment off the calling thread. A path that cannot
 * start a payment reports -1 through notifyResult, and onFailure passes the server's code on. Both
 * callbacks then remove this observer from SdkCore, so each instance serves a single order
 * response.
 */
package com.galnotra.sdk;

import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.strategy.pay.ali.AliPayStrategy;
import com.galnotra.sdk.common.util.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AliPayOrderCallback extends BundleResultObserver {

    final AliPayStrategy strategy;

    public AliPayOrderCallback(AliPayStrategy strategy) {
        this.strategy = strategy;
    }

    @Override
    protected void onSuccess(Map<String, String> request, Bundle extras, JSONObject json) {
        if (json != null) {
            String order = null;
            String sign = null;
            // getString throws when a key is missing, which leaves order or sign null and leads to
            // the -1 branch below.
            try {
                order = json.getString("order");
                sign = json.getString("sign");
            } catch (JSONException e) {
                LogUtils.w("AliPayStrategy", "warning:", e);
            }
            if (TextUtils.isEmpty(order) || TextUtils.isEmpty(sign)) {
                strategy.notifyResult(false, -1, AliPayStrategy.getOrderParams(strategy));
            } else {
                try {
                    // The sign is URL-encoded and then wrapped in quotes. For example, order a=1
                    // and sign x give a=1&sign="x"&sign_type="RSA".
                    sign = URLEncoder.encode(sign, "UTF-8");
                    String orderInfo = order + "&" + "sign=" +
                            "\"" + sign + "\"&sign_type=\"RSA\"";
                    new AliPayThread(this, orderInfo).start();
                } catch (UnsupportedEncodingException e) {
                    LogUtils.w("AliPayStrategy", "warning:", e);
                    strategy.notifyResult(false, -1, AliPayStrategy.getOrderParams(strategy));
                }
            }
        } else {
            strategy.notifyResult(false, -1, AliPayStrategy.getOrderParams(strategy));
        }
        // This runs on every onSuccess path, including after the thread has started; from then on
        // the thread reports the result itself.
        SdkCore.getInstance().removeListener(this);
    }

    @Override
    protected void onFailure(Map<String, String> request, Bundle extras, int errorCode) {
        strategy.notifyResult(false, errorCode, AliPayStrategy.getOrderParams(strategy));
        SdkCore.getInstance().removeListener(this);
    }
}
