package com.brinetec.android.plugin.keyboard;

import android.view.View;

final class RecordCancelClickListener implements View.OnClickListener {
    final VoiceRecordPopup owner;

    RecordCancelClickListener(VoiceRecordPopup popup) {
        this.owner = popup;
    }

    @Override
    public final void onClick(View v) {
        owner.stopRecording();
        owner.callback.onRecordCancel();
        owner.dismiss();
    }
}
