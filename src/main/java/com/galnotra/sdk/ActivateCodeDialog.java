/*
 * Builds the activation-code dialog from a title, an inflated input layout centred in the content
 * area and a confirm button handled by ActivateCodeConfirmListener. An acquire button handled by
 * ActivateCodeAcquireListener is added only when the session holds a non-empty "activate_url"
 * extra. The caller's listener gets the confirm click after validation, and on cancel it is called
 * with which = 3 after the stored code is removed.
 */
package com.galnotra.sdk;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

public class ActivateCodeDialog extends CommonDialog {
    /**
     * Caller's callback, read by ActivateCodeConfirmListener as well as onCancel; when null,
     * confirm and cancel only do their local work.
     */
    CommonDialog.OnButtonClickListener listener;
    String activateUrl;

    public ActivateCodeDialog(Context context,
                              CommonDialog.OnButtonClickListener listener) {
        super(context, R.dimen.lilith_sdk_acti_code_dialog_width, R.dimen.lilith_sdk_common_dialog_height);
        this.listener = listener;
        boolean isForeign = SdkCore.getInstance().isForeign();

        // title Text
        setTitleText(InputValidator.getStringResourceByName(getContext(), isForeign,
                "lilith_sdk_abroad_acti_dialog_title",
                "lilith_sdk_domestic_acti_dialog_title"));

        // title right button
        setTitleRightVisibility(View.GONE);

        // text contents
        View content = getLayoutInflater().inflate(R.layout.lilith_sdk_acti_code, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addContentChild(content, params);

        // left button
        setLeftButtonVisibility(View.VISIBLE);
        setLeftButton(InputValidator.getStringResourceByName(getContext(), isForeign,
                "lilith_sdk_abroad_common_confirm",
                "lilith_sdk_domestic_quit_confirm"), new ActivateCodeConfirmListener(this));

        // right button
        UserSessionManager sessionManager = (UserSessionManager) SdkCore.getInstance().getManager(0);
        if (sessionManager.hasExtra("activate_url")) {
            this.activateUrl = sessionManager.getExtra("activate_url");
        }

        // activateUrl stays null when the extra is absent, so TextUtils.isEmpty covers both a
        // missing and an empty URL and hides the right button in either case.
        if (!TextUtils.isEmpty(activateUrl)) {
            setRightButtonVisibility(View.VISIBLE);
            setButtonWeights(3.0F, 5.0F);
            setRightButton(InputValidator.getStringResourceByName(getContext(), isForeign,
                    "lilith_sdk_abroad_acti_acquire",
                    "lilith_sdk_domestic_acti_acquire"), new ActivateCodeAcquireListener(this));
        } else {
            setRightButtonVisibility(View.GONE);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        UserSessionManager manager = (UserSessionManager) SdkCore.getInstance().getManager(0);
        // Removes any code a previous confirm stored, so a cancelled dialog leaves no
        // "activate_code" extra in the session.
        manager.removeExtra("activate_code");

        if (listener != null) {
            listener.onButtonClick(this, 3);
        }
    }
}
