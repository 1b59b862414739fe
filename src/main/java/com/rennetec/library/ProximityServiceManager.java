/*
 * Broadcast receiver that starts ProximityService on boot, power connect or disconnect and user
 * unlock when auto start is enabled, and that forwards install referrers to the server. Each such
 * broadcast first reads an optional ProximityConfiguration class in the host package by
 * reflection, then applies the stored configuration. The referrer upload runs on its own thread
 * through InstallReferrerTask, which uses the context saved in onReceive.
 */
package com.rennetec.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Debug;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.HashMap;

public class ProximityServiceManager extends BroadcastReceiver {
	private Context appContext;

	public class InstallReferrerTask implements Runnable {
		private final String referrer;

		InstallReferrerTask(String referrer) {
			this.referrer = referrer;
		}
		@Override
		public void run() {
			// Gives this new thread a Looper before ServerClient is created and used on it.
			Looper.prepare();
			if (ProximityConfig.DEBUG_LOG) {
				Log.i("ProximitySDK", "InstallTracking - starting.");
			}
			ServerClient client = new ServerClient(appContext);
			client.sendInstall(referrer);
		}
	}
	/**
	 * A missing class or field leaves the auto start setting as it was; stored settings are
	 * applied only when ConfigStorage returns a map.
	 */
	private void loadConfiguration(Context context, ProximityConfig config) {
		// Expected class:
		// 
		// public class ProximityConfiguration {
		//		public static boolean SERVICE_AUTO_START = true;
		// }
		//
		// Modify the following value in your package ProximityConfiguration class 
		// to enable/disable Proximity auto start

		try {
			String configClassName = context.getPackageName() + ".ProximityConfiguration";
			Log.i("ProximitySDK", "Reading Proximity Configuration class " + configClassName);
			Class clazz = Class.forName(configClassName);
			try {
				Field field = clazz.getField("SERVICE_AUTO_START");
				// SERVICE_AUTO_START is static, so the object passed to get is ignored.
				boolean autoStart = (Boolean) field.get(clazz);
				config.setAutoStart(autoStart);
				if (ProximityConfig.DEBUG_LOG) {
					Log.i("ProximitySDK", "Set ProximityConfiguration Class value SERVICE_AUTO_START to " + String.valueOf(autoStart));
				}
			} catch (NoSuchFieldException e) {
				if (ProximityConfig.DEBUG_LOG) {
					Log.i("ProximitySDK", "No ProximityConfiguration Class value SERVICE_AUTO_START");
				}
			} catch (IllegalAccessException e) {
				if (ProximityConfig.DEBUG_LOG) {
					Log.i("ProximitySDK", "No ProximityConfiguration illegal access.");
				}
				e.printStackTrace();
			}
		} catch (ClassNotFoundException e) {
			if (ProximityConfig.DEBUG_LOG) {
				Log.i("ProximitySDK", "No ProximityConfiguration Class found.");
			}
		} catch (IllegalArgumentException e) {
			if (ProximityConfig.DEBUG_LOG) {
				Log.i("ProximitySDK", "No ProximityConfiguration illegal argument.");
			}
			e.printStackTrace();
		}

		HashMap<String,String> configMap = ConfigStorage.loadConfig(context);
		if (configMap != null) {
			ServiceController.getInstance().configure(configMap);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		if (ProximityConfig.WAIT_FOR_DEBUGGER) {
			Debug.waitForDebugger();
		}

		String action = intent.getAction();
		if (ProximityConfig.DEBUG_LOG) {
			Log.i("ProximitySDK", "ProximityServiceManager received action to start service " + action);
		}

		// Saved for InstallReferrerTask, which reads it later on its own thread.
		appContext = context;
		if (Intent.ACTION_BOOT_COMPLETED.equals(action)
				|| Intent.ACTION_POWER_CONNECTED.equals(action)
				|| Intent.ACTION_POWER_DISCONNECTED.equals(action)
				|| Intent.ACTION_USER_PRESENT.equals(action)) {
			ProximityConfig config = ProximityConfig.getInstance();
			// Loaded on every trigger, so a changed SERVICE_AUTO_START takes effect at the next
			// broadcast.
			loadConfiguration(appContext, config);
			if (config.isAutoStart()) {
				Intent activityIntent = new Intent(context, ProximityService.class);
				activityIntent.setAction("com.smartwhere.proximity.servicecommand");
				activityIntent.putExtra("command", "bootstrap");
				context.startService(activityIntent);
				Log.i("ProximitySDK", "starting service via ProximityServiceManager");
			} else {
				Log.i("ProximitySDK", "ProximityServiceManager - SERVICE_AUTO_START disabled");
			}
		} else if (action.equals("com.android.vending.INSTALL_REFERRER")) {
			ProximityConfig config = ProximityConfig.getInstance();
			loadConfiguration(appContext, config);
			try {
				String referrer = intent.getStringExtra("referrer");
				if (ProximityConfig.DEBUG_LOG) {
					Log.d("REFERRER", "ReferrerReceiver. " + referrer);
				}
				InstallReferrerTask trackerTask = new InstallReferrerTask(referrer);
				// The upload runs off the receiver's thread, since onReceive is expected to return
				// quickly.
				Thread trackerThread = new Thread(trackerTask);
				trackerThread.start();

			} catch (Exception e) {
				Log.d("REFERRER", "ReferrerReceiver. Exception " + e.getMessage());
				e.printStackTrace();
			}
		}
	}
}
