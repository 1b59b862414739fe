package com.galnotra.sdk;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 对话框显示时：按需隐藏导航栏，恢复窗口焦点（显示前设置了FLAG_NOT_FOCUSABLE），再通知原监听
 */
class DialogShowListener implements DialogInterface.OnShowListener {
    private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

    private final int navigationBarVisible;
    private final DialogInterface.OnShowListener listener;

    DialogShowListener(int navigationBarVisible, DialogInterface.OnShowListener listener) {
        this.navigationBarVisible = navigationBarVisible;
        this.listener = listener;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        if (dialogInterface instanceof Dialog) {
            Window window = ((Dialog) dialogInterface).getWindow();
            if (window != null) {
                if (navigationBarVisible == 0) {
                    window.getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS);
                }
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        }
        if (listener != null) {
            listener.onShow(dialogInterface);
        }
    }
}
