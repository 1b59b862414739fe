/*
 * Thread that reads the Google advertising id for the bridge's activity away from the main thread.
 * It then posts a GoogleAdIdDispatcher to the main looper so the bridge receives the id there.
 */
package com.galnotra.sdk;

import android.os.Handler;
import android.os.Looper;

import com.galnotra.sdk.base.jni.JniBridge;
import com.galnotra.sdk.common.util.DeviceUtils;

public class GoogleAdIdFetcher extends Thread {

	final JniBridge bridge;

	public GoogleAdIdFetcher(JniBridge bridge) {
		this.bridge = bridge;
	}

	@Override
	public void run() {
		final String aid = DeviceUtils.getGoogleAdId(bridge.getActivity());
		new Handler(Looper.getMainLooper()).post(new GoogleAdIdDispatcher(this, aid));
	}
	
}
