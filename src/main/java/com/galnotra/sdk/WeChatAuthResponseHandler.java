/*
 * Turns WeChat SDK responses for a login strategy into SDK results. Auth responses go to
 * handlePreLoginResult along with the strategy's shared login params map, which also gets the
 * player id and the returned auth code on success. Share responses go to the strategy's login
 * callback. Both paths map user cancel to -20, auth denied to -21 and any other non-OK code to -1.
 * A null response is ignored, so nothing is reported for it.
 */
package com.galnotra.sdk;

import android.widget.Toast;

import com.galnotra.sdk.base.strategy.login.wechat.WeChatLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LogUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

public class WeChatAuthResponseHandler extends WeChatResponseHandler {
    final WeChatLoginStrategy strategy;

    public WeChatAuthResponseHandler(WeChatLoginStrategy strategy) {
        this.strategy = strategy;
    }

    @Override
    protected void onAuthResp(SendAuth.Resp resp) {
        if (resp != null) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    // The map belongs to the strategy and is changed in place, so these entries
                    // stay in it for later calls; the response's auth code travels as "pass".
                    WeChatLoginStrategy.getLoginParams(strategy).put("player_id", "wechat");
                    WeChatLoginStrategy.getLoginParams(strategy).put("pass", resp.code);
                    strategy.handlePreLoginResult(true, 0, WeChatLoginStrategy.getLoginParams(strategy));
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    // Failure paths pass the same map unchanged; entries left by an earlier
                    // success are not removed.
                    strategy.handlePreLoginResult(false, -20, WeChatLoginStrategy.getLoginParams(strategy));
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    strategy.handlePreLoginResult(false, -21, WeChatLoginStrategy.getLoginParams(strategy));
                    break;
                default:
                    // The raw error code is only logged, under the login type's name. The result
                    // carries -1 for every code not listed above.
                    if (WeChatLoginStrategy.getLoginType(strategy) != null)
                        LogUtils.re(((LoginType) WeChatLoginStrategy.getLoginKind(strategy)).name(), "Login failed, errCode = " + resp.errCode);
                    strategy.handlePreLoginResult(false, -1, WeChatLoginStrategy.getLoginParams(strategy));
                    break;
            }
        }
    }

    @Override
    protected void onShareResp(SendMessageToWX.Resp resp) {
        if (resp != null) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    // Share results are dropped when no login callback is set.
                    if (WeChatLoginStrategy.getLoginCallback(strategy) != null)
                        WeChatLoginStrategy.getLoginCallback(strategy).onActionComplete(true, 0, null);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    if (WeChatLoginStrategy.getLoginCallback(strategy) != null)
                        WeChatLoginStrategy.getLoginCallback(strategy).onActionComplete(false, -20, null);
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    if (WeChatLoginStrategy.getLoginCallback(strategy) != null)
                        WeChatLoginStrategy.getLoginCallback(strategy).onActionComplete(false, -21, null);
                    break;
                default:
                    // The SDK's error text, when present, is shown as a toast before the -1
                    // callback is made.
                    if (resp.errStr != null) {
                        ToastHelper.makeText(
                                strategy.getActivity(),
                                resp.errStr,
                                Toast.LENGTH_SHORT
                        ).show();
                    }

                    if (WeChatLoginStrategy.getLoginCallback(strategy) != null)
                        WeChatLoginStrategy.getLoginCallback(strategy).onActionComplete(false, -1, null);
                    break;
            }
        }
    }
}
