/*
 * Union pay option: builds its radio button and turns the pay parameters into an order map for the
 * SDK core. onPayParamsReady fills orderParams, registers the order callback with SdkCore under
 * key 3 and passes the map to startLogin of handler 4. Other classes reach the instance state
 * (order params, transaction id, result receiver) and the shared scheme string through the static
 * accessors. notifyResult queues a UnionPayErrorDisplay task ahead of the base listener dispatch.
 */
package com.galnotra.sdk.base.strategy.pay.union;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.galnotra.sdk.BundleResultObserver;
import com.galnotra.sdk.DeviceLoginModel;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkCore;
import com.galnotra.sdk.UnionPayErrorDisplay;
import com.galnotra.sdk.UnionPayOrderCallback;
import com.galnotra.sdk.UnionPayResultReceiver;
import com.galnotra.sdk.base.strategy.pay.BasePayStrategy;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.domestic.strategy.pay.BaseDomesticPayStrategy;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class UnionPayStrategy extends BaseDomesticPayStrategy {

    private static final String TAG4 = "UnionPayStrategy";

    /**
     * Computed once, when the class is first loaded, from the SdkCore package name plus a fixed
     * suffix. Every instance and getScheme return the same string.
     */
    private static final String scheme = SdkCore.getInstance().getPackageName() + ".lilith.sdk.unionpay";
    /**
     * Stays null until the static setTransactionId stores a value; that setter returns the value
     * it stored.
     */
    private String transactionId;

    private final Map<String, String> orderParams = new HashMap<>();
    private final BundleResultObserver callback = new UnionPayOrderCallback(this);
    /**
     * Never registered in this class; it is only handed out through getResultReceiver.
     */
    private final BroadcastReceiver resultReceiver = new UnionPayResultReceiver(this);

    protected UnionPayStrategy(Activity activity,
                               PayType type,
                               BasePayStrategy.PayListener listener) {
        super(activity, type, listener);

    }

    @Override
    protected View buildButton() {
        View button = null;
        if (getActivity() != null) {
            RadioButton buttonView = new RadioButton(getActivity());

            buttonView.setId(R.id.lilith_sdk_domestic_radio_pay_union);
            buttonView.setButtonDrawable(R.drawable.lilith_sdk_domestic_union_pay);
            buttonView.setText(R.string.lilith_sdk_domestic_union_pay_name);
            buttonView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            button = buttonView;
        }
        return button;
    }

    @Override
    protected void onPayParamsReady(Map<String, String> params,
                                    Map<String, String> initialInfo,
                                    Map<String, String> payInfo) {
        // Params go in first, so order_desc and total_fee from payInfo override any same keys in
        // params.
        Map<String, String> orderMap = new LinkedHashMap<>();

        if (params != null) {
            orderMap.putAll(params);
        }

        if (payInfo != null) {
            // An empty or null pay_name falls back to pay_desc. For example, pay_name "" and
            // pay_desc "Gems" give order_desc "Gems", while pay_name "Pack" gives "Pack".
            String orderName = payInfo.get("pay_name");
            if (!TextUtils.isEmpty(orderName)) {
                orderMap.put("order_desc", orderName);
            } else {
                orderMap.put("order_desc", payInfo.get("pay_desc"));
            }
            orderMap.put("total_fee", payInfo.get("pay_value"));
        }

        // Added by putAll and never cleared here, so entries from an earlier order remain unless
        // they are overwritten.
        orderParams.putAll(orderMap);

        SdkCore.getInstance().addListener(callback, 3);
        ((DeviceLoginModel) SdkCore.getInstance().getHandler(4)).startLogin(orderMap, null);
    }

    public static String getScheme() {
        return scheme;
    }

    public static Map<String, String> getOrderParams(UnionPayStrategy object) {
        return object.orderParams;
    }

    public static String getTransactionId(UnionPayStrategy object) {
        return object.transactionId;
    }

    public static String setTransactionId(UnionPayStrategy object, String transactionId) {
        object.transactionId = transactionId;
        return transactionId;
    }

    public static BroadcastReceiver getResultReceiver(UnionPayStrategy object) {
        return object.resultReceiver;
    }

    @Override
    public void notifyResult(boolean success, int requestCode, Map<String, String> params) {

        // Queued ahead of the listener task that super.notifyResult posts to the same main looper,
        // so the display runs first.
        new Handler(Looper.getMainLooper()).post(new UnionPayErrorDisplay(this, success, requestCode));
        super.notifyResult(success, requestCode, params);
    }
}
