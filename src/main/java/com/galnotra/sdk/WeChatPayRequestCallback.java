/*
 * Receives the server's prepay response for a WechatPayStrategy payment and builds a PayReq on the
 * strategy from its fields. It then registers the strategy's response callback with SdkCore and
 * sends the request through the strategy's WeChat API object. The reply later reaches
 * WeChatPayResultHandler, which compares its prepayId with the one stored here. A missing field or
 * API object reports -1, and onFailure passes the server's code on.
 */
package com.galnotra.sdk;

import android.os.Bundle;

import com.galnotra.sdk.base.strategy.pay.wechat.WechatPayStrategy;
import com.galnotra.sdk.common.util.LogUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatPayRequestCallback extends BundleResultObserver {

    final WechatPayStrategy strategy;

    public WeChatPayRequestCallback(WechatPayStrategy strategy) {
        this.strategy = strategy;
    }

    @Override
    protected void onSuccess(Map<String, String> request, Bundle extras, JSONObject json) {
        // With no JSON body or no API object there is nothing to send, so failure is reported at
        // once.
        if (json == null || WechatPayStrategy.getWxApi(strategy) == null) {
            strategy.notifyResult(false, -1, WechatPayStrategy.getOrderParams(strategy));
            SdkCore.getInstance().removeListener(this);
            return;
        }
        // The new PayReq replaces any earlier one on the strategy, so the result handler matches
        // only this order's prepayId.
        WechatPayStrategy.setPayRequest(strategy, new PayReq());
        WechatPayStrategy.getPayRequest(strategy).appId = WechatPayStrategy.getAppId(strategy);
        // Each of the six fields is required, and the first missing one throws and skips the send.
        // For example, a body without noncestr reports -1 after partnerId, prepayId and
        // packageValue have already been set.
        try {
            if (json.has("partnerid")) {
                WechatPayStrategy.getPayRequest(strategy).partnerId = json.getString("partnerid");
            } else {
                throw new JSONException("missing partnerid");
            }
            if (json.has("prepayid")) {
                WechatPayStrategy.getPayRequest(strategy).prepayId = json.getString("prepayid");
            } else {
                throw new JSONException("missing prepayid");
            }
            if (json.has("package")) {
                WechatPayStrategy.getPayRequest(strategy).packageValue = json.getString("package");
            } else {
                throw new JSONException("missing package");
            }
            if (json.has("noncestr")) {
                WechatPayStrategy.getPayRequest(strategy).nonceStr = json.getString("noncestr");
            } else {
                throw new JSONException("missing noncestr");
            }
            if (json.has("timestamp")) {
                WechatPayStrategy.getPayRequest(strategy).timeStamp = json.getString("timestamp");
            } else {
                throw new JSONException("missing timestamp");
            }
            if (json.has("sign")) {
                WechatPayStrategy.getPayRequest(strategy).sign = json.getString("sign");
            } else {
                throw new JSONException("missing sign");
            }
            // The response callback is added before sendReq so that it is registered by the time a
            // reply can arrive.
            SdkCore.getInstance().addListener(WechatPayStrategy.getResponseCallback(strategy), 0);
            WechatPayStrategy.getWxApi(strategy).sendReq(WechatPayStrategy.getPayRequest(strategy));
        } catch (JSONException e) {
            LogUtils.w("WechatPayStrategy", "warning:", e);
            strategy.notifyResult(false, -1, WechatPayStrategy.getOrderParams(strategy));
        }
        // Runs after both the send and the -1 path, which leaves only the response callback
        // listening.
        SdkCore.getInstance().removeListener(this);
    }

    @Override
    protected void onFailure(Map<String, String> request, Bundle extras, int errorCode) {
        strategy.notifyResult(false, errorCode, WechatPayStrategy.getOrderParams(strategy));
        SdkCore.getInstance().removeListener(this);
    }
}
