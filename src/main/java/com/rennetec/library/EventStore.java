package com.rennetec.library;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * Knows whether the app is in front (from {@link ProximityLifecycleCallbacks}) and keeps the system
 * notifications the library posted, so that one posted for a scanned code can be cancelled.
 */
public class EventStore {
    private static final String CHANNEL_ID = "proximity";

    private static EventStore instance;

    private boolean foreground = false;
    private long lastPauseTime = 0L;
    private int nextNotificationId = 1;
    private final Map<String, Integer> notificationsByCode = new HashMap<String, Integer>();

    public static synchronized EventStore getInstance(Context context) {
        if (instance == null) {
            instance = new EventStore();
        }
        return instance;
    }

    public void initialize(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Proximity", NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public synchronized void recordResume(Context context) {
        foreground = true;
    }

    public synchronized void recordPause(Context context, long pauseTime) {
        foreground = false;
        lastPauseTime = pauseTime;
    }

    synchronized boolean isInForeground() {
        return foreground;
    }

    /**
     * Posts a notification whose tap opens the action screen for the event; code names it for cancelEvent.
     */
    synchronized void postNotification(Context context, ProximityNotification note, String code) {
        initialize(context);
        Event event = note.getEvent();
        String title = event.getTitle();
        String text = event.getDescription();
        if (event.getNotification() != null) {
            title = event.getNotification().getTitle();
            text = event.getNotification().getMessage();
        }
        int id = nextNotificationId++;
        Intent intent = new Intent(context, ProximityActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("proximity-notification");
        intent.putExtra("proximityNotification", note);
        PendingIntent pending = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        android.app.Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new android.app.Notification.Builder(context, CHANNEL_ID)
                : new android.app.Notification.Builder(context);
        builder.setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pending)
                .setAutoCancel(true);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, builder.build());
        if (code != null) {
            notificationsByCode.put(code, id);
        }
    }

    public synchronized void cancelEvent(Context context, String code) {
        Integer id = notificationsByCode.remove(code);
        if (id != null) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(id);
        }
    }
}
