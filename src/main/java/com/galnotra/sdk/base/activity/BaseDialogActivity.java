package com.galnotra.sdk.base.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;

import com.galnotra.sdk.LoadingDialog;
import com.galnotra.sdk.base.BaseActivity;

/**
 * 对话框样式的SDK界面：标题、加载框
 */
public class BaseDialogActivity extends BaseActivity {
    private static final float DESIGN_WIDTH = 360f;
    private static final float DESIGN_HEIGHT = 640f;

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
        super.onDestroy();
    }
}
