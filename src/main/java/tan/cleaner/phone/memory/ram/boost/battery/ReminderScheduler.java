/*
 * Posts periodic reminder notifications, each of which opens SplashActivity with a "to" extra
 * naming a cleaning, battery saver, boost or CPU cooling screen. A single instance registers a
 * receiver for the "clean_action_loop" broadcast and schedules a repeating alarm that sends it.
 * Each broadcast runs checkAndNotify, which uses timestamps in the local stat shared preferences
 * to pick at most one notification to post. One of four show methods then builds that notification
 * from its own layout, notification id and request code, and logs an analytics event. initInstance
 * must run before any reminder appears; unregister removes the receiver and clears the instance.
 */
package tan.cleaner.phone.memory.ram.boost.battery;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.util.Calendar;

import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.activity.BatterySaverActivity;
import tan.cleaner.phone.memory.ram.boost.activity.CleanActivity;
import tan.cleaner.phone.memory.ram.boost.activity.DeviceBoostActivity;
import tan.cleaner.phone.memory.ram.boost.activity.SplashActivity;
import tan.cleaner.phone.memory.ram.boost.activity.cpucooler.CpuCoolerActivity;
import tan.cleaner.phone.memory.ram.boost.analytics.tracking.StatsReporter;
import tan.cleaner.phone.memory.ram.boost.util.AppUtils2;
import tan.cleaner.phone.memory.ram.boost.util.FlurryEventLogger;
import tan.cleaner.phone.memory.ram.boost.util.SharedPrefsProvider;

public class ReminderScheduler {
    private static ReminderScheduler instance;
    private Context context;
    private int loopCount;
    private Handler handler;
    private AlarmManager alarmManager;

    private ReminderScheduler(Context context) {
        this.context = context;
        // new Handler() binds to the calling thread's Looper, so the constructor must run on a
        // thread that has one.
        handler = new Handler();

        IntentFilter filter = new IntentFilter();
        filter.addAction("clean_action_loop");
        // The receiver is registered before the alarm is set, so the first broadcast, which can
        // fire right away, is not lost.
        context.registerReceiver(loopReceiver, filter);

        // The alarm's first trigger, 10 * 1000 ms after the epoch, is already past, so the alarm
        // fires at once and then repeats; RTC alarms do not wake a sleeping device. Request code
        // 11 with the same action means a later constructor run replaces this alarm rather than
        // adding a second one.
        alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);

        // Fires the loop broadcast every 30 minutes
        alarmManager.setRepeating(AlarmManager.RTC, 10 * 1000, 30 * 60 * 1000, PendingIntent.getBroadcast(context, 11, new Intent("clean_action_loop"), PendingIntent.FLAG_UPDATE_CURRENT));
    }

    private void showCleanNotification() {
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later the builder takes channel id "666", which has to name an
            // existing channel for the notification to appear.
            builder = new NotificationCompat.Builder(context, "666");
        } else {
            builder = new NotificationCompat.Builder(context);
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_notification_clean);
        SharedPreferences sp = SharedPrefsProvider.getLocalStatShared(context);
        // A value of 0 means no junk clean time is stored; the day text is then left as the layout
        // defines it.
        long lastCleanTime = sp.getLong("stat_junk_clean_time", 0);
        if (lastCleanTime != 0) {
            // The day count from AppUtils2.getDaysInterval is formatted into
            // notification_junk_desc and parsed as HTML.
            int days = AppUtils2.getDaysInterval(System.currentTimeMillis(), lastCleanTime);
            remoteViews.setTextViewText(R.id.clean_text_day, Html.fromHtml(context.getResources().getString(R.string.notification_junk_desc, days)));
        }

        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra("to", CleanActivity.class.getSimpleName());
        intent.putExtra("from", "notification");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // All four reminders target SplashActivity and differ only in extras, which Intent
        // equality ignores. Distinct request codes 12 to 15 keep their PendingIntents apart;
        // otherwise FLAG_UPDATE_CURRENT would make every reminder open the last "to" target.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 12, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        builder.setContent(remoteViews);
        builder.setSmallIcon(R.drawable.ic_notification_clean_small);
        builder.setGroup("clean.clean");
        Notification notification = builder.build();
        // Makes the notification disappear when tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // Each kind posts under its own id, 10001 to 10004, so a new reminder replaces only the
        // older one of the same kind.
        notificationManager.notify(10001, notification);
        FlurryEventLogger.flurryNotificationType("notification_service_clean_manager");
    }

    /**
     * Same structure as showCleanNotification but with no dynamic text; it uses request code 13
     * and id 10002.
     */
    private void showSaverNotification() {
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(context, "666");
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_notification_saver);

        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra("to", BatterySaverActivity.class.getSimpleName());
        intent.putExtra("from", "notification");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 13, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        builder.setContent(remoteViews);
        builder.setSmallIcon(R.drawable.ic_notification_saver_small);
        builder.setGroup("clean.saver");
        Notification notification = builder.build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(10002, notification);
        FlurryEventLogger.flurryNotificationType("notification_service_saver_manager");
    }

    /**
     * Boost reminder, using request code 14 and id 10003.
     */
    private void showBoostNotification() {
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(context, "666");
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_notification_boost);

        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra("to", DeviceBoostActivity.class.getSimpleName());
        intent.putExtra("from", "notification");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 14, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        builder.setContent(remoteViews);
        builder.setSmallIcon(R.drawable.ic_notification_rocket);
        builder.setGroup("clean.boost");
        Notification notification = builder.build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(10003, notification);
        FlurryEventLogger.flurryNotificationType("notification_service_boost_manager");
    }

    /**
     * CPU cooling reminder, using request code 15 and id 10004.
     */
    private void showCpuNotification() {
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(context, "666");
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_notification_cpu_cool);

        Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtra("to", CpuCoolerActivity.class.getSimpleName());
        intent.putExtra("from", "notification");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 15, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        builder.setContent(remoteViews);
        builder.setSmallIcon(R.drawable.ic_notification_cpu);
        builder.setGroup("clean.cpu.cool");
        Notification notification = builder.build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(10004, notification);
        FlurryEventLogger.flurryNotificationType("notification_service_cpu_cool_manager");
    }

    // Shows at most one reminder per run, between 9 and 21 o'clock, not on the day of the first launch
    private void checkAndNotify() {
        long currentTime = System.currentTimeMillis();
        Calendar cal = Calendar.getInstance();
        // The hour check is inclusive, so 9:00 through 21:59 local time qualify.
        int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
        long firstLaunchTime = StatsReporter.getFirstLaunchTime();
        // No reminders are posted on the calendar day of the first launch recorded by
        // StatsReporter.
        boolean isInSameDay = AppUtils2.isSameDate(System.currentTimeMillis(), firstLaunchTime);
        if (!isInSameDay && hourOfDay >= 9 && hourOfDay <= 21) {
            // 21600000 ms is 6 h, so any reminder within the last six hours blocks all kinds.
            // Because of Math.abs, a clock moved back by less than that also blocks.
            if (Math.abs(currentTime - SharedPrefsProvider.getLocalStatShared(context).getLong("stat_last_notification", 0)) < 21600000L) {
                return;
            }
            long lastClean = SharedPrefsProvider.getLocalStatShared(context).getLong("stat_last_clean_notification_time", 0);
            // The kinds are tried in a fixed order, each with its own gap: clean after 172800000
            // ms (48 h), saver after 72000000 ms (20 h), and boost and CPU after 43200000 ms (12
            // h) each. With every stamp at 0, the first qualifying tick posts clean. A tick at
            // least 6 h later finds clean under 48 h old and posts saver; the next posts boost,
            // and the one after that posts CPU.
            if (Math.abs(lastClean - currentTime) > 172800000L) {
                showCleanNotification();
                SharedPrefsProvider.getLocalStatShared(context).edit().putLong("stat_last_clean_notification_time", currentTime).apply();
            } else {
                long lastSaver = SharedPrefsProvider.getLocalStatShared(context).getLong("stat_last_saver_notification_time", 0);
                if (Math.abs(lastSaver - currentTime) > 72000000L) {
                    showSaverNotification();
                    SharedPrefsProvider.getLocalStatShared(context).edit().putLong("stat_last_saver_notification_time", currentTime).apply();
                } else {
                    long lastBoost = SharedPrefsProvider.getLocalStatShared(context).getLong("stat_last_boost_notification_time", 0);
                    if (Math.abs(lastBoost - currentTime) > 43200000L) {
                        showBoostNotification();
                        SharedPrefsProvider.getLocalStatShared(context).edit().putLong("stat_last_boost_notification_time", currentTime).apply();
                    } else {
                        long lastCool = SharedPrefsProvider.getLocalStatShared(context).getLong("stat_last_cool_notification_time", 0);
                        if (Math.abs(lastCool - currentTime) > 43200000L) {
                            showCpuNotification();
                            SharedPrefsProvider.getLocalStatShared(context).edit().putLong("stat_last_cool_notification_time", currentTime).apply();
                        } else {
                            // Nothing was posted, so the shared stamp is left alone and the next
                            // tick tries again.
                            return;
                        }
                    }
                }
            }
            // Reached only after a reminder was posted; it starts the 6 h gap for all kinds.
            SharedPrefsProvider.getLocalStatShared(context).edit().putLong("stat_last_notification", currentTime).apply();
        }
    }

    private BroadcastReceiver loopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The alarm's broadcast carries this action; any other action is ignored.
            if ("clean_action_loop".equals(action)) {
                loopCount++;
                checkAndNotify();
            }
        }
    };

    /**
     * Not synchronized; the first caller's context is kept, and later arguments are ignored while
     * an instance exists.
     */
    public static ReminderScheduler initInstance(Context context) {
        if (instance != null) {
            return instance;
        }
        instance = new ReminderScheduler(context);
        return instance;
    }

    public void unregister() {
        try {
            // Exceptions, such as the one for a receiver that is no longer registered, are
            // ignored, so a second call does not throw.
            context.unregisterReceiver(loopReceiver);
        } catch (Exception e) {
            /* Ignored */
        }
        // Clearing the instance lets the next initInstance register the receiver and set the alarm
        // again.
        instance = null;
    }
}
