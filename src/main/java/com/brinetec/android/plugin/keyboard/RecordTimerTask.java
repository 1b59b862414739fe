package com.brinetec.android.plugin.keyboard;

// Shows the seconds recorded, once a second; at the time limit it gives the buttons back.
final class RecordTimerTask implements Runnable {
    final VoiceRecordPopup owner;

    RecordTimerTask(VoiceRecordPopup popup) {
        this.owner = popup;
    }

    @Override
    public final void run() {
        owner.timeText.setText(owner.elapsed + "\"");
        if (owner.elapsed >= owner.maxSeconds) {
            owner.elapsed = 0;
            owner.startButton.setEnabled(true);
            owner.playButton.setEnabled(true);
            owner.finishButton.setEnabled(true);
            owner.cancelButton.setEnabled(true);
            return;
        }
        owner.elapsed++;
        owner.handler.postDelayed(this, 1000);
    }
}
