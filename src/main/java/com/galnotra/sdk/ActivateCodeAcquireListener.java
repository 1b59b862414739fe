package com.galnotra.sdk;

import android.content.Intent;
import android.net.Uri;

/**
 * 激活码对话框的"获取激活码"按钮：用浏览器打开获取激活码的页面
 */
class ActivateCodeAcquireListener implements CommonDialog.OnButtonClickListener {
    final ActivateCodeDialog dialog;

    ActivateCodeAcquireListener(ActivateCodeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onButtonClick(CommonDialog dialogRef, int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(dialog.activateUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dialog.getContext().startActivity(intent);
    }
}
