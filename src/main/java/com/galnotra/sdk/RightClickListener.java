/*
 * Passes a click on the right button to the dialog's rightListener with CLICK_RIGHT. The listener
 * is read at click time, and a null listener is skipped.
 */
package com.galnotra.sdk;

import android.view.View;

class RightClickListener implements View.OnClickListener {
    
    final CommonDialog dialog;
    
    RightClickListener(CommonDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.rightListener != null) {
            dialog.rightListener.onButtonClick(dialog, CommonDialog.CLICK_RIGHT);
        }
    }

}
