/*
 * Input row for a verification code: an EditText whose background switches with the code's
 * validity, and an acquire button that shows a resend countdown. CountdownHandler runs on the SDK
 * timer thread's Looper, schedules its next message one second later, and posts CountdownTick or
 * CountdownFinish to the main Looper. The end time is kept in a static field, so an instance built
 * before that time passes resumes the countdown with the seconds that remain. The static accessors
 * let outside classes reach the widget's private handler, button, listener and style methods.
 */
package com.galnotra.sdk.domestic.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkCore;
import com.galnotra.sdk.InputValidator;
import com.galnotra.sdk.VerifyCodeWatcher;
import com.galnotra.sdk.AcquireClickListener;
import com.galnotra.sdk.CountdownTick;
import com.galnotra.sdk.CountdownFinish;

/**
 * 验证码输入
 */

public class VerifyWidget extends LinearLayout {

    private final static int MSG_COUNTDOWN = 1;
    private static final long COUNTDOWN_INTERVAL_MS = 1000L;//倒数刷新间隔1秒
    private static final int COUNTDOWN_SECONDS = 60;//倒数总时长
    /**
     * Shared by all instances and written only through setCountdownEndTime; 0 means no countdown
     * is recorded. It is compared with System.currentTimeMillis(), so it is a wall-clock time in
     * milliseconds.
     */
    private static long countdownEndTime = 0;//倒数结束时间戳

    /**
     * Created in each constructor before initView, because initView may send the resumed countdown
     * message to it.
     */
    private final CountdownHandler countdownHandler;
    private EditText verifyCodeEdit;
    private Button acquireButton;

    private Drawable marginDrawable;//验证码有效时的背景
    private Drawable dimMarginDrawable;//验证码无效时的背景

    private AcquireButtonListener acquireClickListener;/** 获取验证码按钮点击事件 */

    /**
     * Returns its argument so the caller can set and use the value in one expression.
     */
    public static long setCountdownEndTime(long endTime) {
        countdownEndTime = endTime;
        return endTime;
    }

    public static CountdownHandler getCountdownHandler(VerifyWidget widget) {
        return widget.countdownHandler;
    }

    public static void updateVerifyCodeBackground(VerifyWidget widget, Editable editable) {
        widget.refreshVerifyCodeBackground(editable);
    }

    public static void updateAcquireButtonStyle(VerifyWidget widget, boolean countdownRunning) {
        widget.setAcquireVerifyBtnStyle(countdownRunning);
    }

    public static AcquireButtonListener getAcquireListener(VerifyWidget widget) {
        return widget.acquireClickListener;
    }

    public static Button getAcquireButton(VerifyWidget widget) {
        return widget.acquireButton;
    }

    public VerifyWidget(Context context) {
        super(context);
        // The handler uses the timer thread's Looper, so handleMessage and its delays run off the
        // UI thread.
        countdownHandler = new CountdownHandler(SdkCore.getInstance().getThreadManager().getTimerThread().getLooper(), this);
        initView(context);
    }

    public VerifyWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        countdownHandler = new CountdownHandler(SdkCore.getInstance().getThreadManager().getTimerThread().getLooper(), this);
        initView(context);
    }

    private void initView(Context context) {
        // Returns before any drawable or view is loaded, leaving all of them null.
        if (context == null) {
            return;
        }
        marginDrawable = context.getResources().getDrawable(R.drawable.lilith_sdk_domestic_mobile_verify_margin);
        dimMarginDrawable = context.getResources().getDrawable(R.drawable.lilith_sdk_domestic_mobile_verify_dim_margin);
        LayoutInflater.from(context).inflate(R.layout.lilith_sdk_domestic_widget_verify, this);
        verifyCodeEdit = (EditText) findViewById(R.id.verify_code);
        acquireButton = (Button) findViewById(R.id.btn_acquire_verify);

        //上次倒数是否仍在进行
        long nowMillis = System.currentTimeMillis();
        if (countdownEndTime != 0 && nowMillis < countdownEndTime) {//倒数仍在进行，继续倒数剩余秒数
            Message msg = new Message();
            msg.what = MSG_COUNTDOWN;
            // Integer division drops partial seconds: an end time 45 500 ms away gives 45, so the
            // countdown resumes at 45 and the button gets the running style.
            int remainingSeconds = (int) ((countdownEndTime - nowMillis) / 1000);
            msg.arg1 = remainingSeconds;
            countdownHandler.sendMessage(msg);
            setAcquireVerifyBtnStyle(true);
        }
        verifyCodeEdit.addTextChangedListener(new VerifyCodeWatcher(this));
        acquireButton.setOnClickListener(new AcquireClickListener(this));
        // Applies the starting background for whatever text the field already holds.
        refreshVerifyCodeBackground(verifyCodeEdit.getText());
        setVerifyCodeEditHint(R.string.lilith_sdk_domestic_widget_mobile_verify_hint);
    }

    private void refreshVerifyCodeBackground(Editable editable) {
        // validateVerifyCode receives null as its first argument; its boolean result alone picks
        // the bright or the dim drawable.
        if (InputValidator.validateVerifyCode(null, editable)){
            verifyCodeEdit.setBackgroundDrawable(marginDrawable);
        }else{
            verifyCodeEdit.setBackgroundDrawable(dimMarginDrawable);
        }
    }

    private void setAcquireVerifyBtnStyle(boolean countdownRunning) {
        // The running branch changes only colour and background and keeps the button text, while
        // the idle branch also resets the text to the acquire label.
        if (countdownRunning) {//倒数进行中
            acquireButton.setTextColor(getResources().getColor(R.color.lilith_sdk_font_content_blue));
            acquireButton.setBackgroundResource(R.drawable.lilith_sdk_domestic_shape_round_rect_gray_border);
        } else {
            acquireButton.setText(getContext().getString(R.string.lilith_sdk_domestic_widget_verify_acquire));
            acquireButton.setTextColor(getResources().getColorStateList(R.color.lilith_sdk_domestic_mobile_verify_text_color));
            acquireButton.setBackgroundResource(R.drawable.lilith_sdk_domestic_mobile_verify_bg);
        }
    }

    /**
     * 设置验证码背景资源
     *
     * @param marginDrawable    验证码有效时的背景
     * @param dimMarginDrawable 验证码无效时的背景
     */
    public void setVerifyDrawableResources(@DrawableRes int marginDrawable, @DrawableRes int dimMarginDrawable) {
        Context context = getContext();
        if (context != null) {
            this.marginDrawable = context.getResources().getDrawable(marginDrawable);
            this.dimMarginDrawable = context.getResources().getDrawable(dimMarginDrawable);
            // Refreshing at once applies the new drawables to the current text instead of waiting
            // for the next edit; setVerifyDrawables does the same.
            refreshVerifyCodeBackground(verifyCodeEdit.getText());
        }
    }

    /**
     * 设置验证码背景
     *
     * @param marginDrawable    验证码有效时的背景
     * @param dimMarginDrawable 验证码无效时的背景
     */
    public void setVerifyDrawables(Drawable marginDrawable, Drawable dimMarginDrawable) {
        this.marginDrawable = marginDrawable;
        this.dimMarginDrawable = dimMarginDrawable;
        refreshVerifyCodeBackground(verifyCodeEdit.getText());
    }

    /** 输入验证码编辑框的Hint  */
    public void setVerifyCodeEditHint(@StringRes int resId) {
        verifyCodeEdit.setHint(resId);
    }

    /** 输入验证码编辑框的Hint  */
    public void setVerifyCodeEditHint(String hint) {
        verifyCodeEdit.setHint(hint);
    }

    /** 获取输入的验证码 */
    public android.text.Editable getVerifyCode() {
        return verifyCodeEdit.getText();
    }

    /** 倒数Handler */
    public static class CountdownHandler extends Handler {

        /**
         * volatile lets peekRemainingSeconds read the count without the lock that
         * getRemainingSeconds takes.
         */
        private volatile int remainingSeconds = 0;/** 剩余秒数 */
        /**
         * Public final link back to the owning widget, readable by anything that holds the
         * handler.
         */
        public final VerifyWidget widget;

        public static int peekRemainingSeconds(CountdownHandler handler) {
            return handler.remainingSeconds;
        }

        public CountdownHandler(Looper looper, VerifyWidget widget) {
            super(looper);
            this.widget = widget;
        }

        public synchronized int getRemainingSeconds() {
            return remainingSeconds;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            switch (msg.what) {
                case VerifyWidget.MSG_COUNTDOWN:
                    // Locks the handler, the same monitor getRemainingSeconds uses, while the
                    // count is stored and the next message is scheduled.
                    synchronized (CountdownHandler.this) {
                        remainingSeconds = msg.arg1;
                        // Each message with n > 0 schedules n-1 one second later and posts a tick.
                        // For example, arg1 = 3 leads to 3, 2, 1, 0 about a second apart, with
                        // three CountdownTick posts and then one CountdownFinish. A negative value
                        // ends the chain with no post.
                        if (remainingSeconds > 0) {
                            Message sendMsg = new Message();
                            sendMsg.what = VerifyWidget.MSG_COUNTDOWN;
                            sendMsg.arg1 = remainingSeconds - 1;
                            this.sendMessageDelayed(sendMsg, VerifyWidget.COUNTDOWN_INTERVAL_MS);
                            // A new Handler on the main Looper is made for each post, so these
                            // runnables run on the main thread and not on the timer thread.
                            new Handler(Looper.getMainLooper()).post(new CountdownTick(this));
                        } else if (remainingSeconds == 0){
                            new Handler(Looper.getMainLooper()).post(new CountdownFinish(this));
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * The widget only stores this listener; what the boolean result means is up to the code that
     * calls it.
     */
    public interface AcquireButtonListener {
        /**
         * 验证码获取按钮被点击
         */
        boolean onAcquireButtonClick(View v);
    }

    /**
     * 设置获取验证码按钮点击事件
     */
    public void setOnAcquireButtonClickListener(AcquireButtonListener acquireClickListener) {
        // Only stored here; outside classes read it through getAcquireListener.
        this.acquireClickListener = acquireClickListener;
    }
}
