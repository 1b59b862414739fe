package com.brinetec.android.plugin.keyboard;

// Stops the recording when its time limit is reached.
final class RecordThread implements Runnable {
    final VoiceRecordPopup owner;
    final int seconds;

    RecordThread(VoiceRecordPopup popup, int sec) {
        this.owner = popup;
        this.seconds = sec;
    }

    @Override
    public final void run() {
        try {
            Thread.sleep(seconds * 1000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        owner.stopRecording();
    }
}
