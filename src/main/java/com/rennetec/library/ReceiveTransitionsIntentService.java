/*
 * Intent service that receives Play services geofencing events. It sends each enter, exit or dwell
 * to ProximityService as one "geofence-transition" intent per triggering fence, carrying the
 * fence's request id and the raw transition code. Error events are only logged in debug builds,
 * and other transition codes are dropped.
 */
package com.rennetec.library;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.List;

public class ReceiveTransitionsIntentService extends IntentService {

	public ReceiveTransitionsIntentService() {
		super("ReceiveTransitionsIntentService");
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		// onHandleIntent runs on the IntentService worker thread, handling one intent at a time.
		GeofencingEvent event = GeofencingEvent.fromIntent(intent);

		if (event.hasError()) {
			String errorMessage = GeofenceErrors.getErrorMessage(event.getErrorCode());
			if (ProximityConfig.DEBUG_LOG) {
				Log.e("ProximitySDK", errorMessage);
			}
		}
		else {

			int transition = event.getGeofenceTransition();

			if (transition == Geofence.GEOFENCE_TRANSITION_ENTER
					|| transition == Geofence.GEOFENCE_TRANSITION_EXIT
					|| transition == Geofence.GEOFENCE_TRANSITION_DWELL  ) {
				List <Geofence> triggeringGeofences = event.getTriggeringGeofences();
				Context context = getApplicationContext();
				for (int i = 0; i < triggeringGeofences.size(); i++) {
					Geofence fence = triggeringGeofences.get(i);
					// The request id is the fence id set in Fence.buildGeofence, which lets
					// ProximityService find the fence again.
					String id = fence.getRequestId();
					if (ProximityConfig.DEBUG_LOG)
						Log.i("ProximitySDK", "(geofence-transition) received geofence event id=" + id);
					Intent doIntent = new Intent(this, ProximityService.class);
					doIntent.setAction("geofence-transition");
					Bundle bundle = new Bundle();
					bundle.putString("id", id);
					bundle.putInt("transition", transition);
					doIntent.putExtras(bundle);
					// One service start per triggering fence, so several fences in one event each
					// get their own intent.
					context.startService(doIntent);
				}
				if (ProximityConfig.DEBUG_LOG) {
					Log.d("ProximitySDK","(geofence-transition) Received transition type: " + String.valueOf(transition));
				}
			} else {
				if (ProximityConfig.DEBUG_LOG) {
					Log.d("ProximitySDK","(geofence-transition) Received invalid geofence transition type of " + String.valueOf(transition));
				}
			}
		}
	}
}
