/*
 * Handles the result of an account update request whose codes are filtered by the parent using the
 * given dealCodes. Either way the progress indicator is closed first. Success broadcasts the new
 * name and account from the headers and finishes the activity; failure shows a toast chosen by the
 * return code.
 */
package com.galnotra.sdk;

import android.content.Intent;
import android.widget.Toast;

import com.galnotra.sdk.domestic.activity.UpdateAliAccountActivity;

import java.util.Map;

public class UpdateMessageReceiver extends CodeFilterObserver {
    final UpdateAliAccountActivity activity;

    public UpdateMessageReceiver(UpdateAliAccountActivity activity, int[] dealCodes) {
        super(dealCodes);
        this.activity = activity;
    }

    @Override
    protected void onSuccess(int requestCode, int code, Map<String, String> headers) {
        UpdateAliAccountActivity.dismissProgress(this.activity);
        Intent intent = new Intent(SdkConstants.EventKeys.getSdkPackageName(this.activity));
        intent.putExtra("type", 15);
        // Null headers still send the broadcast, only without the name and account extras.
        if (headers != null) {
            intent.putExtra("name", headers.get("name"));
            intent.putExtra("account", headers.get("alipay_account"));
        }
        this.activity.sendBroadcast(intent);
        this.activity.finish();
    }

    @Override
    protected void onFailure(int requestCode, int retCode, Map<String, String> headers) {
        UpdateAliAccountActivity.dismissProgress(this.activity);
        // Codes 164 and 165 each show their own string resource; any other code goes to the shared
        // error toast helper.
        switch (retCode) {
            case 164:
                ToastHelper.makeTextRes(this.activity, R.string.lilith_sdk_domestic_update_ali_error_no_platform_account, Toast.LENGTH_SHORT).show();
                return;
            case 165:
                ToastHelper.makeTextRes(this.activity, R.string.lilith_sdk_domestic_update_ali_error_has_bound, Toast.LENGTH_SHORT).show();
                return;
            default:
                InputValidator.showErrorToast(this.activity, retCode, null);
                return;
        }
    }
}
