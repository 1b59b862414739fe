/*
 * Background thread that adds the Google advertising id to the device info built by
 * SdkJsApi.getDeviceInfo. It then posts a DeviceInfoCallbackRunner to the main looper.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.galnotra.sdk.common.util.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

class DeviceInfoTask extends Thread {

	final SdkJsApi owner;
	final JSONObject info;
	final Activity activity;
	final BaseJsHandler.ReceiverCallback callback;
	
	DeviceInfoTask(SdkJsApi owner, JSONObject info, Activity activity, BaseJsHandler.ReceiverCallback callback) {
		this.owner = owner;
		this.info = info;
		this.activity = activity;
		this.callback = callback;
	}
	
	@Override
	public void run() {
		// Fetched off the main thread; a null id leaves google_aid absent, since JSONObject.put
		// with null removes the key.
		String adId = DeviceUtils.getGoogleAdId(activity);
		try {
			info.put("google_aid", adId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		new Handler(Looper.getMainLooper()).post(new DeviceInfoCallbackRunner(this));
	}
	
}
