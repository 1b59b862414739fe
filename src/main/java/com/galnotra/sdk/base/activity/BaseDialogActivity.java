package com.galnotra.sdk.base.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;

import com.galnotra.sdk.LoadingDialog;
import com.galnotra.sdk.Observer2;
import com.galnotra.sdk.SdkCore;
import com.galnotra.sdk.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 对话框样式的SDK界面：标题、加载框、事件监听的注册与注销
 */
public class BaseDialogActivity extends BaseActivity {
    private static final float DESIGN_WIDTH = 360f;
    private static final float DESIGN_HEIGHT = 640f;

    private final List<Observer2> listeners = new ArrayList<>();
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setTitleResource(int resId) {
        setTitle(resId);
    }

    public void showLoadingDialog(String message) {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.setMessageText(message);
        loadingDialog.show();
    }

    /**
     * 关闭加载框
     */
    public void captureScale() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void registerListenerForCode(Observer2 listener, int type) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
            SdkCore.getInstance().addListener(listener, type);
        }
    }

    public void unregisterListener(Observer2 listener) {
        if (listener != null) {
            listeners.remove(listener);
            SdkCore.getInstance().removeListener(listener);
        }
    }

    public void finishActivity() {
        finish();
    }

    public float getWidthScale() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return metrics.widthPixels / metrics.density / DESIGN_WIDTH;
    }

    public float getHeightScale() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return metrics.heightPixels / metrics.density / DESIGN_HEIGHT;
    }

    @Override
    protected void onDestroy() {
        captureScale();
        for (Observer2 listener : new ArrayList<>(listeners)) {
            SdkCore.getInstance().removeListener(listener);
        }
        listeners.clear();
        super.onDestroy();
    }
}
