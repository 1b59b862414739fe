package com.teldevo.support;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.teldevo.support.activity.ChatActivity;
import com.teldevo.support.activity.HomeActivity;
import com.teldevo.support.activity.TicketActivity;

import altenor.obfuscated.cache.CacheManager;
import altenor.obfuscated.core.SupportSession;
import altenor.obfuscated.database.EventStore;
import altenor.obfuscated.event.Event;
import altenor.obfuscated.session.ForegroundTracker;
import altenor.obfuscated.ticket.Task;
import altenor.obfuscated.util.ImageDownloader;
import altenor.obfuscated.webapi.ApiClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * the customer-service library's public face: set-up, user, language, properties and tags,
 * the FAQ and conversation screens, and the count of unread staff messages
 */
public class Support {

    private static final String VERSION = "1.0.0";

    private static Application application;
    private static final Config config = new Config();
    private static final List<NewMessageListener> listeners = new CopyOnWriteArrayList<>();
    private static int lastUnreadCount = -1;

    public interface NewMessageListener {
        void onUnreadMessagesUpdate(List<Message> messages);
    }

    /**
     * an unread message from the staff
     */
    public static class Message {
        private final Event event;

        Message(Event event) {
            this.event = event;
        }
    }

    /**
     * the screens' language and orientation (an ActivityInfo.SCREEN_ORIENTATION_* value)
     */
    public static class Config {
        public Locale locale = Locale.getDefault();
        public int mode = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    /**
     * custom properties of the user, sent with the device and with tickets
     */
    public static class Properties {
        private final JSONObject json = new JSONObject();

        public void put(String key, String value) {
            putValue(key, value);
        }

        public void put(String key, int value) {
            putValue(key, value);
        }

        public void put(String key, long value) {
            putValue(key, value);
        }

        public void put(String key, float value) {
            putValue(key, value);
        }

        public void put(String key, double value) {
            putValue(key, value);
        }

        private void putValue(String key, Object value) {
            try {
                json.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        JSONObject toJson() {
            return json;
        }

        /**
         * one "key: value" line a property
         */
        String describe() {
            StringBuilder text = new StringBuilder();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                text.append(key).append(": ").append(json.opt(key)).append("\n");
            }
            return text.toString();
        }
    }

    // tells the listeners each time the number of unread staff messages changes
    private static final EventStore.Listener unreadWatcher = new EventStore.Listener() {
        @Override
        public void onTicketStatusChanged(String ticketId) {
            notifyUnread();
        }

        @Override
        public void onEventsAdded(List<Event> events) {
            notifyUnread();
        }

        @Override
        public void onEventAdded(Event event) {
            notifyUnread();
        }

        @Override
        public void onEventChanged(Event event) {
            notifyUnread();
        }
    };

    public static void initialize(Application app, String token, String secret, String appId) {
        application = app;
        CacheManager.init(app);
        ApiClient.init(app, token, secret, appId);
        Task.init(app, Executors.newCachedThreadPool());
        ImageDownloader.init();
        ForegroundTracker.init(app);
        // the SDK offers conversations, so the FAQ screen offers them too
        CacheManager.getInstance().putBoolean("enable_conversation", true);
        SupportSession.getInstance().initialize(app);
        new EventStore(app).addListener(unreadWatcher);
    }

    public static void login(String userId, String name, String email) {
        SupportSession.setUserInfo(userId, name, email);
    }

    public static void registerNewMessageCallback(NewMessageListener listener) {
        listeners.add(listener);
    }

    public static void unregisterNewMessageCallback(NewMessageListener listener) {
        listeners.remove(listener);
    }

    public static int getUnreadMessageCount() {
        return new EventStore(application).pendingRemoteEvents().size();
    }

    /**
     * @param tag "en" or "zh_CN" form
     */
    public static void setLanguage(String tag) {
        String[] parts = tag.split("_", 2);
        config.locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    public static Config getConfig() {
        return config;
    }

    public static void setProperties(Properties properties) {
        SupportSession.setProperties(properties == null ? null : properties.toJson());
    }

    public static void setTags(List<String> tags) {
        SupportSession.setTags(tags);
    }

    public static void startFAQs(Activity activity) {
        activity.startActivity(new Intent(activity, HomeActivity.class));
    }

    public static void startConversation(Activity activity) {
        if (CacheManager.getInstance().getBoolean("has_tickets")) {
            ChatActivity.startChatActivity(activity);
        } else {
            startFAQs(activity);
        }
    }

    /**
     * opens the ticket form filled in with a purchase problem and the given properties
     */
    public static void startConversationWithOrderAbnormity(Activity activity, Properties properties) {
        Intent intent = new Intent(activity, TicketActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("propertiesString", properties == null ? null : properties.describe());
        activity.startActivity(intent);
    }

    public static String getVersion() {
        return VERSION;
    }

    public static Context getContext() {
        return application;
    }

    private static void notifyUnread() {
        List<Event> unread = new EventStore(application).pendingRemoteEvents();
        if (unread.size() == lastUnreadCount) {
            return;
        }
        lastUnreadCount = unread.size();
        List<Message> messages = new ArrayList<>();
        for (Event event : unread) {
            messages.add(new Message(event));
        }
        for (NewMessageListener listener : listeners) {
            listener.onUnreadMessagesUpdate(messages);
        }
    }
}
