package com.brinetec.android.plugin.keyboard;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brinetec.android.plugin.BrinetecPluginLoadingActivity;
import com.brinetec.android.plugin.util.ResourceUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

@SuppressLint({ "ViewConstructor" })
public final class CreditKeyboard extends PopupWindow {
    private View anchorView;
    KeyboardListener listener;
    
    private static CreditKeyboard instance;
    private LinearLayout spinnerLayout;//月份和年Sipnner的布局
    private Button confirmButton;//键盘的确定按钮
    private List yearItems = new ArrayList();//年份Spinner的内容
    private int orientation;//布局方向
    
    BrinetecPluginLoadingActivity activity;
    LinearLayout keyboardLayout;
    LinearLayout validBackground;
    TextView validText;
    EditText passwordField;//键盘对应的密码输入框
    boolean highlighted;//密码输入高亮提示
    
    Calendar calendar;
    String selectedYear;
    String selectedMonth;
    
    List allMonths;
    List remainingMonths;    
    int maxLength;
    int minLength;
    
    InputCallback callback;

    private View.OnClickListener digitListener;
    
    private CreditKeyboard(BrinetecPluginLoadingActivity loadingActivity, View view, int min, int max, int orientation, InputCallback handler) {
        super(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        
        this.allMonths = new ArrayList();
        this.remainingMonths = new ArrayList();
        this.digitListener = new DigitClickListener(this);
        
        this.activity = loadingActivity;
        this.anchorView = view;
        this.orientation = orientation;
        this.maxLength = max;
        this.minLength = min;
        this.callback = handler;
        
        this.init();
    }
    
    private View findView(String id) {
    	return ResourceUtil.findViewByName(anchorView, activity, id);
    }
    
    
    /**
     * 创建信用卡键盘.
     * @param loadingActivity 加载Activity
     * @param view view
     * @param min 最小密码长度
     * @param max 最大密码长度
     * @param orientation 1为竖屏 其他为横屏
     * @param handler 回调
     */
    public static CreditKeyboard show2(BrinetecPluginLoadingActivity loadingActivity, View view, int min, int max, int orientation, InputCallback handler) {
        View keyview = null;
        if(orientation == 1) {
        	keyview = ResourceUtil.inflateLayout(loadingActivity, "brinetec_plugin_credit_keyboard");
        }
        else {
        	keyview = ResourceUtil.inflateLayout(loadingActivity, "brinetec_plugin_credit_keyboard_land");
        }
        
        if(CreditKeyboard.instance == null) {
            CreditKeyboard.instance = new CreditKeyboard(loadingActivity, keyview, min, max, orientation, handler);
            CreditKeyboard.instance.setBackgroundDrawable(new BitmapDrawable());
            CreditKeyboard.instance.update();
            CreditKeyboard.instance.showAtLocation(view, Gravity.BOTTOM, 0, 0);
            CreditKeyboard.instance.callback = handler;
        }
        
        return CreditKeyboard.instance;
    }
    

    static String access$2800(CreditKeyboard keyboard, CharSequence text) {
        return new StringBuilder(keyboard.passwordField.getText()).append(text).toString();
    }

    private void init() {
        LinearLayout clearLayout = (LinearLayout)this.findView("brinetec_digit_clear");
        clearLayout.setOnClickListener(new ClearClickListener(this));
        
        // 打乱数字键顺序
        int[] shuffled = new int[10];
        int[] digits = new int[10];
        digits[1] = 1;
        digits[2] = 2;
        digits[3] = 3;
        digits[4] = 4;
        digits[5] = 5;
        digits[6] = 6;
        digits[7] = 7;
        digits[8] = 8;
        digits[9] = 9;
        Random random = new Random();
        for (int i = 0; i < digits.length; ++i) {
        	int index = random.nextInt(digits.length - i);
        	shuffled[i] = digits[index];
        	digits[index] = digits[digits.length - 1 - i];
        }
        
        for (int i = 0; i <= 9; ++i) {
            Button digitButton = (Button)this.findView("brinetec_digit_" + i);
            digitButton.setOnClickListener(digitListener);
            digitButton.setText(String.valueOf(shuffled[i]));
        }
        
        int mOutKeyboardView = ResourceUtil.getResourceId(activity, "brinetec_keyboard_editText", "id");
        int brinetec_ckb_vailbg = ResourceUtil.getResourceId(activity, "brinetec_ckb_vailbg", "id");
        
        this.keyboardLayout = (LinearLayout)anchorView.findViewById(mOutKeyboardView);
        this.validBackground = (LinearLayout)anchorView.findViewById(brinetec_ckb_vailbg);
        
        int brinetec_keyborad_cancel = ResourceUtil.getResourceId(activity, "brinetec_keyborad_cancel", "id");
        if(brinetec_keyborad_cancel != 0) {
	        anchorView.findViewById(brinetec_keyborad_cancel).setOnClickListener(new CancelClickListener(this));
        }

        this.spinnerLayout = (LinearLayout)anchorView.findViewById(ResourceUtil.getResourceId(activity, "brinetec_plugin_ckb_spinnerlayout", "id"));
        this.validText = (TextView)anchorView.findViewById(ResourceUtil.getResourceId(activity, "brinetec_ckb_vail", "id"));
        
        if((Integer.valueOf(Build.VERSION.SDK)).intValue() < 11) {
            this.spinnerLayout.setVisibility(View.VISIBLE);
            this.validText.setVisibility(View.GONE);
            
            Spinner mothSpinner = (Spinner)anchorView.findViewById(ResourceUtil.getResourceId(activity, "brinetec_cqpAuth_month_edit", "id"));
            Spinner yearSpinner = (Spinner)anchorView.findViewById(ResourceUtil.getResourceId(activity, "brinetec_cqpAuth_year_edit", "id"));
            
            this.calendar = Calendar.getInstance();
            int month = this.calendar.get(2) + 1;
            int year = this.calendar.get(1);
            int i = year;
            while(i <= year + 20) {
                this.yearItems.add(" " + i + "\u5e74");
                ++i;
            }
            
            i = month; 
            while(i <= 12) {
                this.remainingMonths.add(" " + i + "\u6708");
                ++i;
            }
            
            i = 1;
            while(i <= 12) {
                this.allMonths.add(" " + i + "\u6708");
                ++i;
            }
            
            ArrayAdapter yearAdapter = new ArrayAdapter(activity, android.R.layout.simple_spinner_item, this.yearItems);
            yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            yearSpinner.setAdapter(yearAdapter);
            yearSpinner.setOnItemSelectedListener(new SpinnerSelectListener(this, yearAdapter, mothSpinner));
        }
        else {
            this.spinnerLayout.setVisibility(View.GONE);
            this.validText.setVisibility(View.VISIBLE);
            
            MonthAdapterUpdater monthUpdater = new MonthAdapterUpdater(this);
            
            this.validText.setOnClickListener(new YearPickerClickListener(this, monthUpdater));
        }

        this.passwordField = (EditText)this.findView("brinetec_keyboard_password");
    	this.passwordField.setTextColor(android.graphics.Color.BLACK);
    	this.passwordField.setOnClickListener(new PasswordFieldClickListener(this));

        this.confirmButton = (Button)this.findView("brinetec_confirm_keyboard");
        this.confirmButton.setOnClickListener(new ConfirmClickListener(this));
        
        return;
    }

    public final void showError(String message, String bgName) {
        int resId = ResourceUtil.getResourceId(activity, bgName, "drawable");
        if(resId > 0 && keyboardLayout != null) {
        	keyboardLayout.setBackgroundResource(resId);
        }
        
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        return;
    }
    
    @Override
    public final void dismiss() {
    	super.dismiss();
    	CreditKeyboard.instance = null;
    }
}
