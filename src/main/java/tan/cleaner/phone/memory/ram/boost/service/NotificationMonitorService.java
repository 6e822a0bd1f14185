package tan.cleaner.phone.memory.ram.boost.service;

import android.content.SharedPreferences;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import org.json.JSONObject;

import java.util.List;

import de.greenrobot.event.EventBus;
import tan.cleaner.phone.memory.ram.boost.CleanApplication;
import tan.cleaner.phone.memory.ram.boost.event.CleanEvent;
import tan.cleaner.phone.memory.ram.boost.event.ProcessEvent;
import tan.cleaner.phone.memory.ram.boost.event.ScanEvent;
import tan.cleaner.phone.memory.ram.boost.util.SharedPrefsProvider;

/**
 * Notification listener of the notification cleaner. Notifications of the apps blocked in
 * NotificationSettingsActivity are removed from the status bar and kept in CleanApplication's list.
 */
public class NotificationMonitorService extends NotificationListenerService {

    @Override
    public void onCreate() {
        super.onCreate();
        // ProcessEvent is posted when the blocked-app screens close.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        // Notifications posted before access was granted are caught here, because
        // onNotificationPosted only sees new ones.
        sweepActiveNotifications();
        // Tells the cleaner screens that access is on and the list is filled.
        EventBus.getDefault().post(new ScanEvent());
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (catchNotification(sbn)) {
            // CleanEvent tells the screens that the caught list has grown.
            EventBus.getDefault().post(new CleanEvent());
        }
    }

    /**
     * Called by EventBus on the main thread. It sweeps again so that newly blocked apps lose the
     * notifications they already show.
     */
    public void onEventMainThread(ProcessEvent event) {
        if (sweepActiveNotifications()) {
            EventBus.getDefault().post(new CleanEvent());
        }
    }

    /**
     * Catches the notifications already in the status bar. getActiveNotifications is null while
     * the listener is not bound.
     */
    private boolean sweepActiveNotifications() {
        boolean caught = false;
        StatusBarNotification[] active = getActiveNotifications();
        if (active != null) {
            for (StatusBarNotification sbn : active) {
                // With |= one caught notification makes the sweep report true, and the loop still
                // visits every notification.
                caught |= catchNotification(sbn);
            }
        }
        return caught;
    }

    /**
     * A notification is caught when the master switch is on, its package is a key of the saved
     * JSON object and the user could clear it (ongoing ones, such as this app's toolbar, stay).
     */
    private boolean catchNotification(StatusBarNotification sbn) {
        SharedPreferences prefs = SharedPrefsProvider.getLocalStatShared(this);
        // The master switch defaults to on when it has never been saved.
        if (sbn == null || !sbn.isClearable() || !prefs.getBoolean("stat_block_notification_apps_all", true)) {
            return false;
        }
        try {
            // Only the keys of this object matter. An unsaved or malformed value blocks nothing.
            JSONObject blocked = new JSONObject(prefs.getString("stat_block_notification_apps", "{}"));
            if (!blocked.has(sbn.getPackageName())) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        List<StatusBarNotification> notifications = ((CleanApplication) getApplication()).getNotificationList();
        notifications.add(sbn);
        // Cancelling by key removes exactly this notification from the status bar.
        cancelNotification(sbn.getKey());
        return true;
    }
}
