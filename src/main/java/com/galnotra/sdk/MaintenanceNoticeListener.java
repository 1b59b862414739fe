/*
 * Button listener for the service maintenance dialog: on click it starts an ACTION_VIEW intent for
 * the stored Uri from the stored activity, ignoring the dialog and the index.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

class MaintenanceNoticeListener implements CommonDialog.OnButtonClickListener {

    final ServiceMaintenanceObserver owner;
    final Uri uri;
    final Activity activity;

    MaintenanceNoticeListener(ServiceMaintenanceObserver serviceMaintenanceObserver, Uri uri, Activity activity) {
        this.owner = serviceMaintenanceObserver;
        this.uri = uri;
        this.activity = activity;
    }

    @Override
    public void onButtonClick(CommonDialog dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        // startActivity throws ActivityNotFoundException if no app can handle the Uri.
        activity.startActivity(intent);
    }
}
