package com.brinetec.android.plugin.keyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.brinetec.android.plugin.util.ResourceUtil;

@SuppressLint({ "ViewConstructor" })
public final class PasswordKeyboard extends PopupWindow {
    private View anchorView;
    private String initialText;
    private String hint;
    
    private static PasswordKeyboard instance;
    Context context;
    int minLength;
    int maxLength;
    boolean secure;
    boolean errorState;
    private boolean lockOkButton;
    
    EditText passwordField;
    HxInputCallback callback;
    
    String input = "";

    private PasswordKeyboard(View view, Context context, String hint, int max, int min, String text, boolean lock, boolean secure) {
        super(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        
        this.context = context;
        this.anchorView = view;
        this.maxLength = max;
        this.minLength = min;
        this.initialText = text;
        this.lockOkButton = lock;
        this.secure = secure;
        this.hint = hint;
        
        this.init();
    }
    

    private View findView(String str) {
    	return ResourceUtil.findViewByName(anchorView, context, str);
    }
    
    
    /**
     * 创建密码键盘.
     * @param context context
     * @param view view
     * @param hint hint
     * @param max 最大密码长度
     * @param min 最小密码长度
     * @param text text
     * @param lock lock
     * @param secure secure
     * @param orientation 1为竖屏 其他为横屏
     * @param callback 回调
     * @return PasswordKeyboard
     */
    public static PasswordKeyboard show3(Context context, View view, String hint, int max, int min, String text, boolean lock, boolean secure, int orientation, HxInputCallback callback) {
        View keyview = null;
        if(orientation == 1) {
        	keyview = ResourceUtil.inflateLayout(context, "brinetec_plugin_hxkeyboard");
        }
        else {
        	keyview = ResourceUtil.inflateLayout(context, "brinetec_plugin_hxkeyboard_land");
        }
        
        if(PasswordKeyboard.instance == null) {
            PasswordKeyboard.instance = new PasswordKeyboard(keyview, context, hint, max, min, text, lock, secure);
            PasswordKeyboard.instance.setBackgroundDrawable(new BitmapDrawable());
            PasswordKeyboard.instance.update();
            PasswordKeyboard.instance.showAtLocation(view, Gravity.BOTTOM, 0, 0);
            PasswordKeyboard.instance.callback = callback;
        }
        
        return PasswordKeyboard.instance;
    }
    
    private void init() {
        this.passwordField = (EditText)this.findView("brinetec_keyboard_password_hx");
        this.passwordField.setHint(this.hint);
        this.passwordField.setMovementMethod(ScrollingMovementMethod.getInstance());
        if(this.initialText != null) {
            this.passwordField.setText(this.initialText);
            this.passwordField.setSelection(this.initialText.length());
            this.input = this.initialText;
        }

        int i = 0;
        HxDigitClickListener digitListener = new HxDigitClickListener(this);

        while(i < 10) {
            ((Button)this.findView("brinetec_digit_" + i + "_hx")).setOnClickListener(digitListener);
            
            ++i;
        }

        Button digitXButton = (Button)this.findView("brinetec_digit_x_hx");
        digitXButton.setOnClickListener(digitListener);
        if(this.lockOkButton) {
        	digitXButton.setEnabled(false);
        	digitXButton.setBackgroundResource(ResourceUtil.getResourceId(this.context, "brinetec_btnenable", "drawable"));
        }
       
        LinearLayout backLayout = (LinearLayout)this.findView("keyboard_back");
        backLayout.setOnClickListener(new BackClickListener(this));
        
        ((Button)this.findView("brinetec_digit_ok_hx")).setOnClickListener(new HxConfirmClickListener(this));//点击后的回调部分
        ((ImageButton)this.findView("keyboard_invisable")).setOnClickListener(new HxHideClickListener(this));
    }

    // 提示错误并将输入框标红
    static void access$3100(PasswordKeyboard keyboard, String message) {
        Toast.makeText(keyboard.context, message, Toast.LENGTH_LONG).show();
        int resId = ResourceUtil.getResourceId(keyboard.context, "brinetec_keyboard_red_bg", "drawable");
        if(resId > 0 && keyboard.passwordField != null) {
            keyboard.passwordField.setBackgroundResource(resId);
        }
        keyboard.errorState = true;
    }

    static void access$3300(PasswordKeyboard keyboard) {
        keyboard.errorState = false;
    }
    
    @Override
    public final void dismiss() {
    	super.dismiss();
    	PasswordKeyboard.instance = null;
    }
}
