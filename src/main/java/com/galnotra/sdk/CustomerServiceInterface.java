/*
 * Declares the customer-service operations the SDK offers (rating, conversation and FAQ screens,
 * saved extra info, locale, unread count) plus two listener callbacks; CustomerServiceProxy is the
 * abstract base that implements it.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.os.Bundle;

import java.util.Locale;

public interface CustomerServiceInterface {
    interface RateActionListener {
        /**
         * Both event and extra are passed through untyped, so their meaning is fixed by whichever
         * implementation fires this listener.
         */
        void onAction(int event, Bundle extra);
    }

    interface CustomerServiceListener {
        void onReceiveNotification(int type);
    }


    void setCustomerServiceListener(CustomerServiceListener listener);

    void showRate(Activity activity, String orderId, RateActionListener onRateActionListener);

    /**
     * 打开客服界面
     */
    void showConversation(Activity activity, Bundle extras) ;

    /**
     * 打开常见问题界面
     */
    void showFAQs(Activity activity, Bundle extras);


    void showConversationWithOrderAbnormity(Activity activity);


    /**
     * 保存游戏角色信息等
     *
     * @param extras 游戏角色信息
     */
    void saveExtraInfo(Bundle extras);

    /**
     * 设置客服界面语言
     */
    void setLocale(Locale locale);

    int getUnreadMsgCount();

}
