/*
 * Base for login buttons that inflate a layout chosen by the subclass into this LinearLayout and
 * offer chainable setters for its icon and label. The layout must contain views with the ids image
 * and text.
 */
package com.galnotra.sdk.domestic.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnotra.sdk.R;

/**
 * 常用登陆按钮父类
 */

public abstract class CommonLoginButton extends LinearLayout {

    private ImageView imageView;
    private TextView textView;

    public CommonLoginButton(Context context) {
        super(context);
        initView(context);
    }

    public CommonLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Runs from both constructors, so getLayoutID is called during super construction, before any
     * subclass field is initialised.
     */
    protected void initView(Context context) {
        // With a null context nothing is inflated and both views stay null, so setImage and
        // setText then do nothing.
        if (context == null) {
            return;
        }
        LayoutInflater.from(context).inflate(getLayoutID(), this);
        imageView = (ImageView) findViewById(R.id.image);
        textView = (TextView) findViewById(R.id.text);
    }

    /**
     * 设置图标
     */
    public CommonLoginButton setImage(Drawable drawable) {
        if (imageView != null) {
            imageView.setImageDrawable(drawable);
        }
        // Returning this allows chaining, e.g. setImage(d).setText(s).
        return this;
    }

    /**
     * 设置文字
     */
    public CommonLoginButton setText(String text) {
        if (textView != null) {
            textView.setText(text);
        }
        return this;
    }

    protected abstract int getLayoutID();

}
