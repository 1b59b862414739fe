/*
 * Ali pay option: builds the Ali pay radio button and turns the pay parameters into an order map.
 * onPayParamsReady merges the given params with the name, description and value from payInfo,
 * stores them in orderParams, registers the order callback with SdkCore under key 3 and passes the
 * map to startLogin of handler 4. Other classes read orderParams through the static getOrderParams
 * accessor. notifyResult queues an AliPayErrorDisplay task ahead of the base listener dispatch.
 */
package com.galnotra.sdk.base.strategy.pay.ali;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.galnotra.sdk.AliPayErrorDisplay;
import com.galnotra.sdk.AliPayOrderCallback;
import com.galnotra.sdk.BundleResultObserver;
import com.galnotra.sdk.DeviceLoginModel;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkCore;
import com.galnotra.sdk.base.strategy.pay.BasePayStrategy;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.domestic.strategy.pay.BaseDomesticPayStrategy;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class AliPayStrategy extends BaseDomesticPayStrategy {

    private static final String TAG3 = "AliPayStrategy";

    /**
     * Collects each order map by putAll and is never cleared here, so keys from an earlier payment
     * stay unless a later one overwrites them.
     */
    private final Map<String, String> orderParams = new HashMap<>();
    private final BundleResultObserver callback = new AliPayOrderCallback(this);

    public static Map<String, String> getOrderParams(AliPayStrategy object) {
        return object.orderParams;
    }

    protected AliPayStrategy(Activity activity,
                             PayType type,
                             BasePayStrategy.PayListener listener) {
        super(activity, type, listener);
    }

    @Override
    protected View buildButton() {
        // Stays null when getActivity() is null, so createPayButton then returns no view.
        View button = null;
        if (getActivity() != null) {
            RadioButton buttonView = new RadioButton(getActivity());

            buttonView.setId(R.id.lilith_sdk_domestic_radio_pay_ali);
            buttonView.setButtonDrawable(R.drawable.lilith_sdk_domestic_ali_pay);
            buttonView.setText(R.string.lilith_sdk_ali_name);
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
        // Keys keep insertion order: params first, then subject, body and total_fee. Because
        // payInfo fields are put last they win on a shared key; for example, params total_fee "1"
        // with pay_value "6" gives "6". A missing payInfo key is stored as null.
        Map<String, String> orderMap = new LinkedHashMap<>();

        if (params != null) {
            orderMap.putAll(params);
        }

        if (payInfo != null) {
            orderMap.put("subject", payInfo.get("pay_name"));
            orderMap.put("body", payInfo.get("pay_desc"));
            orderMap.put("total_fee", payInfo.get("pay_value"));
        }

        orderParams.putAll(orderMap);

        SdkCore.getInstance().addListener(callback, 3);
        ((DeviceLoginModel) SdkCore.getInstance().getHandler(4)).startLogin(orderMap, null);
    }

    @Override
    public void notifyResult(boolean success, int requestCode, Map<String, String> params) {

        // Posted before super.notifyResult posts its listener task to the same main looper, so the
        // display task runs first.
        new Handler(Looper.getMainLooper()).post(new AliPayErrorDisplay(this, success, requestCode));
        super.notifyResult(success, requestCode, params);
    }
}
