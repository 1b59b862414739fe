/*
 * Passes a click on the left button to the dialog's leftListener with CLICK_LEFT. The listener is
 * looked up at click time, and nothing happens when it is null.
 */
package com.galnotra.sdk;

import android.view.View;

class LeftClickListener implements View.OnClickListener {
    
    final CommonDialog dialog;
    
    LeftClickListener(CommonDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.leftListener != null) {
            dialog.leftListener.onButtonClick(dialog, CommonDialog.CLICK_LEFT);
        }
    }

}
