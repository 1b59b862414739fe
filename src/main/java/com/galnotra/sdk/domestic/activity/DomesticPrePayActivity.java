package com.galnotra.sdk.domestic.activity;

import android.content.Intent;

import com.galnotra.sdk.R;

/**
 * pre-pay user validation detail. This class performs specific user identification
 * logic.
 */
public class DomesticPrePayActivity extends AbstractDomesticPrePayActivity {
    /**
     * Request code for the identify screen. Its result arrives in onActivityResult.
     */
    private static final int REQUEST_IDENTIFY = 7001;

    @Override
    public String getPositiveButtonText(final int flags) {
        // Only the unidentified bit yields a button. An identified guest sees only cancel.
        return ((flags & FLAG_UNIDENTIFIED) == FLAG_UNIDENTIFIED) ? getResources().getString(R.string.lilith_sdk_domestic_go_to_identify) : null;
    }

    @Override
    public void performPositiveAction(final int flags) {
        // A flag set holding only FLAG_GUEST does nothing here.
        if ((flags & FLAG_UNIDENTIFIED) == FLAG_UNIDENTIFIED) {
            // go to real name verify
            startActivityForResult(new Intent(this, DomesticIdentifyActivity.class), REQUEST_IDENTIFY);
        }
    }

}
