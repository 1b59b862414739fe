package com.brinetec.android.plugin.keyboard;

import android.view.View;

final class RecordStartListener implements View.OnClickListener{
	
	final VoiceRecordPopup owner;

	RecordStartListener(VoiceRecordPopup recordView) {
		this.owner = recordView;
	}

	@Override
	public final void onClick(View v) {
		if (VoiceRecordPopup.access$3000(owner, owner.maxSeconds) == 0) {
			owner.finishButton.setEnabled(false);
	        owner.playButton.setEnabled(false);
	        owner.startButton.setEnabled(false);
	        owner.cancelButton.setEnabled(false);
	        
	        owner.timeText.setVisibility(View.VISIBLE);
	        owner.handler.post(owner.timerTask);
		}
	    
		return;
	}
}
