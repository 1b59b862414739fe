/*
 * Bound service that chooses a RemoteProxy implementation by the lilith_sdk_is_foreign config
 * flag. It builds that proxy by reflection with this service as its Context and returns it as the
 * binder. The bind intent is passed to the proxy before returning, and the unbind intent is passed
 * to the same proxy before the default unbind handling.
 */
package com.galnotra.sdk.base.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.galnotra.sdk.RemoteProxy;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.LogUtils;

import java.lang.reflect.Constructor;

public class SDKRemoteService extends Service {
	private static final String TAG = "SDKRemoteService";
	private RemoteProxy remoteDelegate;
	public SDKRemoteService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		String dp = null;
		
		// Defaults to false, so the domestic class is chosen when the flag is absent.
		boolean isForeign = AppUtils.getConfigValue(this, "lilith_sdk_is_foreign", false);

		if (isForeign) {
			dp = "com.galnotra.sdk.abroad.SDKRemoteAbroad";
		} else {
			dp = "com.galnotra.sdk.domestic.SDKRemoteDomestic";
		}
		if (!TextUtils.isEmpty(dp)) {
			try {

				// If loading the class, finding its Context constructor or creating it fails, the
				// exception is logged and onBind returns null, so the client gets no binder.
				Constructor<?> spc = Class.forName(dp).getDeclaredConstructor(Context.class);
				spc.setAccessible(true);
				this.remoteDelegate = (RemoteProxy) spc.newInstance(SDKRemoteService.this);
				remoteDelegate.handleIntent(intent);
				return remoteDelegate;
			} catch (Exception e) {
				LogUtils.w(TAG, "warning:", e);
			}
		}
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// remoteDelegate stays null when creation failed, and then the unbind intent is ignored.
		if(remoteDelegate != null) {
			remoteDelegate.onIntentReceived(intent);
		}
		return super.onUnbind(intent);
	}
}
