/*
 * When a dialog button is clicked, starts an ACTION_VIEW intent for the stored Uri from the stored
 * activity. The dialog and the button index are ignored.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

class MaintenanceLinkListener implements CommonDialog.OnButtonClickListener {

    final JsonMaintenanceObserver owner;
    final Uri uri;
    final Activity activity;

    MaintenanceLinkListener(JsonMaintenanceObserver jsonMaintenanceObserver, Uri uri, Activity activity) {
        this.owner = jsonMaintenanceObserver;
        this.uri = uri;
        this.activity = activity;
    }

    @Override
    public void onButtonClick(CommonDialog dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        // startActivity throws ActivityNotFoundException if no installed app can handle the Uri.
        activity.startActivity(intent);
    }
}
