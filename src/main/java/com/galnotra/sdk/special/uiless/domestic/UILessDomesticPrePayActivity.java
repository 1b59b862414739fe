/*
 * Extends the domestic pre-payment screen so that a result with its lowest bit set offers binding
 * instead of the inherited positive action. In that case the positive button gets the go-to-bind
 * label, and pressing it opens UILessDomesticBindActivity, marked as coming from a bind and told
 * to identify when bit 2 is also set. Other results are handled by the parent.
 */
package com.galnotra.sdk.special.uiless.domestic;

import android.content.Intent;

import com.galnotra.sdk.R;
import com.galnotra.sdk.domestic.activity.DomesticPrePayActivity;

/**
 * 支付识别
 */
public class UILessDomesticPrePayActivity extends DomesticPrePayActivity {
    private static final int REQUEST_CODE_IDENTIFY = 8001;
    private static final int REQUEST_CODE_BIND = 8001;

    @Override
    public String getPositiveButtonText(int result) {
        // A result of 3 takes this branch and sends should_identify true; a result of 2 goes to
        // the parent.
        if ((result & 1) == 1) {
            return getResources().getString(R.string.lilith_sdk_domestic_go_to_bind);
        }
        return super.getPositiveButtonText(result);
    }

    @Override
    public void performPositiveAction(int result) {
        if ((result & 1) == 1) {
            Intent identifyIntent = new Intent(this, UILessDomesticBindActivity.class);
            identifyIntent.putExtra(UILessDomesticPhoneActionActivity.EXTRA_FROM, UILessDomesticPhoneActionActivity.FROM_BIND);
            identifyIntent.putExtra(UILessDomesticPhoneActionActivity.EXTRA_SHOULD_IDENTIFY,
                    ((result & 2) == 2));
            startActivityForResult(identifyIntent, REQUEST_CODE_BIND);
        } else {
            super.performPositiveAction(result);
        }
    }
}
