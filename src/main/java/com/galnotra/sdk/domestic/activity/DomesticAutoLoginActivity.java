package com.galnotra.sdk.domestic.activity;

import android.content.Intent;

import com.galnotra.sdk.LoadingDialog;
import com.galnotra.sdk.R;
import com.galnotra.sdk.base.activity.CommonAutoLoginActivity;
import com.galnotra.sdk.base.model.User;

import java.util.Map;

/**
 * Auto login activity for the domestic version of SDK.<br/>
 * It shows a loading dialog while logging in, opens LoginSuccessActivity on success and
 * LoadingActivity on failure.
 * @see LoadingActivity
 */
public class DomesticAutoLoginActivity extends CommonAutoLoginActivity {
	/**
	 * Holds at most one live loading dialog. Each path dismisses it before moving on.
	 */
	private LoadingDialog loadingDialog2;

	@Override
	protected void onLoginSuccess(Map<String, String> dataSet) {
		super.onLoginSuccess(dataSet);
		if (loadingDialog2 != null && loadingDialog2.isShowing()) {
			loadingDialog2.dismiss();
		}
		// The dialog is dismissed before leaving, so it does not outlive the login step.
		LoginSuccessActivity.start2(this);
	}

	@Override
	protected void onLoginFail(int resultCode, Map<String, String> dataSet) {
		super.onLoginFail(resultCode, dataSet);
		if (loadingDialog2 != null && loadingDialog2.isShowing()) {
			loadingDialog2.dismiss();
		}
		// On failure, LoadingActivity replaces this screen.
		startActivity(new Intent(this, LoadingActivity.class));
		finish();
	}

	@Override
	protected void prepareLogin(User user) {
		super.prepareLogin(user);
		// Any dialog from an earlier prepareLogin is dismissed first, so repeated calls never
		// stack dialogs.
		if (loadingDialog2 != null && loadingDialog2.isShowing()) {
			loadingDialog2.dismiss();
		}
		loadingDialog2 = new LoadingDialog(this, true).setMessageResId(R.string.lilith_sdk_domestic_loading);
		loadingDialog2.show();
	}

}
