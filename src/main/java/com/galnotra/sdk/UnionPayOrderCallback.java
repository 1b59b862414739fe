/*
 * Handles the server's order response for a UnionPayStrategy payment. It takes the order string,
 * reads the OrderId inside it as the transaction id, registers the strategy's result receiver and
 * launches the payment plugin activity. UnionPayResultReceiver later matches the reply against
 * this stored transaction id, so the id must be set before the activity starts. A missing piece
 * reports -1 through notifyResult, and onFailure passes the server's code on.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.strategy.pay.union.UnionPayStrategy;
import com.galnotra.sdk.common.util.LogUtils;
import com.brinetec.android.plugin.BrinetecPluginLoadingActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UnionPayOrderCallback extends BundleResultObserver {

    final UnionPayStrategy strategy;

    public UnionPayOrderCallback(UnionPayStrategy strategy) {
        this.strategy = strategy;
    }

    @Override
    protected void onSuccess(Map<String, String> request, Bundle extras, JSONObject json) {
        String order = null;
        // optString is called only after has, so a missing key leaves order null rather than an
        // empty string.
        if (json != null && json.has("order")) {
            order = json.optString("order");
        }
        if (TextUtils.isEmpty(order)) {
            strategy.notifyResult(false, -1, UnionPayStrategy.getOrderParams(strategy));
        } else {
            // The id is cleared first so that an id from an earlier order cannot survive when this
            // order carries none.
            UnionPayStrategy.setTransactionId(strategy, null);
            try {
                // The order value is itself a JSON string. If it does not parse, the id stays null
                // and the -1 branch below runs.
                json = new JSONObject(order);
                if (json.has("OrderId")) {
                    UnionPayStrategy.setTransactionId(strategy, json.getString("OrderId"));
                }
            } catch (JSONException e) {
                LogUtils.w("UnionPayStrategy", "warning:", e);
            }
            if (TextUtils.isEmpty(UnionPayStrategy.getTransactionId(strategy))) {
                strategy.notifyResult(false, -1, UnionPayStrategy.getOrderParams(strategy));
            } else {
                Activity activity = strategy.getActivity();
                if (activity == null) {
                    strategy.notifyResult(false, -1, UnionPayStrategy.getOrderParams(strategy));
                } else {
                    // The filter action is the strategy's scheme, the same action the plugin is
                    // told to broadcast through the Broadcast extra, so only that reply reaches
                    // the receiver.
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(UnionPayStrategy.getScheme());
                    filter.addCategory("android.intent.category.DEFAULT");
                    // The flag-taking overload exists from API 33. RECEIVER_NOT_EXPORTED limits
                    // delivery to broadcasts sent from within this app.
                    if (Build.VERSION.SDK_INT >= 33) {
                        activity.registerReceiver(UnionPayStrategy.getResultReceiver(strategy), filter, Context.RECEIVER_NOT_EXPORTED);
                    } else {
                        activity.registerReceiver(UnionPayStrategy.getResultReceiver(strategy), filter);
                    }
                    Intent intent = new Intent(activity, BrinetecPluginLoadingActivity.class);
                    // The plugin receives the raw order string, not the parsed JSON.
                    intent.putExtra("upPay.Req", order);
                    intent.putExtra("Broadcast", UnionPayStrategy.getScheme());
                    intent.putExtra("Environment","01");
                    activity.startActivity(intent);
                    // After launch, the result arrives through the receiver instead of this
                    // observer.
                    SdkCore.getInstance().removeListener(this);
                }
            }
        }
    }

    @Override
    protected void onFailure(Map<String, String> request, Bundle extras, int errorCode) {
        strategy.notifyResult(false, errorCode, UnionPayStrategy.getOrderParams(strategy));
        SdkCore.getInstance().removeListener(this);
    }
}
