package com.galnotra.sdk.domestic.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.galnotra.sdk.DialogCancelClickListener;
import com.galnotra.sdk.InputValidator;
import com.galnotra.sdk.PrePayCancelListener;
import com.galnotra.sdk.PrePayRetryListener;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkConstants;
import com.galnotra.sdk.SdkCore;
import com.galnotra.sdk.UserSessionManager;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.PayType;

/**
 * A framework to support user validation during pre-pay operation.<br/>
 * Guest users and unidentified users are shown a notice before the pay UI is opened.
 * To implement a good pre-pay process, outside application may implement a customized pre-pay activity
 * extending this class, and dealing with the following two requirements:
 * <ul>
 *     <li> Specify a positive button text which will be shown to user. You may return a null value
 *          if you don't want the notice to have a positive button.
 *     <li> Perform specific action when positive button is clicked. For example, go to user
 *          identify UI if user failed pre-pay pre-check.
 * </ul>
 */
public abstract class AbstractDomesticPrePayActivity extends BaseActivity {
    /**
     * These are bit flags and may be combined. FLAG_GUEST | FLAG_UNIDENTIFIED = 3.
     */
    public static final int FLAG_NONE = 0;
    public static final int FLAG_GUEST = (1<<0);
    public static final int FLAG_UNIDENTIFIED = (1<<1);

    // pay activity is launched?
    private boolean payLaunched = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTransparentContent(true);
        super.onCreate(savedInstanceState);

        setExtraFlags(3);

        User user = ((UserSessionManager) SdkCore.getInstance().getManager(0)).getUser();
        if (user != null) {
            // Each flag is set independently, so an unidentified guest gets both bits.
            int flags = 0;
            if (user.isGuest()) {
                flags |= FLAG_GUEST;
            }
            if (!user.userInfo.isIdentified()) {
                flags |= FLAG_UNIDENTIFIED;
            }
            if (flags != 0) {
                // The guest bit takes precedence. A guest gets the bind-and-identify message
                // whether or not they are identified.
                final int resId = ((flags & FLAG_GUEST) == FLAG_GUEST) ?
                        R.string.lilith_sdk_domestic_guest_pay_notice_bind_and_identify
                        : R.string.lilith_sdk_domestic_guest_pay_notice_identify;
                AlertDialog.Builder builder = InputValidator.createAlertDialogBuilder(this)
                        .setCancelable(true)
                        .setNegativeButton(R.string.lilith_sdk_domestic_quit_cancel, new DialogCancelClickListener(this))
                        .setOnCancelListener(new PrePayCancelListener(this))
                        .setMessage(resId);
                // A null text leaves the dialog with only the cancel button.
                final String text = getPositiveButtonText(flags);
                if (text != null) {
                    builder.setPositiveButton(text, new PrePayRetryListener(this, flags));
                }
                AlertDialog dialog = builder.create();
                // Back still cancels, because setCancelable(true) is set. A touch outside the
                // dialog does not.
                dialog.setCanceledOnTouchOutside(false);
                InputValidator.setDialogShowListener(dialog, null);
                dialog.show();
            } else {
                // The user is neither a guest nor unidentified, so pay opens at once.
                updateSystemUi();
            }
        } else {
            // With no logged-in user, the notice is skipped and pay opens directly.
            updateSystemUi();
        }
    }

    /**
     * @param flags combination of FLAG_GUEST and FLAG_UNIDENTIFIED
     * @return positive button text, or null for no positive button
     */
    public abstract String getPositiveButtonText(final int flags);

    /**
     * @param flags combination of FLAG_GUEST and FLAG_UNIDENTIFIED
     */
    public abstract void performPositiveAction(final int flags);

    /**
     * The requestCode is ignored, and the user is re-checked on any result. Pay opens only if the
     * user is now a non-guest and identified. Otherwise the activity finishes without pay, and
     * onDestroy reports a failed payment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        User user = ((UserSessionManager) SdkCore.getInstance().getManager(0)).getUser();
        if (user == null || user.isGuest() || !user.userInfo.isIdentified()) {
            finish();
        } else {
            updateSystemUi();
        }
    }

    private void updateSystemUi() {
        // This must be set before finish(), so that onDestroy skips the failure broadcast.
        payLaunched = true;
        Intent payIntent = new Intent(this, PayActivity.class);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing pay_value is forwarded as 0. With a null intent, PayActivity starts with
            // no extras.
            payIntent.putExtra("pay_value",
                    intent.getIntExtra("pay_value", 0));
            payIntent.putExtra("pay_name",
                    intent.getStringExtra("pay_name"));
            payIntent.putExtra("pay_desc",
                    intent.getStringExtra("pay_desc"));
            payIntent.putExtra("pay_currency",
                    intent.getStringExtra("pay_currency"));
            payIntent.putExtra("context",
                    intent.getStringExtra("context"));
        }
        startActivity(payIntent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving without opening pay sends a failure stats broadcast of type 5 with an empty
        // item_id. The price comes from pay_value, which is 0 when missing.
        if (!payLaunched) {
            Intent statsIntent = new Intent(SdkConstants.EventKeys.getSdkPackageName(this));
            statsIntent.putExtra("type", 5);
            statsIntent.putExtra("success", false);
            statsIntent.putExtra("item_id", "");
            statsIntent.putExtra("pay_type", PayType.TYPE_NONE);
            Intent intent = getIntent();
            if (intent != null) {
                statsIntent.putExtra("price", intent.getIntExtra("pay_value", 0));
            }
            sendBroadcast(statsIntent);
        }
    }

}
