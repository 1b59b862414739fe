/*
 * Filters observer events so that only event 201 with a PayResp as its first argument reaches
 * onPayResp; everything else is dropped. onUpdate is final, so subclasses override only onPayResp.
 */
package com.galnotra.sdk;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

public abstract class WeChatPayResponseHandler extends Observer {

    @Override
    public final void onUpdate(int event, Object[] args) {
        if (event == 201
                && args != null && args.length > 0) {
            BaseResp resp = (BaseResp) args[0];
            if (resp instanceof PayResp) {
                onPayResp((PayResp) resp);
            }
        }
    }

    protected void onPayResp(PayResp resp) {
    }
}
