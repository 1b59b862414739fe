/*
 * Checks and requests Android runtime permissions for the Unity activity and reports the status as
 * an int: 1 when granted, otherwise 0. requestPermission asks the system only when hasPermission
 * does not return 1. Below API 23 every permission counts as granted and nothing is requested.
 */
package games.aoi.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.unity3d.player.UnityPlayer;

public class UserAuthorizationHelper {
	public static void requestPermission(String permissionStr) {
		if (android.os.Build.VERSION.SDK_INT < 23) {
			return;
		} else {
			int consent = hasPermission(permissionStr);

			if (consent != UserAuthorizationStatus.Authorized.GetValue()) {
				String[] permissions = new String[]{permissionStr};
				// The request code is 0. The user's answer arrives later through the activity's
				// permission-result callback, so this method returns before the user responds.
				UnityPlayer.currentActivity.requestPermissions(permissions, 0); 
			}
		}
	}

	public static int hasPermission(String permissionStr) {
		int status = UserAuthorizationStatus.NotDetermined.GetValue();

		if (android.os.Build.VERSION.SDK_INT < 23) {
			status = UserAuthorizationStatus.Authorized.GetValue();
		} else {
			Context context = UnityPlayer.currentActivity.getApplicationContext();
			int permission = context.checkCallingOrSelfPermission(permissionStr);
			// A denied check maps to 0, not to Denied (2). Any other result also leaves status at
			// 0.
			switch (permission) {
				case PackageManager.PERMISSION_DENIED:
					// DENIED
					status = UserAuthorizationStatus.NotDetermined.GetValue();
					break;
				case PackageManager.PERMISSION_GRANTED:
					// GRANTED
					status = UserAuthorizationStatus.Authorized.GetValue();
					break;
			}
		}

		return status;
	}

	private enum UserAuthorizationStatus {
		NotDetermined(0),
		Authorized(1),
		Denied(2);

		private UserAuthorizationStatus(int value) {
			this.value = value;
		}

		public int GetValue() {
			return value;
		}

		private final int value;
	}
}
