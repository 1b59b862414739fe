/*
 * Copies the incoming pay parameters, converts pay_value with CurrencyUtils.convertAmount using
 * pay_currency (CNY when that key is absent), and hands both maps to onPayParamsReady. startPay is
 * final, so subclasses only implement onPayParamsReady and receive the converted map there.
 */
package com.galnotra.sdk.domestic.strategy.pay;

import android.app.Activity;

import com.galnotra.sdk.base.strategy.pay.BasePayStrategy;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.CurrencyUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 国内渠道支付策略基类（按币种换算支付金额）
 */

public abstract class BaseDomesticPayStrategy extends BasePayStrategy {

    protected Map<String, String> payParams;

    public BaseDomesticPayStrategy(Activity activity, PayType payType, BasePayStrategy.PayListener payListener) {
        super(activity, payType, payListener);
    }

    @Override
    protected final void startPay(Map<String, String> initParams, Map<String, String> payParams) {
        // Copying leaves the caller's map unchanged, so onPayParamsReady gets the original values
        // alongside the converted ones.
        this.payParams = new HashMap<>(payParams);//复制一份支付参数
        String currency = "CNY";
        if (this.payParams.containsKey("pay_currency")){
            currency = this.payParams.get("pay_currency");
        }
        if (this.payParams.containsKey("pay_value")){
            String valueStr = this.payParams.get("pay_value");
            // A pay_value that is missing or not an integer falls back to 0, and that 0 is still
            // converted and written back.
            int valueInt=0;
            try {
                valueInt = Integer.parseInt(valueStr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            int convertValue = CurrencyUtils.convertAmount(valueInt,currency);
            this.payParams.put("pay_value",String.valueOf(convertValue));
        }
        // The second argument is the caller's original map and the third is the converted copy.
        onPayParamsReady(initParams,payParams,this.payParams);
    }

    /**
     * 支付参数已经准备好
     * @param initParams 初始化参数
     * @param payParams 支付参数
     * @param orientPayParams 换算金额后的支付参数
     */
    protected abstract void onPayParamsReady(Map<String, String> initParams, Map<String, String> payParams,Map<String, String> orientPayParams);
}
