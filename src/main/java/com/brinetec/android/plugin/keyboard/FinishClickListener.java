package com.brinetec.android.plugin.keyboard;

import android.view.View;

import com.brinetec.android.plugin.location.RecordFile;

final class FinishClickListener implements View.OnClickListener {
    final VoiceRecordPopup owner;

    FinishClickListener(VoiceRecordPopup popup) {
        this.owner = popup;
    }

    @Override
    public final void onClick(View v) {
        owner.stopRecording();
        owner.callback.onRecordFinish(RecordFile.path);
        owner.dismiss();
    }
}
