/*
 * Activity lifecycle callbacks that tell the EventStore when the app's activities resume and
 * pause, with the pause time taken from getCurrentTime. The constructor initializes the store
 * once. Both callbacks log an error and return when EventStore.getInstance gives null, and the
 * other callbacks do nothing.
 */
package com.rennetec.library;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;

@RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ProximityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
	private Context appContext;

	public ProximityLifecycleCallbacks(Context context) {
		appContext = context;
		
		EventStore store = EventStore.getInstance(context);
		if (store != null ) {
			store.initialize(context);
		}
	}

	/**
	 * Protected, so a subclass can supply a different clock for the time passed to recordPause.
	 */
	protected long getCurrentTime() {
		return System.currentTimeMillis();
	}
	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

	}

	@Override
	public void onActivityStarted(Activity activity) {

	}

	@Override
	public void onActivityResumed(Activity activity) {
		EventStore store = EventStore.getInstance(appContext);
		if (store == null) {
			Logger.error(appContext, "ProximitySDK", "ProximityLifecycleCallbacks: onActivityResumed: eventList is null");
			return;
		}
		store.recordResume(appContext);

		Logger.info(appContext, "ProximitySDK", "ProximityLifecycleCallbacks: onActivityResumed: " + activity.toString());
	}

	@Override
	public void onActivityPaused(Activity activity) {
		// The time is read before the store lookup, so the recorded pause stays as close to the
		// callback as possible.
		long pauseTime = getCurrentTime();
		EventStore store = EventStore.getInstance(appContext);
		if (store == null) {
			Logger.error(appContext, "ProximitySDK", "ProximityLifecycleCallbacks: onActivityPaused: eventList is null");
			return;
		}
		store.recordPause(appContext, pauseTime);

		Logger.info(appContext,"ProximitySDK", "ProximityLifecycleCallbacks: onActivityPaused: removing activity " + activity.toString());
	}

	@Override
	public void onActivityStopped(Activity activity) {

	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

	}

	@Override
	public void onActivityDestroyed(Activity activity) {

	}
}
