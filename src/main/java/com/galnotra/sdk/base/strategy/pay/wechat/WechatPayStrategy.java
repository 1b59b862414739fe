/*
 * WeChat pay option: the constructor creates and registers the IWXAPI from the configured app id
 * and registers a lifecycle listener for the paying activity. onPayParamsReady builds the order
 * map, checks the API and app installation, then either reports failure or registers the request
 * callback and passes the map to startLogin of handler 4. Other classes reach the instance state
 * through the static accessors (app id, API, pay request, callbacks). notifyResult queues a
 * WechatPayResultRunnable ahead of the base listener dispatch.
 */
package com.galnotra.sdk.base.strategy.pay.wechat;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.galnotra.sdk.BundleResultObserver;
import com.galnotra.sdk.DeviceLoginModel;
import com.galnotra.sdk.LifeCycleEventReceiver;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkCore;
import com.galnotra.sdk.WeChatPayRequestCallback;
import com.galnotra.sdk.WeChatPayResponseHandler;
import com.galnotra.sdk.WeChatPayResultHandler;
import com.galnotra.sdk.WechatPayResultRunnable;
import com.galnotra.sdk.WechatPayTask;
import com.galnotra.sdk.base.strategy.pay.BasePayStrategy;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.domestic.strategy.pay.BaseDomesticPayStrategy;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class WechatPayStrategy extends BaseDomesticPayStrategy {

    private static final String TAG5 = "WechatPayStrategy";

    /**
     * Null when the activity is null or the app id is empty. onPayParamsReady then reports failure
     * code -1 instead of placing an order.
     */
    private IWXAPI wxApi;
    /**
     * Never set by this class itself; it is read and written only through the static getPayRequest
     * and setPayRequest.
     */
    private PayReq payRequest;
    private LifeCycleEventReceiver activityCallback;

    private final Map<String, String> orderParams = new HashMap<>();
    private final BundleResultObserver callback = new WeChatPayRequestCallback(this);
    private final WeChatPayResponseHandler responseCallback = new WeChatPayResultHandler(this);

    private String appId;

    protected WechatPayStrategy(Activity activity,
                                PayType type,
                                BasePayStrategy.PayListener listener) {
        super(activity, type, listener);

        if (activity != null) {
            // Reads the same config key as BaseWXPayEntryActivity, so both sides register the same
            // app id.
            appId = SdkCore.getInstance().getReadableConfig().getString("lilith_sdk_wechat_app_id");
            if (!TextUtils.isEmpty(appId)) {
                wxApi = WXAPIFactory.createWXAPI(activity, appId);
                wxApi.registerApp(appId);
            }

            // Tied to the paying activity's class name and registered with SdkCore under key 1. It
            // is created only for a non-null activity, so getActivityCallback otherwise returns
            // null.
            activityCallback = new WechatPayTask(this, activity.getClass().getName());
            SdkCore.getInstance().addListener(activityCallback, 1);
        }
    }

    @Override
    protected View buildButton() {
        View button = null;
        if (getActivity() != null) {
            RadioButton buttonView = new RadioButton(getActivity());

            buttonView.setId(R.id.lilith_sdk_domestic_radio_pay_wechat);
            buttonView.setButtonDrawable(R.drawable.lilith_sdk_domestic_wechat_pay);
            buttonView.setText(R.string.lilith_sdk_domestic_wechat_pay_name);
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
        // Params go in first, so body, detail and total_fee from payInfo override any same keys. A
        // missing payInfo key is stored as null.
        Map<String, String> orderMap = new LinkedHashMap<>();

        if (params != null) {
            orderMap.putAll(params);
        }

        if (payInfo != null) {
            orderMap.put("body", payInfo.get("pay_name"));
            orderMap.put("detail", payInfo.get("pay_desc"));
            orderMap.put("total_fee", payInfo.get("pay_value"));
        }

        orderParams.putAll(orderMap);
        // The checks run in order: without an API object the code is -1; with the API but no
        // installed WeChat app the code is -45. Only otherwise is the callback registered and the
        // order sent. Both failure paths pass the accumulated orderParams to the listener.
        if (wxApi != null) {
            if (!wxApi.isWXAppInstalled()) {
                // the WeChat app is not installed
                notifyResult(false, -45, orderParams);
            } else {
                SdkCore.getInstance().addListener(callback, 3);

                ((DeviceLoginModel) SdkCore.getInstance().getHandler(4)).startLogin(orderMap, null);
            }
        } else {
            notifyResult(false, -1, orderParams);
        }
    }

    public static String getAppId(WechatPayStrategy object) {
        return object.appId;
    }

    public static Map<String, String> getOrderParams(WechatPayStrategy object) {
        return object.orderParams;
    }

    public static PayReq getPayRequest(WechatPayStrategy object) {
        return object.payRequest;
    }

    public static PayReq setPayRequest(WechatPayStrategy object, PayReq req) {
        object.payRequest = req;
        return req;
    }

    public static IWXAPI getWxApi(WechatPayStrategy object) {
        return object.wxApi;
    }

    public static WeChatPayResponseHandler getResponseCallback(WechatPayStrategy object) {
        return object.responseCallback;
    }

    public static LifeCycleEventReceiver getActivityCallback(WechatPayStrategy object) {
        return object.activityCallback;
    }

    @Override
    public void notifyResult(boolean success, int requestCode, Map<String, String> params) {
        // Queued ahead of the listener task that super.notifyResult posts to the same main looper,
        // so this runnable runs first.
        new Handler(Looper.getMainLooper()).post(new WechatPayResultRunnable(this, success, requestCode));
        super.notifyResult(success, requestCode, params);
    }
}
