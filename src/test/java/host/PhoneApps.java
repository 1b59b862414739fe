/*
 * Stand-in, not part of the app: the phone's notification shade, dialer and e-mail app. Each settle prints the
 * notifications the app posted (`android: notification "TITLE": TEXT`); `notification tap` is the person tapping the
 * newest one (its content intent is sent; an auto-cancel one goes away). The dialer answers ACTION_DIAL
 * (`dialer: tel:NUMBER`) and the e-mail app an ACTION_SEND with addresses (`mail: to [..] cc [..] "SUBJECT": TEXT`).
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

final class PhoneApps implements HostPart {
    private final Set<Notification> shown = Collections.newSetFromMap(new IdentityHashMap<Notification, Boolean>());

    @Override
    public boolean command(Host host, String verb, List<String> args) {
        if (!"notification".equals(verb) || args.isEmpty() || !"tap".equals(args.get(0))) {
            return false;
        }
        NotificationManager manager = (NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification newest = null;
        for (StatusBarNotification posted : shadowOf(manager).getActiveNotifications()) {
            if (newest == null || posted.getPostTime() >= newest.getPostTime()) {
                newest = posted;
            }
        }
        if (newest == null || newest.getNotification().contentIntent == null) {
            throw new Host.HostError("no notification to tap");
        }
        PendingIntent pending = newest.getNotification().contentIntent;
        try {
            if (shadowOf(pending).isActivity()) {
                host.app().startActivity(new Intent(shadowOf(pending).getSavedIntent()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else {
                pending.send();
            }
        } catch (PendingIntent.CanceledException e) {
            throw new Host.HostError("notification's intent was cancelled");
        }
        if ((newest.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) {
            manager.cancel(newest.getTag(), newest.getId());
        }
        return true;
    }

    @Override
    public boolean settle(Host host) {
        NotificationManager manager = (NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        boolean changed = false;
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (shown.add(notification)) {
                CharSequence text = notification.extras.getCharSequence(Notification.EXTRA_TEXT);
                host.out().println("android: notification \"" + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + "\"" + (text != null ? ": " + text : ""));
                changed = true;
            }
        }
        return changed;
    }

    @Override
    public boolean launch(Host host, Intent intent, Activity caller, int requestCode) {
        if (Intent.ACTION_DIAL.equals(intent.getAction())) {
            host.out().println("dialer: " + intent.getData());
            return true;
        }
        if (Intent.ACTION_SEND.equals(intent.getAction()) && intent.hasExtra(Intent.EXTRA_EMAIL)) {
            host.out().println("mail: to " + Arrays.toString(intent.getStringArrayExtra(Intent.EXTRA_EMAIL))
                    + " cc " + Arrays.toString(intent.getStringArrayExtra(Intent.EXTRA_CC))
                    + " \"" + intent.getStringExtra(Intent.EXTRA_SUBJECT) + "\": " + intent.getStringExtra(Intent.EXTRA_TEXT));
            return true;
        }
        return false;
    }

    @Override
    public void stop(Host host) {
        shown.clear();
    }
}
