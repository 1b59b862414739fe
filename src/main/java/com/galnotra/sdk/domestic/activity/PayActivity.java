/*
 * Presents a payment screen. The amount and currency come from the intent, each enabled channel
 * adds a button through its strategy, and the pay button starts the strategy of the checked
 * channel. payParams is filled before the channels are built because each strategy receives it in
 * setInitInfo. payStrategies maps a channel's view id back to its strategy for onClick. Results
 * arrive through the PayListener callbacks: success and backing out both send a broadcast with
 * type, success, price, item_id and pay_type extras, and success also closes the screen.
 */
package com.galnotra.sdk.domestic.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galnotra.sdk.ClickThrottle;
import com.galnotra.sdk.CurrencyUtils;
import com.galnotra.sdk.LoadingDialog;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkConstants;
import com.galnotra.sdk.StrategyRegistry;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.activity.CommonTitleActivity;
import com.galnotra.sdk.base.strategy.pay.BasePayStrategy;
import com.galnotra.sdk.common.constant.PayType;

import java.util.HashMap;
import java.util.Map;

@NotifyLifeCycle
public class PayActivity extends CommonTitleActivity implements View.OnClickListener,
        BasePayStrategy.PayListener {

    private final ClickThrottle buttonClickHandler = new ClickThrottle(this);

    /**
     * Falls back to "CNY" only when the intent lacks the pay_currency extra.
     */
    protected String currency;
    /**
     * Amount in hundredths of the currency unit, so 1999 is shown as 19.99. It is 0 when the extra
     * is missing.
     */
    protected int payValue;
    protected TextView payValueText;
    protected RadioGroup payChannelGroup;
    protected Button payButton;

    /**
     * Passed to every strategy through setInitInfo. String extras that are absent are stored as
     * null values.
     */
    protected final Map<String, String> payParams = new HashMap<>();

    /**
     * Keyed by the id resolved from each channel's name. onClick looks up the checked radio id
     * here, so the button a strategy creates must carry that id for a payment to start.
     */
    protected final Map<Integer, BasePayStrategy> payStrategies = new HashMap<>();

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lilith_sdk_domestic_activity_pay);

        setLeftButtonVisibility(View.GONE);
        setRightButtonVisibility(View.VISIBLE);

        setContentMargins(new Rect(0, 0, 0, 0));

        payValueText = (TextView) findViewById(R.id.pay_value);
        payChannelGroup = (RadioGroup) findViewById(R.id.pay_btn_group);
        payButton = (Button) findViewById(R.id.pay_btn);

        // Cleared so the map holds only this intent's values.
        payParams.clear();
        Intent intent = getIntent();
        if (null != intent) {
            if (intent.hasExtra("pay_currency")) {
                currency = intent.getStringExtra("pay_currency");
            } else {
                currency = "CNY";
            }
            payValue = intent.getIntExtra("pay_value", 0);
            payParams.put("pay_value", "" + payValue);
            payParams.put("pay_name",
                    intent.getStringExtra("pay_name"));
            payParams.put("pay_desc",
                    intent.getStringExtra("pay_desc"));
            payParams.put("pay_currency", currency);
            payParams.put("context",
                    intent.getStringExtra("context"));

        }

        // pay_value is present only when an intent was supplied. For example, payValue 500 is
        // formatted as 5.0 with the symbol CurrencyUtils returns for the currency.
        if (payParams.containsKey("pay_value")) {
            payValueText.setText(getString(R.string.lilith_sdk_domestic_pay_value,
                    CurrencyUtils.getCurrencySymbol(currency), payValue * 1.0 / 100));
        }

        // Channels are added before the first child is checked, so the first enabled channel in
        // the order TYPE_WECHAT, TYPE_ALI, TYPE_UNION is selected. With none enabled, nothing is
        // checked and the pay button does nothing.
        initPayChannels();
        if (payChannelGroup.getChildCount() > 0) {
            View firstChild = payChannelGroup.getChildAt(0);
            if (null != firstChild) {
                payChannelGroup.check(firstChild.getId());
            }
        }

        payButton.setOnClickListener(buttonClickHandler);
    }

    protected void initPayChannels() {
        if (StrategyRegistry.isPayTypeEnabled(PayType.TYPE_WECHAT)) {
            addPayChannel(StrategyRegistry.createPayStrategy(this, PayType.TYPE_WECHAT, this),
                    payChannelGroup, payParams, "lilith_sdk_domestic_radio_pay_wechat");
        }
        if (StrategyRegistry.isPayTypeEnabled(PayType.TYPE_ALI)) {
            addPayChannel(StrategyRegistry.createPayStrategy(this, PayType.TYPE_ALI, this),
                    payChannelGroup, payParams, "lilith_sdk_domestic_radio_pay_ali");
        }
        if (StrategyRegistry.isPayTypeEnabled(PayType.TYPE_UNION)) {
            addPayChannel(StrategyRegistry.createPayStrategy(this, PayType.TYPE_UNION, this),
                    payChannelGroup, payParams, "lilith_sdk_domestic_radio_pay_union");
        }
    }

    protected void addPayChannel(BasePayStrategy strategy, ViewGroup container,
                                 Map<String, String> payParams, String channelId) {
        // Skips the channel when the strategy, container or name is null, or when the name
        // resolves to id 0. The strategy is still stored when createPayButton returns null; then
        // no button is added.
        if (null != strategy && null != container && null != channelId) {
            int viewId = getViewId(channelId);
            if (viewId > 0) {
                payStrategies.put(viewId, strategy);

                View view =  strategy.setInitInfo(payParams).createPayButton();
                if (null != view) {
                    container.addView(view);
                }
            }
        }
    }

    @Override
    protected void onTitleTapped() {
        // Tapping the title takes the same path as Back, including the cancel broadcast.
        handleBackPressed();
    }

    @Override
    protected void handleBackPressed() {
        // Reports a cancelled payment before the base back handling runs: success=false, the
        // current price, an empty item id and TYPE_NONE as the pay type.
        Intent intent = new Intent(SdkConstants.EventKeys.getSdkPackageName(this));
        intent.putExtra("type", 5);
        intent.putExtra("success", false);
        intent.putExtra("price", payValue);
        intent.putExtra("item_id", "");
        intent.putExtra("pay_type", PayType.TYPE_NONE);
        sendBroadcast(intent);

        super.handleBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v == payButton) {
            int checkedId = payChannelGroup.getCheckedRadioButtonId();
            // No checked radio gives -1, and an id with no stored strategy is ignored, so nothing
            // happens in either case.
            if (checkedId > 0) {
                BasePayStrategy payStrategy = payStrategies.get(checkedId);
                if (null != payStrategy) {
                    if (null != loadingDialog && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    loadingDialog = new LoadingDialog(this).
                            setMessageResId(R.string.lilith_sdk_domestic_loading);
                    loadingDialog.show();

                    // The loading dialog is shown before pay() starts and is closed only in
                    // onSuccess or onFailure.
                    payStrategy.pay();
                }
            }
        }
    }

    @IdRes
    protected int getViewId(String name) {
        // getIdentifier returns 0 when the name is not an id in this package. Empty names give 0
        // without a lookup.
        return TextUtils.isEmpty(name) ? 0 : getResources().getIdentifier(name, "id", getPackageName());
    }

    @Override // BasePayStrategy.PayListener
    public void onSuccess(int payType, Map<String, String> result, BasePayStrategy paymentService) {
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        Intent intent = new Intent(SdkConstants.EventKeys.getSdkPackageName(this));
        intent.putExtra("type", 5);
        intent.putExtra("success", true);
        intent.putExtra("price", payValue);
        intent.putExtra("item_id", "");
        // The pay type comes from the strategy's own getType, cast to PayType. It is null when the
        // callback gets no strategy.
        intent.putExtra("pay_type",
                null == paymentService ? null : (PayType) paymentService.getType());
        sendBroadcast(intent);

        // Closes the screen only after the success broadcast has been sent.
        finish();
    }

    @Override
    public void onFailure(int payType, Map<String, String> result, BasePayStrategy paymentService) {
        // Only the dialog is closed, so the screen stays open and another channel can be tried.
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
