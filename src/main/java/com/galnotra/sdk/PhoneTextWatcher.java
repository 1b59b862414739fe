package com.galnotra.sdk;

import android.text.Editable;
import android.text.TextWatcher;

import com.galnotra.sdk.base.activity.PhoneAssociateActivity;
import com.galnotra.sdk.common.widget.ContentStateDrawableEditText;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticPhoneActionActivity;

/**
 * 手机号输入框：标记输入是否有效，并刷新依赖手机号的按钮
 */
public class PhoneTextWatcher implements TextWatcher {
    final PhoneAssociateActivity associateActivity;
    final UILessDomesticPhoneActionActivity phoneActionActivity;

    public PhoneTextWatcher(PhoneAssociateActivity activity) {
        this.associateActivity = activity;
        this.phoneActionActivity = null;
    }

    public PhoneTextWatcher(UILessDomesticPhoneActionActivity activity) {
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
        if (associateActivity != null) {
            // 关联手机时可带区号，只要求为数字
            PhoneAssociateActivity.getLeftImage(associateActivity).setContentValid(InputValidator.isDigits(s));
            PhoneAssociateActivity.updateAcquireButtonFor(associateActivity);
            PhoneAssociateActivity.updateSubmitButtonFor(associateActivity);
        } else {
            ((ContentStateDrawableEditText) phoneActionActivity.findViewById(R.id.phone_text))
                    .setContentValid(InputValidator.isValidPhoneNumber(s));
        }
    }
}
