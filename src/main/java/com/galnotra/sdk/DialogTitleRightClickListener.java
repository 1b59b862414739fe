/*
 * Forwards a click on the title-right icon to the dialog's titleRightListener with
 * CLICK_TITLE_RIGHT. The field is read at click time, and null skips the call.
 */
package com.galnotra.sdk;

import android.view.View;

class DialogTitleRightClickListener implements View.OnClickListener {

    final CommonDialog dialog;

    DialogTitleRightClickListener(CommonDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(View v) {
        if (dialog.titleRightListener != null) {
            dialog.titleRightListener.onButtonClick(dialog, CommonDialog.CLICK_TITLE_RIGHT);
        }
    }

}
