package com.galnotra.sdk.base.strategy.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.galnotra.sdk.PayStrategyFailureTask;
import com.galnotra.sdk.PayStrategySuccessTask;
import com.galnotra.sdk.TypedListenerHolder;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.exception.LilithSDKException;
import com.galnotra.sdk.common.util.LogUtils;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the pay strategies. A strategy creates its pay button through
 * "createPayButton()", starts a payment through "pay()" and reports the
 * outcome through "notifyResult(...)".<p/>
 */
public abstract class BasePayStrategy extends TypedListenerHolder<BasePayStrategy.PayListener, PayType> {

    private static final String TAG = "BasePayStrategy";

    public interface PayListener {

        void onSuccess(int requestCode, Map<String, String> params, BasePayStrategy strategy);

        void onFailure(int requestCode, Map<String, String> params, BasePayStrategy strategy);
    }

    public static final int ITEM_TYPE_INAPP = 1;
    public static final int ITEM_TYPE_SUBS = 2;

    protected int itemType = ITEM_TYPE_INAPP;

    protected Map<String, String> initInfo;
    protected Map<String, String> payInfo;

    /**
     * Resolves a strategy class by its name. Returns null, and only logs a warning, when the name
     * is empty, the class cannot be loaded, it is not a BasePayStrategy subclass, or construction
     * fails. Nothing is thrown to the caller.
     */
    public static BasePayStrategy createStrategy(Activity activity,
                                                 PayType type,
                                                 String strategyClass,
                                                 PayListener payCallback) {
        BasePayStrategy strategy = null;
        if (!TextUtils.isEmpty(strategyClass)) {
            try {
                // The generic cast is not checked at run time. The isAssignableFrom test on the
                // next line is what rejects classes outside this hierarchy.
                Class<? extends BasePayStrategy> clazz = (Class<? extends BasePayStrategy>) Class.forName(strategyClass);
                if (clazz != null && BasePayStrategy.class.isAssignableFrom(clazz)) {
                    strategy = createStrategy(activity, type, clazz, payCallback);
                } else {
                    // Thrown only so that the catch below logs it. It never leaves this method.
                    throw new LilithSDKException(strategyClass + " is not a subclass of BasePayStrategy..");
                }
            } catch (Exception e) {
                LogUtils.w(TAG, "warning:", e);
            }
        }
        return strategy;
    }

    /**
     * The class must declare a constructor taking exactly (Activity, PayType, PayListener).
     * setAccessible lets the protected constructors of the subclasses be used. Null comes back for
     * a null class or for any reflection failure.
     */
    public static BasePayStrategy createStrategy(Activity activity,
                                                 PayType type,
                                                 Class<? extends BasePayStrategy> strategyClass,
                                                 PayListener payCallback) {
        BasePayStrategy strategy = null;
        if (strategyClass == null) return strategy;
        try {
            Constructor<? extends BasePayStrategy> constructor =
                    strategyClass.getDeclaredConstructor(new Class[]{Activity.class, PayType.class, PayListener.class});
            constructor.setAccessible(true);
            strategy = constructor.newInstance(new Object[]{activity, type, payCallback});
        } catch (Exception e) {
            LogUtils.w(TAG, "warning:", e);
        }
        return strategy;
    }

    public BasePayStrategy(Activity activity, PayType type, PayListener listener) {
        super(activity, type, listener);
    }

    public final void setItemType(int itemType) {
        this.itemType = itemType;
    }

    /**
     * Create the pay button through the subclass.
     *
     * @return the "Pay button"
     */
    public final View createPayButton() {
        return buildButton();
    }

    /**
     * The init-info with the params.
     *
     * @param initInfo the params to construct the strategy.
     * @return the strategy.
     */
    public BasePayStrategy setInitInfo(Map<String, String> initInfo) {
        this.initInfo = initInfo;
        return this;
    }

    public Map<String, String> getInitInfo() {
        return this.initInfo;
    }

    public Map<String, String> getPayInfo() {
        return payInfo;
    }

    /**
     * Builds a fresh map on every call, so keys from an earlier payment never carry over. Only
     * "context" is copied from initInfo.
     */
    public final void pay() {
        Map<String, String> payInfo = new HashMap<>();

        // The pay type code is stored as a decimal string, or "-1" when the type is null. For
        // example, code 3 gives "3".
        payInfo.put("pay_type", (type == null ? -1 : type.getPayType()) + "");
        if (initInfo != null && initInfo.containsKey("context")) {
            payInfo.put("context",
                    initInfo.get("context"));
        }

        // Stored before startPay so that getPayInfo returns this payment's map while the subclass
        // is running.
        this.payInfo = payInfo;
        startPay(payInfo, initInfo);
    }

    /**
     * Create a button of pay.
     *
     * @return the button.
     */
    protected abstract View buildButton();

    /**
     * Start pay(the subclass implement these methods).
     *
     * @param params      the pay info built by pay().
     * @param initialInfo the init info of the strategy.
     */
    protected abstract void startPay(Map<String, String> params, Map<String, String> initialInfo);

    /**
     * Posts the result of a pay request to the listener on the main thread.
     *
     * @param success     the result is success or failed.
     * @param requestCode the code describe the result information.
     * @param params      the fields u want to attach.
     */
    public void notifyResult(boolean success,
                             int requestCode,
                             Map<String, String> params) {
        // The listener task always runs on the main looper, whatever thread reports the result.
        // When no listener is set, the result is dropped.
        Handler handler = new Handler(Looper.getMainLooper());
        if (success) {
            if (listener != null)
                handler.post(new PayStrategySuccessTask(this, requestCode, params));
        } else {
            if (listener != null)
                handler.post(new PayStrategyFailureTask(this, requestCode, params));
        }
    }
}
