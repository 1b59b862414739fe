/*
 * Dialog button listener that cancels the dialog it is attached to. Unlike a plain dismiss, this
 * notifies any OnCancelListener registered on that dialog.
 */
package com.galnotra.sdk;

import android.content.DialogInterface;

import com.galnotra.sdk.domestic.LilithSDKDomesticProxy;

public class CancelOnClickListener implements DialogInterface.OnClickListener {

	final LilithSDKDomesticProxy proxy;
	
	public CancelOnClickListener(LilithSDKDomesticProxy proxy) {
		this.proxy = proxy;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
	
}
