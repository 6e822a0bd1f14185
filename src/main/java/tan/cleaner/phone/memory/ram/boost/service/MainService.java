package tan.cleaner.phone.memory.ram.boost.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.analytics.tracking.StatsReporter;
import tan.cleaner.phone.memory.ram.boost.battery.AppLocker;
import tan.cleaner.phone.memory.ram.boost.battery.ChargeMonitor;
import tan.cleaner.phone.memory.ram.boost.battery.InstalledAppWatcher;
import tan.cleaner.phone.memory.ram.boost.battery.ReminderScheduler;
import tan.cleaner.phone.memory.ram.boost.battery.ToolbarNotification;

/**
 * Long-running service of the main process. It hosts the toolbar notification, the charge monitor,
 * the reminder loop, the install watcher and the app locker, which all live as long as it does. Each
 * start also lets the stats reporter repost a user-active ping that failed before.
 */
public class MainService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        // From O every notification needs a channel; the toolbar and the reminders all post on "666".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists only updates it, so this is safe to run
            // on every start.
            NotificationChannel channel = new NotificationChannel("666", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        // The channel above must exist before the toolbar notification is posted.
        ToolbarNotification.initInstance(this);
        ChargeMonitor.initInstance(this);
        ReminderScheduler.initInstance(this);
        InstalledAppWatcher.getInstance(this);
        AppLocker.initInstance(this);
        StatsReporter.onServiceRestart();
    }

    @Override
    public void onDestroy() {
        // The same singletons are fetched again so that each one is unregistered before the
        // service ends.
        ToolbarNotification.initInstance(this).unregister();
        ChargeMonitor.initInstance(this).unregister();
        ReminderScheduler.initInstance(this).unregister();
        InstalledAppWatcher.getInstance(this).unregister();
        AppLocker.initInstance(this).unregister();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only ever started, never bound.
        return null;
    }
}
