package com.brinetec.android.plugin.keyboard;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brinetec.android.plugin.util.ResourceUtil;

final class DigitClickListener implements View.OnClickListener {
	final CreditKeyboard owner;
	
	DigitClickListener(CreditKeyboard keyboard) {
		this.owner = keyboard;
	}

	EditText field;

	DigitClickListener(PlainPasswordKeyboard keyboard, EditText passwordField) {
		this.owner = null;
		this.field = passwordField;
	}
	
	@Override
	public final void onClick(View view) {
		if (owner == null) {
			field.append(((Button) view).getText());
			return;
		}
		int bgId = 0;

        if(owner.highlighted) {
            bgId = ResourceUtil.getResourceId(owner.activity, "brinetec_plugin_editbg", "drawable");
            owner.keyboardLayout.setBackgroundResource(bgId);
            owner.highlighted = false;
        }

        Button button = (Button)view;
        view.setPressed(true);
     
        CharSequence text = owner.passwordField.getText();
        if(TextUtils.isEmpty(text) || text.length() < owner.maxLength) {
        	String newText = CreditKeyboard.access$2800(owner, button.getText());
        	owner.passwordField.setText(newText);
        }
        
        return;
	}
}
