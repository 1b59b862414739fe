/*
 * Contract for a view with a protocol-agreement checkbox: read or set the checked state, listen
 * for changes, and pass a scale for the protocol activity.
 */
package com.galnotra.sdk;

import android.widget.CompoundButton;

/**
 * Description 标识一个具备协议选择功能的{@link View}
 */
public interface ProtocolCheckable {

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener);

	public void setChecked(boolean checked);

	public boolean getChecked();
	
	public void setProtocolActivityScale(float scale);
	
}
