/*
 * Validates the ID number after every edit in the identify screen's input. A failed checksum marks
 * the field invalid and hides the notice. A passed checksum marks the field valid and shows the
 * notice only when isValidIdCard also rejects the input.
 */
package com.galnotra.sdk;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.galnotra.sdk.domestic.activity.DomesticIdentifyActivity;

public class IdentifyTextWatcher implements TextWatcher {
    final DomesticIdentifyActivity activity;

    public IdentifyTextWatcher(DomesticIdentifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (InputValidator.isValidIdCardChecksum(s)) {
            DomesticIdentifyActivity.getIdText(activity).setContentValid(true);

            if (InputValidator.isValidIdCard(s)) {
                DomesticIdentifyActivity.getNoticeText(activity).setVisibility(View.INVISIBLE);
            } else {
                DomesticIdentifyActivity.getNoticeText(activity).setVisibility(View.VISIBLE);
            }

        } else {
            DomesticIdentifyActivity.getIdText(activity).setContentValid(false);

            // Visibility is set only when it differs, so each keystroke with a bad checksum leaves
            // an already hidden notice untouched.
            if (DomesticIdentifyActivity.getNoticeText(activity).getVisibility() != View.INVISIBLE) {
                DomesticIdentifyActivity.getNoticeText(activity).setVisibility(View.INVISIBLE);
            }
        }
    }
}
