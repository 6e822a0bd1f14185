/*
 * Keeps a permanent toolbar notification for MainService. Its custom layout has shortcut areas for
 * cleaning, the main screen, battery saving and boosting, and each opens SplashActivity with a
 * "to" extra. showNotification builds and posts it when the "notification" preference is on
 * (default true). The single instance then listens on EventBus for CleanEvent, refreshes a count
 * badge and reposts under id 10000. Both paths share remoteViews and notification. unregister
 * clears the instance and the EventBus subscription.
 */
package tan.cleaner.phone.memory.ram.boost.battery;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import tan.cleaner.phone.memory.ram.boost.CleanApplication;
import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.activity.BatterySaverActivity;
import tan.cleaner.phone.memory.ram.boost.activity.CleanActivity;
import tan.cleaner.phone.memory.ram.boost.activity.DeviceBoostActivity;
import tan.cleaner.phone.memory.ram.boost.activity.MainActivity2;
import tan.cleaner.phone.memory.ram.boost.activity.SplashActivity;
import tan.cleaner.phone.memory.ram.boost.event.CleanEvent;
import tan.cleaner.phone.memory.ram.boost.service.MainService;
import tan.cleaner.phone.memory.ram.boost.util.SharedPrefsProvider;

public class ToolbarNotification {

    private RemoteViews remoteViews;
    private Notification notification;
    private static ToolbarNotification instance;
    /**
     * The owning service, used as the Context for intents and preferences and for startForeground.
     */
    private MainService service;

    private ToolbarNotification(MainService service) {
        this.service = service;
        // The notification is posted here and again on each CleanEvent; remoteViews stays null
        // when the "notification" setting is off.
        showNotification();
        // EventBus delivers CleanEvent to onEventMainThread because of that method name, and runs
        // it on the main thread.
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    /**
     * All four targets are SplashActivity with extras only, which Intent equality ignores. Request
     * codes 5, 6, 8 and 9 keep the PendingIntents distinct; otherwise FLAG_UPDATE_CURRENT would
     * send every click to the last "to" target.
     */
    private void setClickIntents(RemoteViews remoteViews) {
        Intent cleanIntent = new Intent(service, SplashActivity.class);
        cleanIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        cleanIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        cleanIntent.putExtra("from", "toolbar");
        cleanIntent.putExtra("to", CleanActivity.class.getSimpleName());
        remoteViews.setOnClickPendingIntent(R.id.ll_clean, PendingIntent.getActivity(service, 5, cleanIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        Intent mainIntent = new Intent(service, SplashActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainIntent.putExtra("from", "toolbar");
        mainIntent.putExtra("to", MainActivity2.class.getSimpleName());
        remoteViews.setOnClickPendingIntent(R.id.iv_left, PendingIntent.getActivity(service, 6, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        Intent saverIntent = new Intent(service, SplashActivity.class);
        saverIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        saverIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        saverIntent.putExtra("from", "toolbar");
        saverIntent.putExtra("to", BatterySaverActivity.class.getSimpleName());
        remoteViews.setOnClickPendingIntent(R.id.ll_saver, PendingIntent.getActivity(service, 8, saverIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        Intent boostIntent = new Intent(service, SplashActivity.class);
        boostIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        boostIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        boostIntent.putExtra("from", "toolbar");
        boostIntent.putExtra("to", DeviceBoostActivity.class.getSimpleName());
        remoteViews.setOnClickPendingIntent(R.id.ll_boost, PendingIntent.getActivity(service, 9, boostIntent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Not synchronized; the first service passed in is kept until unregister clears the instance.
     */
    public static ToolbarNotification initInstance(MainService service) {
        if (instance != null) {
            return instance;
        }
        instance = new ToolbarNotification(service);
        return instance;
    }

    public void onEventMainThread(CleanEvent event) {
        // remoteViews is null when the preference was off at showNotification time, so events then
        // change nothing.
        if (remoteViews != null) {
            // The badge shows the size of the application's notification list. A count of 0 or
            // less hides it, 1 to 100 shows the number, and anything above 100, for example 150,
            // shows "100+".
            int notificationCount = ((CleanApplication) service.getApplication()).getNotificationList().size();
            if (notificationCount <= 0) {
                remoteViews.setViewVisibility(R.id.tv_notify_count, View.GONE);
            } else if (notificationCount > 100) {
                remoteViews.setViewVisibility(R.id.tv_notify_count, View.VISIBLE);
                remoteViews.setTextViewText(R.id.tv_notify_count, "100+");
            } else {
                remoteViews.setViewVisibility(R.id.tv_notify_count, View.VISIBLE);
                remoteViews.setTextViewText(R.id.tv_notify_count, "" + notificationCount);
            }
            ((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).notify(10000, notification);
        }
    }

    public void showNotification() {
        SharedPreferences sp = SharedPrefsProvider.getLocalStatShared(this.service);
        // Read only when showNotification runs; changing the preference later neither posts nor
        // removes anything here.
        boolean enabled = sp.getBoolean("notification", true);
        if (enabled) {
            NotificationCompat.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new NotificationCompat.Builder(service, "666");
            } else {
                builder = new NotificationCompat.Builder(service);
            }
            // Ongoing with maximum priority; on Android O and later the channel's importance, not
            // this priority, decides placement.
            builder.setOngoing(true);
            builder.setPriority(Notification.PRIORITY_MAX);
            builder.setGroup("clean.stand");

            // A new RemoteViews replaces the one used by earlier badge updates.
            remoteViews = new RemoteViews(service.getPackageName(), R.layout.layout_notification_stand);
            setClickIntents(remoteViews);
            builder.setContent(remoteViews);
            builder.setSmallIcon(R.drawable.ic_stand_notification);
            notification = builder.build();
            notification.flags = Notification.FLAG_NO_CLEAR;
            NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            // On O and later, startForeground both posts the notification under id 10000 and puts
            // MainService in the foreground; older versions only post it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                service.startForeground(10000, notification);
            } else {
                manager.notify(10000, notification);
            }
        }
    }

    public void unregister() {
        // Cleared so that the next MainService builds, posts and registers a new one.
        instance = null;
        try {
            // Stops CleanEvent delivery; any exception from EventBus is ignored so teardown
            // finishes.
            de.greenrobot.event.EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            /* Intentionally ignored */
        }
    }
}
