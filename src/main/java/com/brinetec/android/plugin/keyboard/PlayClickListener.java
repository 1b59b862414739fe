package com.brinetec.android.plugin.keyboard;

import android.view.View;

final class PlayClickListener implements View.OnClickListener {
    final VoiceRecordPopup owner;

    PlayClickListener(VoiceRecordPopup popup) {
        this.owner = popup;
    }

    @Override
    public final void onClick(View v) {
        if (owner.startPlayback() == 0) {
            owner.playButton.setEnabled(false);
        }
    }
}
