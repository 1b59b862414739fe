/*
 * Receives the payment plugin's broadcast for a UnionPayStrategy order, parses the JSON in its
 * upPay.Rsp extra and reports the outcome through notifyResult. respCode W101 reports -40.
 * respCode 0000, or no respCode, needs an OrderId equal to the strategy's transaction id and
 * reports success only for Status 02. Every other case reports -1. After a handled reply with the
 * expected action, it unregisters itself through the strategy's activity.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galnotra.sdk.base.strategy.pay.union.UnionPayStrategy;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UnionPayResultReceiver extends BroadcastReceiver {

    final UnionPayStrategy strategy;

    public UnionPayResultReceiver(UnionPayStrategy strategy) {
        this.strategy = strategy;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        // A broadcast with any other action is ignored and leaves the receiver registered.
        if (UnionPayStrategy.getScheme().equals(action)) {
            String responseText = intent.getStringExtra("upPay.Rsp");
            JSONObject rspJson = null;
            try {
                // Text that is not a JSON object leaves rspJson null, which reports -1.
                rspJson = new JSONObject(responseText);
            } catch (JSONException e) {
                LogUtils.w("UnionPayStrategy", "warning:", e);
            }
            if (rspJson == null) {
                strategy.notifyResult(false, -1, UnionPayStrategy.getOrderParams(strategy));
            } else {
                String respCode = null;
                String orderId = null;
                String status = null;
                if (rspJson.has("respCode")) {
                    respCode = rspJson.optString("respCode");
                }
                if ("W101".equals(respCode)) {
                    strategy.notifyResult(false, -40, UnionPayStrategy.getOrderParams(strategy));
                } else if ("0000".equals(respCode) || respCode == null) {
                    if (rspJson.has("OrderId")) {
                        orderId = rspJson.optString("OrderId");
                    }
                    if (rspJson.has("Status")) {
                        status = rspJson.optString("Status");
                    }
                    // A reply whose OrderId is empty or belongs to another order returns here
                    // without reporting or unregistering, so the receiver stays registered for a
                    // later broadcast.
                    if (TextUtils.isEmpty(orderId) || !orderId.equals(UnionPayStrategy.getTransactionId(strategy))) {
                        return;
                    }
                    // For example, a matching OrderId with Status 02 gives notifyResult(true, 0);
                    // Status 01 writes a log line and gives -1.
                    if ("02".equals(status)) {
                        strategy.notifyResult(true, 0, UnionPayStrategy.getOrderParams(strategy));
                    } else {
                        if (strategy.getType() != null) {
                            LogUtils.re(((PayType) strategy.getType()).name(),
                                    "Pay failed, errCode = " + respCode + ", status = " + status);
                        }
                        strategy.notifyResult(false, -1, UnionPayStrategy.getOrderParams(strategy));
                    }
                } else {
                    if (strategy.getType() != null) {
                        LogUtils.re(((PayType) strategy.getType()).name(),
                                "Pay failed, errCode = " + respCode);
                    }
                    strategy.notifyResult(false, -1, UnionPayStrategy.getOrderParams(strategy));
                }
            }
            // Unregisters through the strategy's current activity. With no activity, the receiver
            // is not unregistered.
            Activity activity = strategy.getActivity();
            if (activity != null) {
                activity.unregisterReceiver(this);
            }
        }
    }
}
