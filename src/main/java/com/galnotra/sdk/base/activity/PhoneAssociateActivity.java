/*
 * Dialog screen that links the current account to a phone number: the user picks a region code,
 * types a number, requests an SMS code and then submits the number with that code. onCreate takes
 * the default region from the signed-in user's region, or else from the "CN" entry of the
 * phone-code table. Whatever RegionSelectActivity returns later replaces that code. The acquire
 * button sends the combined number to one SDK handler and starts a countdown driven by the shared
 * RateLimiter, and the submit button sends the number and code to another handler. Button states
 * are recomputed from the two fields, the protocol checkbox and the countdown flag, and result
 * listeners are registered only between onResume and onPause.
 */
package com.galnotra.sdk.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galnotra.sdk.AssociateHandler;
import com.galnotra.sdk.AuthCodeTextWatcher;
import com.galnotra.sdk.ClickThrottle;
import com.galnotra.sdk.InputValidator;
import com.galnotra.sdk.ManagerCenter;
import com.galnotra.sdk.PhoneAssociateCallback;
import com.galnotra.sdk.PhoneAssociateErrorCallback;
import com.galnotra.sdk.PhoneAssociateRefreshTask;
import com.galnotra.sdk.PhoneTextWatcher;
import com.galnotra.sdk.PlayerAssociationModel;
import com.galnotra.sdk.ProtocolCheckable;
import com.galnotra.sdk.R;
import com.galnotra.sdk.RangeCodeObserver;
import com.galnotra.sdk.RateLimiter;
import com.galnotra.sdk.RawTable;
import com.galnotra.sdk.ResultMapObserver;
import com.galnotra.sdk.SdkCore;
import com.galnotra.sdk.UserSessionManager;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.widget.ContentStateDrawableEditText;
import com.galnotra.sdk.common.widget.ContentStateImageView;

import java.util.Locale;

public class PhoneAssociateActivity extends BaseDialogActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * Request code that onActivityResult checks to recognise the region picker's answer.
     */
    private static final int REQUEST_REGION = 1;

    private ContentStateImageView leftImage;

    private View phoneCodeLayout;
    private TextView phoneCodeText;
    private ContentStateDrawableEditText phoneEditText;
    private ContentStateDrawableEditText authCodeEditText;
    private Button acquireAuthCodeButton;
    private Button submitButton;
    private ProtocolCheckable protocolWidget;

    /**
     * The "CN" table entry; when the selected code equals its rank, buildPhoneNumber sends the
     * number with no prefix.
     */
    private RawTable.Entry defaultRegion;
    /**
     * Currently selected code; it is only written through setRegionCode, so the "+code" label
     * always matches it.
     */
    private int regionCode;

    /**
     * True while RateLimiter still reports time left; updateAcquireButton will not re-enable the
     * acquire button while it is set.
     */
    private boolean authCodeCounting = false;
    /**
     * 当前Activity处于后台时为true，此时不进行倒计时Handler的循环
     */
    private boolean paused = false;

    /**
     * 自定义手机号码文本框的变化处理
     */
    private final TextWatcher phoneTextWatcher = new PhoneTextWatcher(this);

    /**
     * 自定义验证码文本框的变化处理
     */
    private final TextWatcher authCodeTextWatcher = new AuthCodeTextWatcher(this);

    /**
     * Registered in onResume and removed in onPause, so it only receives events while this screen
     * is in the foreground.
     */
    private final RangeCodeObserver stateListener = new PhoneAssociateCallback(this);

    /**
     * Registered and unregistered at the same points as stateListener.
     */
    private final ResultMapObserver serviceCallback = new PhoneAssociateErrorCallback(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lilith_sdk_phone_associate_layout);

        setTitleResource(R.string.lilith_sdk_phone_action_title);

        final ViewStub protocolStub = (ViewStub) findViewById(R.id.protocol_stub);
        int protocolContainerId;
        // 根据海内外版本的不同，加载不同的用户协议界面
        if (SdkCore.getInstance().isForeign()) {
            // getIdentifier looks the layout up by name at runtime and returns 0 when the package
            // has no layout of that name.
            protocolContainerId = getResources().getIdentifier("lilith_sdk_abroad_protocol_container",
                    "layout", getPackageName());
        } else {
            protocolContainerId = getResources().getIdentifier("lilith_sdk_domestic_protocol_container",
                    "layout", getPackageName());
        }
        // With no matching layout the stub is left uninflated rather than being given id 0.
        if (protocolContainerId != 0) {
            protocolStub.setLayoutResource(protocolContainerId);
            protocolStub.inflate();
        }

        leftImage = (ContentStateImageView) findViewById(R.id.phone_text_left_image);
        phoneCodeLayout = findViewById(R.id.phone_code_layout);
        phoneCodeText = (TextView) findViewById(R.id.phone_code_text);
        phoneEditText = (ContentStateDrawableEditText) findViewById(R.id.phone_text);
        authCodeEditText = (ContentStateDrawableEditText) findViewById(R.id.auth_code_text);
        acquireAuthCodeButton = (Button) findViewById(R.id.acquire_auth_code_btn);
        submitButton = (Button) findViewById(R.id.submit_btn);
        protocolWidget = (ProtocolCheckable) findViewById(R.id.protocol_widget);
        protocolWidget.setProtocolActivityScale(1.21f);

        phoneEditText.addTextChangedListener(phoneTextWatcher);
        authCodeEditText.addTextChangedListener(authCodeTextWatcher);

        // Each clickable view gets its own ClickThrottle around this activity, and onClick tells
        // them apart by view identity.
        acquireAuthCodeButton.setOnClickListener(new ClickThrottle(this));
        phoneCodeLayout.setOnClickListener(new ClickThrottle(this));
        submitButton.setOnClickListener(new ClickThrottle(this));
        protocolWidget.setOnCheckedChangeListener(this);

        // 读取当前用户区域信息，给用户设置默认区域代码
        final User user = ((UserSessionManager) SdkCore.getInstance().getManager(ManagerCenter.TYPE_CORE)).getUser();

        // 国家代码数据表
        final RawTable region = RawTable.loadFromResource(this, R.raw.lilith_sdk_phone_code_list);
        // Looked up once and kept, because buildPhoneNumber compares against it on every request.
        defaultRegion = region.findByName("CN");

        final RawTable.Entry entry;
        if (user != null) {
            // The user's region name is looked up in the same table, and a name it lacks falls
            // back to the CN entry.
            final RawTable.Entry userRegion = region.findByName(user.userInfo.getUserRegion());
            if (userRegion != null) {
                entry = userRegion;
            } else {
                entry = defaultRegion;
            }
        } else {
            // 如果未找到当前用户区域，那么使用默认值
            entry = defaultRegion;
        }
        // If the table has neither entry, regionCode stays 0 and the label is never set.
        if (entry != null) {
            setRegionCode(entry.rank);
        }
        
        // Resetting the flag and running the countdown here means a limiter window left over from
        // an earlier request immediately shows the remaining seconds and keeps the button
        // disabled.
        authCodeCounting = false;
        startCountdown();

        updateAcquireButton();
        updateSubmitButton();
    }

    @Override
    public void onClick(View v) {
        if (v == phoneCodeLayout) {
            // 打开国家/区域列表
            startActivityForResult(new Intent(this, RegionSelectActivity.class), REQUEST_REGION);
        } else if (v == acquireAuthCodeButton) {
            // 把关联账号的手机号码提交给服务器，获取验证码。
            ((PlayerAssociationModel) SdkCore.getInstance().getHandler(3))
                    .linkAccount(buildPhoneNumber());

            // 开始验证码倒计时
            RateLimiter.getInstance().tryAcquire();
            // tryAcquire runs first so that getRemainingMillis already reflects the new window
            // when startCountdown reads it.
            startCountdown();
        } else if (v == submitButton) {
            // 把关联账号手机号码和验证码发送给服务器，进行验证码校验。
            ((AssociateHandler) SdkCore.getInstance().getHandler(5))
                    .associateAccount(buildPhoneNumber(), authCodeEditText.getText().toString());
        }
    }

    /**
     * 合并区域代码与用户输入的手机号码
     * @return 合并后的手机号码
     */
    private String buildPhoneNumber() {
        // Example: with regionCode 81 and input "9012345678" the result is "81-9012345678"; with
        // the CN code the bare input is returned.
        if (defaultRegion != null && defaultRegion.rank == regionCode) {
            return phoneEditText.getText().toString();
        } else {
            return String.format(Locale.US, "%d-%s", regionCode, phoneEditText.getText().toString());
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Ticking or unticking the protocol box is one of the three conditions for submitting, so
        // the submit state is re-evaluated.
        updateSubmitButton();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_REGION && resultCode == RESULT_OK && data != null
                && data.hasExtra(RegionSelectActivity.PHONE_CODE_EXTRA)) {
            // Only a RESULT_OK answer carrying the extra changes the code; a cancelled picker
            // leaves the current region in place, and the fallback argument keeps regionCode.
            final int phoneCode = data.getIntExtra(RegionSelectActivity.PHONE_CODE_EXTRA, regionCode);
            setRegionCode(phoneCode);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 页面恢复时，需要启动倒计时，如果此时限流计时器仍在运行，开启Handler循环
        paused = false;
        // paused must be cleared first, otherwise startCountdown returns at once and the countdown
        // label would stay frozen.
        startCountdown();

        // 注册监听
        SdkCore.getInstance().addListener(stateListener, 0);
        SdkCore.getInstance().addListener(serviceCallback, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // 页面暂停时，停止倒计时的Handler循环
        paused = true;

        // 取消注册监听
        SdkCore.getInstance().removeListener(stateListener);
        SdkCore.getInstance().removeListener(serviceCallback);
    }

    /**
     * 根据手机输入状态更新 获取验证码按钮状态
     */
    private void updateAcquireButton() {
        // Enabled state is only written when it actually changes, so the input can enable or
        // disable the button but cannot override a running countdown.
        if (InputValidator.isDigits(phoneEditText.getText())) {
            if (!authCodeCounting && !acquireAuthCodeButton.isEnabled()) {
                acquireAuthCodeButton.setEnabled(true);
            }
        } else {
            if (acquireAuthCodeButton.isEnabled()) {
                acquireAuthCodeButton.setEnabled(false);
            }
        }
    }

    /**
     * 根据手机号码、验证码的输入状态，以及协议是否勾选，更新提交按钮的状态
     */
    private void updateSubmitButton() {
        // Submit needs an all-digit phone number, a code accepted by isValidSmsCode and a ticked
        // protocol box; failing any one disables it.
        if (InputValidator.isDigits(phoneEditText.getText())
                && InputValidator.isValidSmsCode(authCodeEditText.getText())
                && protocolWidget.getChecked()) {
            if (!submitButton.isEnabled()) {
                submitButton.setEnabled(true);
            }
        } else {
            if (submitButton.isEnabled()) {
                submitButton.setEnabled(false);
            }
        }
    }

    /**
     * These public static helpers give code that holds an activity reference access to private
     * fields and methods.
     */
    public static ContentStateImageView getLeftImage(PhoneAssociateActivity activity) {
        return activity.leftImage;
    }

    public static void updateAcquireButtonFor(PhoneAssociateActivity activity) {
        activity.updateAcquireButton();
    }

    public static void updateSubmitButtonFor(PhoneAssociateActivity activity) {
        activity.updateSubmitButton();
    }

    public static ContentStateDrawableEditText getAuthCodeEditText(PhoneAssociateActivity activity) {
        return activity.authCodeEditText;
    }

    public static void startCountdownFor(PhoneAssociateActivity activity) {
        activity.startCountdown();
    }

    /**
     * Example: 86 is shown as "+86"; Locale.US keeps the digits ASCII regardless of the device
     * locale.
     */
    private void setRegionCode(int phoneCode) {
        regionCode = phoneCode;
        phoneCodeText.setText(String.format(Locale.US, "+%d", regionCode));
    }
    
    /**
     * 启动获取验证码的倒计时
     */
    private void startCountdown() {
        // While the activity is in the background nothing is updated or posted, which stops the
        // repeating loop until onResume calls this again.
        if (paused) {
            return;
        }

        // Integer division truncates: 59 500 ms gives 59, and 800 ms gives 0, so the button is
        // re-enabled once less than one second remains.
        final long remainSeconds = RateLimiter.getInstance().getRemainingMillis() / 1000;
        if (remainSeconds <= 0) {
            authCodeCounting = false;
            acquireAuthCodeButton.setText(R.string.lilith_sdk_phone_action_btn_acquire_auth_code);
            updateAcquireButton();
        } else {
            authCodeCounting = true;
            acquireAuthCodeButton.setEnabled(false);
            acquireAuthCodeButton.setText(getString(R.string.lilith_sdk_phone_action_btn_acquire_auth_code_disabled,
                    String.valueOf(remainSeconds)));
            // Posts a PhoneAssociateRefreshTask for this activity on the main looper one second
            // later; the seconds shown are always recomputed from RateLimiter rather than counted
            // down here.
            new Handler(Looper.getMainLooper())
                    .postDelayed(new PhoneAssociateRefreshTask(this),
                            1000);
        }
    }

}
