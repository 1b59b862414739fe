/*
 * Adapts the Support library to the SDK's customer-service interface. initialize configures and
 * logs in to Support with config values and a device id, registers for unread-message callbacks,
 * then sets ready under a lock and wakes any waiters on readyCondition. Each show method does
 * nothing until ready is true; it then builds properties and tags from device data, the current
 * user, the caller's Bundle and any unhandled transactions before opening a Support screen. Unread
 * updates are posted to the main looper as an AltenorNotificationTask, and setting a listener
 * starts a NotificationCountLoader thread.
 */
package com.galnotra.sdk.base.customerservice.altenor;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.teldevo.support.Support;
import com.galnotra.sdk.AbstractLilithSDK;
import com.galnotra.sdk.CustomerServiceInterface;
import com.galnotra.sdk.CustomerServiceProxy;
import com.galnotra.sdk.AltenorNotificationTask;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.NotificationCountLoader;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Altenor customer service.
 */
public class AltenorCustomerService extends CustomerServiceProxy implements Support.NewMessageListener {
    private static final String TAG = "AltenorCustomerService";

    private CustomerServiceInterface.CustomerServiceListener listener;
    /**
     * Gates every show method; it is set only at the end of initialize and cleared by release or
     * by a new initialize.
     */
    private boolean ready = false;
    private final Lock lock = new ReentrantLock();
    /**
     * Signalled when initialize finishes, for any thread waiting through the lock and condition
     * exposed below.
     */
    private final Condition readyCondition = lock.newCondition();

    /**
     * Static accessors give code holding a service reference access to the listener, the ready
     * flag and the lock/condition pair.
     */
    public static CustomerServiceInterface.CustomerServiceListener getListener(AltenorCustomerService service) {
        return service.listener;
    }

    public static boolean isReady(AltenorCustomerService service) {
        return service.ready;
    }

    public static Lock getLock(AltenorCustomerService service) {
        return service.lock;
    }

    public static Condition getReadyCondition(AltenorCustomerService service) {
        return service.readyCondition;
    }

    @Override
    public void onUnreadMessagesUpdate(final List<Support.Message> messages) {
        // Updates arriving before a listener is set are dropped; the others are handed to the main
        // looper so the task runs on the UI thread.
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new AltenorNotificationTask(this, messages));
        }
    }

    @Override
    public void initialize(Context context) {
        // Cleared first so the show methods stay inert while initialization runs; the early return
        // below leaves it false.
        ready = false;

        AbstractLilithSDK lilithSDK = getCaller();
        if (lilithSDK == null) {
            return;
        }

        // 服务器token
        String serverToken = AppUtils.getConfigValue(context, "lilith_sdk_altenor_token", null);
        // 服务器secret
        String serverSecret = AppUtils.getConfigValue(context, "lilith_sdk_altenor_secret", null);
        // 代客平台对应的appId
        String teldeVoId = AppUtils.getConfigValue(context, "lilith_sdk_altenor_app_id", null);

        // 初始化代客sdk
        Support.initialize(lilithSDK.getApplication(), serverToken, serverSecret, teldeVoId);
        // Logs in to Support with a device-derived id rather than an account id.
        Support.login(DeviceUtils.getEmulatorCompatUniqueId(lilithSDK.getApplication()), null, null);

        Support.registerNewMessageCallback(this);

        // Setting ready and signalling while the lock is held means a waiter that checks ready
        // under the same lock cannot miss the wake-up.
        lock.lock();
        try {
            ready = true;
            readyCondition.signalAll();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void release() {
        // Only clears the flag: the Support message callback stays registered, but the show
        // methods become no-ops until initialize runs again.
        ready = false;
    }

    @Override
    public int getUnreadMsgCount() {
        return Support.getUnreadMessageCount();
    }

    @Override
    public void setCustomerServiceListener(CustomerServiceInterface.CustomerServiceListener l) {
        listener = l;
        // Each call starts a new loader thread, even when the listener is unchanged.
        startInitThread();
    }

    @Override
    public void setLocale(Locale locale) {

        if (locale != null) {
            // Example: Locale("zh", "CN") is sent as "zh_CN", and Locale("en") with no country as
            // "en".
            String language = locale.getLanguage();
            String locality = locale.getCountry();
            String languageTag;
            if (TextUtils.isEmpty(locality)) {
                languageTag = language;
                Support.setLanguage(languageTag);
            } else {
                languageTag = language + '_' + locality;
                Support.setLanguage(languageTag);
            }
        }
    }

    @Override
    public void showFAQs(Activity activity, Bundle args) {
        if (!ready) return;

        // Kept so that showConversationWithOrderAbnormity can reuse the most recent game info.
        gameInfoBundle = args;

        ConversationExtras extras = buildProperties(gameInfoBundle);
        Support.setProperties(extras.properties);
        Support.setTags(extras.tags);
        Support.startFAQs(activity);
    }

    @Override
    public void showConversation(Activity activity, Bundle gamePropeties) {
        if (!ready) return;

        gameInfoBundle = gamePropeties;

        ConversationExtras extras = buildProperties(gameInfoBundle);
        Support.setProperties(extras.properties);
        Support.setTags(extras.tags);
        Support.startConversation(activity);
    }

    @Override
    public void showConversationWithOrderAbnormity(Activity activity) {
        if (!ready) return;

        // Uses the bundle saved by the last showFAQs, showConversation or saveExtraInfo call;
        // buildProperties also accepts null.
        ConversationExtras extras = buildProperties(gameInfoBundle);
        Support.setProperties(extras.properties);
        Support.setTags(extras.tags);
        Support.startConversationWithOrderAbnormity(activity, extras.properties);
    }

    /**
     * Does nothing.
     */
    @Override
    public void showRate(Activity activity, String faqId, CustomerServiceInterface.RateActionListener listener) {
    }

    @Override
    public void saveExtraInfo(Bundle extras) {
        this.gameInfoBundle = extras;
    }

    /**
     * Merges device, user, caller and transaction data into one properties object plus a tag list
     * for the Support screens.
     */
    private ConversationExtras buildProperties(Bundle extras) {
        Support.Properties properties = new Support.Properties();
        List<String> tags = new ArrayList<>();

        AbstractLilithSDK lilithSDK = getCaller();
        if (lilithSDK != null) {
            // The Android id is added only when a caller SDK is attached.
            properties.put("android id", DeviceUtils.getAndroidId(lilithSDK.getApplication()));
        }
        String systemTime = DeviceUtils.getTimezoneName();
        if (!TextUtils.isEmpty(systemTime)) {
            properties.put("system time", systemTime);
        }


        User user = LilithSDK.getInstance().queryCurrentUser();
        if (user!= null) {
            properties.put("lilith ID", user.getAppUid());
        }

        if (extras != null && !extras.isEmpty()) {
            for (String key : extras.keySet()) {
                // The "tags" key is read as a string ArrayList and merged into the tag list; it
                // never becomes a property.
                if ("tags".equals(key)) {
                    List<String> extraTags = extras.getStringArrayList(key);
                    if (extraTags != null && !extraTags.isEmpty()) {
                        tags.addAll(extraTags);
                    }
                } else {
                    if (!TextUtils.isEmpty(key)) {
                        Object value = extras.get(key);
                        // Only String, Integer, Float, Long and Double values are copied, so other
                        // types such as Boolean or nested Bundles are dropped.
                        if (value instanceof String) {
                            properties.put(key, (String) value);
                        } else if (value instanceof Integer) {
                            properties.put(key, ((Integer) value).intValue());
                        } else if (value instanceof Float) {
                            properties.put(key, ((Float) value).floatValue());
                        } else if (value instanceof Long) {
                            properties.put(key, ((Long) value).longValue());
                        } else if (value instanceof Double) {
                            properties.put(key, ((Double) value).doubleValue());
                        }
                    }
                }
            }
        }

        List<String> txIds = LilithSDK.getInstance().getUnHandledTransactions();
        if (txIds != null && !txIds.isEmpty()) {
            // Any unhandled transaction adds the "transaction" tag plus a comma-joined id list,
            // e.g. ids a, b, c become "a,b,c" with no trailing comma.
            tags.add("transaction");

            StringBuilder unHandledIds =  new StringBuilder();
            for (int i = 0; i < txIds.size(); ++i) {
                unHandledIds.append(txIds.get(i));
                if (i < txIds.size() - 1) {
                    unHandledIds.append(",");
                }
            }
            properties.put("transaction id", unHandledIds.toString());
        }

        ConversationExtras extrasResult = new ConversationExtras();
        extrasResult.properties = properties;
        extrasResult.tags = tags;
        return extrasResult;
    }

    private void startInitThread() {
        // NotificationCountLoader is a Thread holding this service, started right away on its own
        // thread.
        Thread initThread = new NotificationCountLoader(this);
        initThread.start();
    }


    /**
     * Plain holder used to return properties and tags together from buildProperties.
     */
    static class ConversationExtras {
        List<String> tags;
        Support.Properties properties;

        private ConversationExtras() {}
    }
}
