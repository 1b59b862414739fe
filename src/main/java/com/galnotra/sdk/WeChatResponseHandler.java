/*
 * Routes observer event 200 to a hook chosen by response type: SendAuth.Resp goes to onAuthResp
 * and SendMessageToWX.Resp goes to onShareResp. Other events, empty arguments and other response
 * types are ignored. onUpdate is final, so subclasses override only the hooks, which do nothing by
 * default.
 */
package com.galnotra.sdk;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

public abstract class WeChatResponseHandler extends Observer {

    @Override
    public final void onUpdate(int event, Object[] args) {
        if (event == 200
                && args != null && args.length > 0) {
            BaseResp resp = (BaseResp) args[0];
            if (resp instanceof SendAuth.Resp) {
                onAuthResp((SendAuth.Resp) resp);
            } else if (resp instanceof SendMessageToWX.Resp) {
                onShareResp((SendMessageToWX.Resp) resp);
            }
        }
    }

    protected void onAuthResp(SendAuth.Resp resp) {
    }

    protected void onShareResp(SendMessageToWX.Resp resp) {
    }
}
