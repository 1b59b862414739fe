/*
 * Click listener that forwards a tap to CommonTitleActivity.performTitleTapped for its activity,
 * whichever view was clicked.
 */
package com.galnotra.sdk;

import android.view.View;

import com.galnotra.sdk.base.activity.CommonTitleActivity;

public class TitleRightClickListener implements View.OnClickListener {
    final CommonTitleActivity activity;

    public TitleRightClickListener(CommonTitleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        CommonTitleActivity.performTitleTapped(activity);
    }
}
