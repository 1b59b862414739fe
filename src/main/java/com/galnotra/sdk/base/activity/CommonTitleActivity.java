package com.galnotra.sdk.base.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnotra.sdk.ClickThrottle;
import com.galnotra.sdk.R;
import com.galnotra.sdk.TitleBackClickListener;
import com.galnotra.sdk.TitleRightClickListener;
import com.galnotra.sdk.base.BaseActivity;

/**
 * 带标题栏(返回按钮、logo、标题、右侧按钮)的SDK界面。
 * 子类的 setContentView 内容放在标题栏下方的内容区；"appended_scale" 附加的缩放比例作用于整个界面。
 */
public class CommonTitleActivity extends BaseActivity {
    private View rootView;
    private View leftButton;
    private View rightButton;
    private ViewGroup contentLayout;
    private float appendedScale = 1f;

    public static void performBackPressed(CommonTitleActivity activity) {
        activity.handleBackPressed();
    }

    public static void performTitleTapped(CommonTitleActivity activity) {
        activity.onTitleTapped();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.lilith_sdk_common_title_layout);
        rootView = findViewById(R.id.common_title_root);
        leftButton = findViewById(R.id.common_title_left);
        rightButton = findViewById(R.id.common_title_right);
        contentLayout = (ViewGroup) findViewById(R.id.common_content);
        leftButton.setOnClickListener(new ClickThrottle(new TitleBackClickListener(this)));
        rightButton.setOnClickListener(new ClickThrottle(new TitleRightClickListener(this)));
        if (getIntent() != null) {
            appendedScale = getIntent().getFloatExtra("appended_scale", 1f);
        }
        if (appendedScale > 0 && appendedScale != 1f) {
            rootView.setScaleX(appendedScale);
            rootView.setScaleY(appendedScale);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        contentLayout.removeAllViews();
        LayoutInflater.from(this).inflate(layoutResID, contentLayout, true);
    }

    @Override
    public void setContentView(View view) {
        contentLayout.removeAllViews();
        contentLayout.addView(view);
    }

    @Override
    public void onBackPressed() {
        handleBackPressed();
    }

    /**
     * 返回键与标题栏返回按钮
     */
    protected void handleBackPressed() {
        finish();
    }

    /**
     * 标题栏右侧按钮：关闭界面
     */
    protected void onTitleTapped() {
        finish();
    }

    public void setLeftButtonVisibility(int visibility) {
        leftButton.setVisibility(visibility);
    }

    public void setRightButtonVisibility(int visibility) {
        rightButton.setVisibility(visibility);
    }

    public void setContentMargins(Rect margins) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams();
        lp.setMargins(margins.left, margins.top, margins.right, margins.bottom);
        contentLayout.setLayoutParams(lp);
    }

    public float getScaleX() {
        return appendedScale;
    }

    public float getScaleY() {
        return appendedScale;
    }

}
