/*
 * Receives the WeChat SDK's callbacks as an activity. On creation and on each new intent it hands
 * the current intent to the IWXAPI. Any non-null response is sent out as SdkCore event 201, and
 * then the activity finishes. Requests are ignored.
 */
package com.galnotra.sdk.base.strategy.pay.wechat;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.SdkCore;
import com.galnotra.sdk.base.BaseActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class BaseWXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        setTransparentContent(true);

        super.onCreate(savedInstanceState);

        // With an empty app id, wxApi stays null and no intent is parsed, so onResp never fires
        // and the activity stays open.
        String strAppId = SdkCore.getInstance().getReadableConfig().getString("lilith_sdk_wechat_app_id");
        if (!TextUtils.isEmpty(strAppId)) {
            wxApi = WXAPIFactory.createWXAPI(this, strAppId);
            wxApi.registerApp(strAppId);
        }

        if (wxApi != null) {
            wxApi.handleIntent(getIntent(), this);
        }
    }

    @Override
    protected final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, so handleIntent parses the latest
        // callback rather than the one the activity was created with.
        setIntent(intent);
        if (wxApi != null) {
            wxApi.handleIntent(getIntent(), this);
        }
    }

    @Override
    public final void onReq(BaseReq req) { }

    @Override
    public final void onResp(BaseResp resp) {
        // A null response leaves the activity open. Otherwise the response is dispatched before
        // finish() closes the activity.
        if (resp != null) {

            notifyPayResult(resp);
            finish();
        }
    }

    private void notifyPayResult(BaseResp resp) {
        SdkCore.getInstance().dispatchEvent(201, new Object[]{resp});
    }
}
