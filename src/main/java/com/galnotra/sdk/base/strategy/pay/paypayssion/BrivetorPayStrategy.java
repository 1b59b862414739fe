/*
 * Implements one domestic payment channel as a pay strategy. Building it with an activity reads an
 * API key from the SDK config and registers a channel listener with the shared SdkContext, and
 * createPayView supplies the radio button that selects this channel. startPayment merges SDK info
 * with currency and amount from the online pay config, keeps a copy in payParams, registers the
 * pay callback and passes the parameters to the provider module. onPayResult queues a
 * PayResultTask on the main thread, then hands the result to the base class.
 */
package com.galnotra.sdk.base.strategy.pay.paypayssion;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.galnotra.sdk.PayCallback;
import com.galnotra.sdk.PayListener;
import com.galnotra.sdk.PayResultTask;
import com.galnotra.sdk.PayStrategyProvider;
import com.galnotra.sdk.BrivetorCallback;
import com.galnotra.sdk.BrivetorChannelListener;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkContext;
import com.galnotra.sdk.base.strategy.pay.BasePayStrategy;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.domestic.strategy.pay.BaseDomesticPayStrategy;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class BrivetorPayStrategy extends BaseDomesticPayStrategy {

    private static final int REQUEST_CODE = 8001;
    private final Map<String,String> payParams = new HashMap<String, String>();
    private final PayCallback payCallback = new BrivetorCallback(this);
    private String apiKey = null;
    private PayListener payListener = null;

    /**
     * orderInfoOf, getOrderInfo and readOrderInfo all return the same inherited orderInfo map.
     */
    public static Map orderInfoOf(BrivetorPayStrategy strategy) {
        return strategy.orderInfo;
    }

    public static Map getOrderInfo(BrivetorPayStrategy strategy) {
        return strategy.orderInfo;
    }

    public static Map readOrderInfo(BrivetorPayStrategy strategy) {
        return strategy.orderInfo;
    }

    public static String getApiKey(BrivetorPayStrategy strategy) {
        return strategy.apiKey;
    }

    public static Map getPayParams(BrivetorPayStrategy strategy) {
        return strategy.payParams;
    }

    public static PayListener getPayListener(BrivetorPayStrategy strategy) {
        return strategy.payListener;
    }

    protected BrivetorPayStrategy(Activity activity, PayType payType, BasePayStrategy.PayListener callback) {
        super(activity, payType, callback);

        // Without an activity, apiKey and payListener stay null and nothing is registered with
        // SdkContext.
        if (activity != null) {
            SdkContext sdkContext = SdkContext.getInstance();
            apiKey = sdkContext.getConfig().getString("lilith_sdk_brivetor_api_key");
            payListener = new BrivetorChannelListener(this, activity.getClass().getName());
            sdkContext.register(payListener, 1);
        }
    }

    @Override
    protected View createPayView() {
        RadioButton radioView = null;
        Activity activity = getActivity();

        // Returns null when no activity is attached; with one, the button shows only its drawable
        // because its text is empty.
        if (activity != null) {
            radioView = new RadioButton(getActivity());
            radioView.setId(R.id.lilith_sdk_domestic_radio_pay_brivetor);
            radioView.setButtonDrawable(R.drawable.lilith_sdk_domestic_brivetor_pay);
            radioView.setText("");
            radioView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        return radioView;
    }

    @Override
    protected void startPayment(Map<String, String> sdkInfo, Map<String, String> onlinePayConfig, Map<String, String> userInfo) {
        Map<String,String> params = new LinkedHashMap<String, String>();
        if (sdkInfo != null) {
            params.putAll(sdkInfo);
        }
        // A missing pay_currency or pay_value key still adds currency or total_fee, mapped to
        // null.
        if (onlinePayConfig != null) {
            params.put("currency", onlinePayConfig.get("pay_currency"));
            params.put("total_fee", onlinePayConfig.get("pay_value"));
        }
        // payParams is not cleared here, so a later call replaces earlier values key by key while
        // other keys stay.
        this.payParams.putAll(params);
        SdkContext sdkContext = SdkContext.getInstance();
        // The callback is registered before the request is sent, so it is in place when a result
        // comes back.
        sdkContext.register(payCallback, 3);
        PayStrategyProvider strategyProvider = (PayStrategyProvider) sdkContext.getModule(4);
        strategyProvider.request(params, null);
    }

    @Override
    public void onPayResult(boolean success, int resultCode, Map<String, String> reserverMap) {
        // Posting defers PayResultTask to the main looper; when this runs on the main thread,
        // super.onPayResult finishes before the task does.
        Handler mHandler = new Handler(Looper.getMainLooper());
        PayResultTask payResultTask = new PayResultTask(this, success, resultCode);
        mHandler.post(payResultTask);
        super.onPayResult(success, resultCode, reserverMap);
    }
}
