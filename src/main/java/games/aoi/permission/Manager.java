/*
 * Wraps Android runtime-permission checks, permission requests and the app-settings screen for one
 * activity, behind a lazily created shared instance. The host calls setActivity before the other
 * methods and setListener to receive results. requestPermissions opens the system dialog, and the
 * host must pass its own permission callback to onRequestPermissionsResult, which reports the
 * outcome to the listener. Exceptions from the platform calls are logged under the "Unity" tag
 * instead of being thrown.
 */
package games.aoi.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

public class Manager {
    private static final String LOG_TAG = "Unity";
    private static Manager instance;
    private Activity activity;
    private Listener listener;

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static Manager getInstance() {
        if (instance == null) {
            instance = new Manager();
        }
        return instance;
    }

    public void setActivity(final Activity activity) {
        this.activity = activity;
    }
    public void setListener(final Listener l) { this.listener = l; }

    /**
     * Returns true only when the platform reports PERMISSION_GRANTED; any exception is logged and
     * gives false.
     */
    public boolean checkPermission(final String perm) {
        boolean rst = false;
        try {
            if (ContextCompat.checkSelfPermission(activity, perm) == PackageManager.PERMISSION_GRANTED) {
                rst = true;
            }
        }
        catch (Exception e) {
            Log.e(LOG_TAG, "check permission failed");
        }
        finally {
            // Returning from finally makes rst the result on both the normal and the caught path.
            return rst;
        }
    }

    /**
     * True when the system says a rationale should be shown for this permission; any exception is
     * logged and gives false.
     */
    public boolean needExplanation(final String perm) {
        boolean rst = false;
        try {
            rst = ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);
        }
        catch (Exception e) {
            Log.e(LOG_TAG, "check need explanation failed");
        }
        finally {
            return rst;
        }
    }

    /**
     * Requests a single permission, and the answer comes back later through
     * onRequestPermissionsResult with the same code. If the request call itself throws, the
     * listener is told at once that the permission was denied, so the caller still gets a result.
     */
    public void requestPermissions(final String perm, final int code) {
        try {
            ActivityCompat.requestPermissions(activity,
                    new String[]{perm}, code);
        }
        catch (Exception e) {
            Log.e(LOG_TAG, "request permission failed");

            if (this.listener != null) {
                this.listener.OnPermissionResult(code, perm, false);
            }
        }
    }

    /**
     * Only the first permission and the first grant result are reported, which matches the
     * one-permission requests made above. Null or empty arrays give an empty name and granted
     * false.
     */
    public void onRequestPermissionsResult(final int code, final String[] permissions, final int[] grantResults) {
        final boolean granted = (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        final String perm = (permissions != null && permissions.length > 0 ? permissions[0] : "");

        if (this.listener != null) {
            this.listener.OnPermissionResult(code, perm, granted);
        }
    }

    public void gotoSettings() {
        try {
            String action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS;
            // The package name from the application context becomes a "package:" URI, which
            // selects the app whose details page opens.
            Context context = activity.getApplicationContext();
            String packageName = context.getPackageName();
            Uri uri = Uri.fromParts("package", packageName, null);
            Log.i(LOG_TAG, "package name:" + packageName);
            Intent intent = new Intent(action, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
        catch (Exception e) {
            Log.e(LOG_TAG, "goto settings failed");
        }
    }
}
