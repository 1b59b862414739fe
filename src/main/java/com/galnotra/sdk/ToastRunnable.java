package com.galnotra.sdk;

import android.content.Context;
import android.widget.Toast;

/**
 * 在主线程显示一条提示
 */
class ToastRunnable implements Runnable {
    final Context context;
    final String message;

    ToastRunnable(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    @Override
    public void run() {
        ToastHelper.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
