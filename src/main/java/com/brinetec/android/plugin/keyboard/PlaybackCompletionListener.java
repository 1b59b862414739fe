package com.brinetec.android.plugin.keyboard;

import android.media.MediaPlayer;

final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    final VoiceRecordPopup owner;

    PlaybackCompletionListener(VoiceRecordPopup popup) {
        this.owner = popup;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        mp.release();
        owner.playing = false;
        owner.playButton.setEnabled(true);
    }
}
