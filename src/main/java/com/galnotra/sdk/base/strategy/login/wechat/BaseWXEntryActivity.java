/*
 * Receives WeChat callbacks for the app: on creation and on each new intent it lets the WeChat API
 * parse the intent with this activity as handler, and forwards any response to SdkCore as event
 * 200 before closing.
 */
package com.galnotra.sdk.base.strategy.login.wechat;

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

/**
 * 微信登录回调页
 */
public class BaseWXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
	/**
	 * 微信API
	 */
	private IWXAPI wxApi;

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		setTransparentContent(true);

		super.onCreate(savedInstanceState);

		String appId = SdkCore.getInstance().getReadableConfig().getString("lilith_sdk_wechat_app_id");
		// With no configured app id wxApi stays null and every incoming intent is ignored.
		if (!TextUtils.isEmpty(appId)) {
			wxApi = WXAPIFactory.createWXAPI(this, appId);
			wxApi.registerApp(appId);
		}

		if (null != wxApi) {
			wxApi.handleIntent(getIntent(), this);
		}
    }

	@Override
	protected final void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent is needed so that getIntent below returns the new intent rather than the one
		// that started the activity.
		setIntent(intent);

		if (null != wxApi) {
			wxApi.handleIntent(getIntent(), this);
		}
	}

	@Override
	public final void onReq(BaseReq req) {

	}

	@Override
	public final void onResp(BaseResp resp) {
		// A null response is not forwarded and leaves the activity open.
		if (null != resp) {
			sendResultToSdk(resp);
			finish();
		}
	}

	private void sendResultToSdk(BaseResp resp) {
		SdkCore.getInstance().dispatchEvent(200, new Object[]{resp});
	}
}
