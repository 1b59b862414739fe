package com.galnotra.sdk;

import android.text.Editable;
import android.text.TextWatcher;

import com.galnotra.sdk.base.activity.PhoneAssociateActivity;
import com.galnotra.sdk.common.widget.ContentStateDrawableEditText;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticPhoneActionActivity;

/**
 * 短信验证码输入框：标记输入是否有效，并刷新提交按钮
 */
public class AuthCodeTextWatcher implements TextWatcher {
    final PhoneAssociateActivity associateActivity;
    final UILessDomesticPhoneActionActivity phoneActionActivity;

    public AuthCodeTextWatcher(PhoneAssociateActivity activity) {
        this.associateActivity = activity;
        this.phoneActionActivity = null;
    }

    public AuthCodeTextWatcher(UILessDomesticPhoneActionActivity activity) {
        this.associateActivity = null;
        this.phoneActionActivity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        boolean valid = InputValidator.isValidSmsCode(s);
        if (associateActivity != null) {
            PhoneAssociateActivity.getAuthCodeEditText(associateActivity).setContentValid(valid);
            PhoneAssociateActivity.updateSubmitButtonFor(associateActivity);
        } else {
            ((ContentStateDrawableEditText) phoneActionActivity.findViewById(R.id.auth_code_text)).setContentValid(valid);
        }
    }
}
