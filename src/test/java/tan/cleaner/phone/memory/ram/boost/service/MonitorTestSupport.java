/*
 * Shared setup for the service tests in this package: resetSingletons clears process-wide
 * instances through reflection before each test, installApp registers a launchable user app with
 * the shadow package manager, and idle drains the main looper so work posted by the code under
 * test has run.
 */
package tan.cleaner.phone.memory.ram.boost.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import de.greenrobot.event.EventBus;
import tan.cleaner.phone.memory.ram.boost.battery.AppLocker;
import tan.cleaner.phone.memory.ram.boost.battery.ChargeMonitor;
import tan.cleaner.phone.memory.ram.boost.battery.InstalledAppWatcher;
import tan.cleaner.phone.memory.ram.boost.battery.ReminderScheduler;
import tan.cleaner.phone.memory.ram.boost.battery.ToolbarNotification;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test data for the notification, monitor and app-manager jobs: launchable user apps, and a fresh
 * start for the process-wide singletons that a new MainService sets up.
 */
public final class MonitorTestSupport {

    /**
     * Private constructor: only the static helpers are used.
     */
    private MonitorTestSupport() {
    }

    /** The monitors and the event bus are process-wide; each test starts them afresh. */
    public static void resetSingletons() {
        // Fields are set by name, so each string must match the static field in that class or the
        // call fails at run time.
        ReflectionHelpers.setStaticField(ToolbarNotification.class, "instance", null);
        ReflectionHelpers.setStaticField(ChargeMonitor.class, "instance", null);
        ReflectionHelpers.setStaticField(ReminderScheduler.class, "instance", null);
        ReflectionHelpers.setStaticField(InstalledAppWatcher.class, "instance", null);
        ReflectionHelpers.setStaticField(AppLocker.class, "sInstance", null);
        // Clearing the default bus makes the next EventBus.getDefault() build a new one, so
        // subscribers registered in an earlier test get nothing posted in this one.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    /** Installs a user app with a launcher activity. */
    public static void installApp(String packageName, String label, int uid, long firstInstallTime) {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.firstInstallTime = firstInstallTime;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // The uid and first install time come from the caller; the tests here pass a distinct uid
        // for each package.
        info.applicationInfo.uid = uid;
        info.applicationInfo.sourceDir = "/data/app/" + packageName + "/base.apk";
        shadowOf(context.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".MainActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // The activity is registered before the launcher filter is attached to it, so a query for
        // MAIN with LAUNCHER finds this app.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    public static void idle() {
        // Runs every task queued on the main looper that is due now.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
