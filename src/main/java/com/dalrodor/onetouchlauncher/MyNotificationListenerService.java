/*
 * Mirrors the system's active notifications into a static list that the dock reads. Every connect,
 * post and removal rebuilds the whole list from getActiveNotifications and then asks
 * TabStartService to redraw, so no single event is applied on its own. The static instance lets
 * removeNotification and ensureListening reach the live listener from anywhere, and both of them
 * cope with a listener that is not running.
 */
package com.dalrodor.onetouchlauncher;

import androidx.core.app.NotificationManagerCompat;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import app.tabs.LinkStore;

import java.util.ArrayList;

/**
 * Holds the current notifications for the dock's notification tab. It runs only once the user has
 * given the app notification access.
 */
public class MyNotificationListenerService extends NotificationListenerService {
    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever this service is not alive.
     */
    public static MyNotificationListenerService instance;

    /**
     * The notifications shown by the dock, rebuilt by refresh. Null until the first refresh.
     */
    public static ArrayList<LinkStore.NotificationItem> notifications;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        // The first full list is taken here, because notifications already on the phone before the
        // connection produce no posted event.
        refreshAndNotify();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // The posted item itself is not used. The whole list is rebuilt, so an update to an
        // existing notification also comes out right.
        refreshAndNotify();
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        refreshAndNotify();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    private void refreshAndNotify() {
        // The refresh has to finish before the post, so the dock reads the new list.
        refresh();
        TabStartService.postUpdateNotifications();
    }

    /**
     * Rebuilds the list from the active notifications. A listener that is not connected yet
     * leaves the list empty.
     */
    public void refresh() {
        // The list is built locally and assigned only at the end, so the static field never holds
        // a half-built list.
        ArrayList<LinkStore.NotificationItem> list = new ArrayList<>();
        // Any failure ends the loop, and the items gathered up to that point are still published.
        try {
            for (StatusBarNotification sbn : getActiveNotifications()) {
                Notification notification = sbn.getNotification();
                CharSequence title = notification.extras.getCharSequence(Notification.EXTRA_TITLE);
                CharSequence text = notification.extras.getCharSequence(Notification.EXTRA_TEXT);
                // The icon stays null when the package manager cannot give one, and the item is
                // still added.
                Drawable icon = null;
                try {
                    icon = getPackageManager().getApplicationIcon(sbn.getPackageName());
                } catch (Exception e) {
                }
                // A missing title or text becomes an empty string, so the item always holds
                // strings.
                list.add(new LinkStore.NotificationItem(sbn.getPackageName(),
                        title == null ? "" : title.toString(), text == null ? "" : text.toString(),
                        icon, notification.contentIntent, sbn.getKey()));
            }
        } catch (Exception e) {
        }
        notifications = list;
    }

    /**
     * Cancels the notification in the system and drops it from the list.
     */
    public static void removeNotification(LinkStore.NotificationItem item) {
        // Read once into a local, so a concurrent onDestroy cannot null it between the check and
        // the call.
        MyNotificationListenerService service = instance;
        if (service != null) {
            try {
                service.cancelNotification(item.key);
            } catch (Exception e) {
            }
        }
        if (notifications != null) {
            // The local list changes at once, and onNotificationRemoved rebuilds it later from the
            // system.
            notifications.remove(item);
        }
    }

    /**
     * With open set, opens the notification-access settings. Otherwise, when access is granted
     * but the listener is not running, asks the system to bind it again (API 24 and up). The last
     * flag is false at every call site and is not used.
     */
    public static void ensureListening(Context context, boolean open, boolean flag) {
        if (open) {
            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            // NEW_TASK lets this start from a context that is not an activity, such as a service.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if (instance == null && Build.VERSION.SDK_INT >= 24
                && NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName())) {
            try {
                // requestRebind exists only from API 24, which the condition guards. A live
                // instance means the listener is already bound, so in that case nothing is
                // requested.
                requestRebind(new ComponentName(context, MyNotificationListenerService.class));
            } catch (Exception e) {
            }
        }
    }
}
