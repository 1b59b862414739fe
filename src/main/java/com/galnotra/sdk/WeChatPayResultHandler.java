/*
 * Maps a PayResp to a notifyResult call for a WechatPayStrategy. A user cancel reports -40, ERR_OK
 * reports success with 0, and any other code writes a log line and reports -1. It acts only on a
 * response whose prepayId matches the PayReq stored by WeChatPayRequestCallback, then removes the
 * strategy's response callback from SdkCore.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.base.strategy.pay.wechat.WechatPayStrategy;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.LogUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

public class WeChatPayResultHandler extends WeChatPayResponseHandler {

    final WechatPayStrategy strategy;

    public WeChatPayResultHandler(WechatPayStrategy strategy) {
        this.strategy = strategy;
    }

    @Override
    protected void onPayResp(PayResp resp) {
        // With no stored request, -1 is reported at once.
        if (WechatPayStrategy.getPayRequest(strategy) == null) {
            strategy.notifyResult(false, -1, WechatPayStrategy.getOrderParams(strategy));
        } else if (resp != null && resp.prepayId.equals(WechatPayStrategy.getPayRequest(strategy).prepayId)) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    strategy.notifyResult(false, -40,  WechatPayStrategy.getOrderParams(strategy));
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    strategy.notifyResult(true, 0, WechatPayStrategy.getOrderParams(strategy));
                    break;
                default:
                    if (strategy.getType() != null) {
                        LogUtils.re(((PayType) strategy.getType()).name(),
                                "Pay failed, errCode = " + resp.errCode + ", errMsg = " + resp.errStr);
                    }
                    strategy.notifyResult(false, -1, WechatPayStrategy.getOrderParams(strategy));
                    break;
            }
            SdkCore.getInstance().removeListener(WechatPayStrategy.getResponseCallback(strategy));
        }
    }
}
