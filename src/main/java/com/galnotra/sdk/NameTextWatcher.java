package com.galnotra.sdk;

import android.text.Editable;
import android.text.TextWatcher;

import com.galnotra.sdk.common.widget.ContentStateDrawableEditText;
import com.galnotra.sdk.domestic.activity.DomesticIdentifyActivity;
import com.galnotra.sdk.domestic.activity.UpdateAliAccountActivity;

/**
 * 姓名输入框：输入为合法中文姓名时标记为有效
 */
public class NameTextWatcher implements TextWatcher {
    final DomesticIdentifyActivity identifyActivity;
    final UpdateAliAccountActivity aliAccountActivity;

    public NameTextWatcher(DomesticIdentifyActivity activity) {
        this.identifyActivity = activity;
        this.aliAccountActivity = null;
    }

    public NameTextWatcher(UpdateAliAccountActivity activity) {
        this.identifyActivity = null;
        this.aliAccountActivity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        ContentStateDrawableEditText nameText = identifyActivity != null
                ? DomesticIdentifyActivity.getNameText(identifyActivity)
                : UpdateAliAccountActivity.getNameEdit(aliAccountActivity);
        if (nameText != null) {
            nameText.setContentValid(InputValidator.isValidChineseName(s));
        }
    }
}
