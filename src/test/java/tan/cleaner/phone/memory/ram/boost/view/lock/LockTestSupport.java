package tan.cleaner.phone.memory.ram.boost.view.lock;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;
import tan.cleaner.phone.memory.ram.boost.battery.AppLocker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers of the app lock: installed apps, usage access and foreground events, and a finger
 * on the pattern grid and the keypad.
 */
public final class LockTestSupport {

    private LockTestSupport() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The locker and the event bus are process-wide; each test starts them afresh. */
    public static void resetSingletons() {
        // The field names must match the private static fields by name; renaming either field
        // makes this call fail.
        ReflectionHelpers.setStaticField(AppLocker.class, "sInstance", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    /** Installs an app with a launcher activity, a system app when system is set. */
    public static void installApp(String packageName, String label, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        info.applicationInfo.sourceDir = "/data/app/" + packageName + "/base.apk";
        shadowOf(app().getPackageManager()).installPackage(info);
        // Blue icons mark system apps and green icons mark user apps, so the two kinds can be told
        // apart in a view.
        shadowOf(app().getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(system ? Color.BLUE : Color.GREEN));
        ComponentName main = new ComponentName(packageName, packageName + ".MainActivity");
        // The MAIN and LAUNCHER filter makes the app answer queries for launchable activities.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** The system's usage access screen exists and this app has been granted access. */
    public static void grantUsageAccess() {
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "com.android.settings.UsageAccessSettings";
        // Registers a settings activity, so an intent for the usage access screen resolves.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent("android.settings.USAGE_ACCESS_SETTINGS"), settings);
        long now = System.currentTimeMillis();
        // A usage record for this app over the last 60000 ms, so a stats query for it returns
        // something.
        usageStats().addUsageStats(UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(app().getPackageName()).setFirstTimeStamp(now - 60000).setLastTimeStamp(now).build());
    }

    /** Reports that the package's main activity came to the front now. */
    public static void bringToFront(String packageName) {
        // The class name matches the main activity that installApp registers.
        usageStats().addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(packageName)
                .setClass(packageName + ".MainActivity").setTimeStamp(System.currentTimeMillis())
                .setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
    }

    private static ShadowUsageStatsManager usageStats() {
        return shadowOf((UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, its clock going with real time, until the condition holds, for up to
     * 30 s; worker threads post their results there.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 30000 ms of wall-clock time.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Sleeping lets worker threads run, and idleFor moves the looper clock by the same 10
            // ms, so delayed posts fire close to real time.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // The condition is checked once more, so one that became true in the last pass still
        // passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Draws through the dots with the given indexes (row * 3 + column), then lifts the finger. */
    public static void draw(PatternView view, int... dots) {
        // Touch points come from the view's size, so an unlaid view would put every touch at 0, 0.
        assertTrue("the grid is laid out", view.getWidth() > 0);
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            // A touch lands at the centre of a cell: with a 300 px width, dot 5 is in column 2,
            // giving x = 2.5 * 300 / 3 = 250.
            float x = (dots[i] % 3 + 0.5f) * view.getWidth() / 3;
            float y = (dots[i] / 3 + 0.5f) * view.getHeight() / 3;
            // All events share one down time and step 1 ms apart: the first is DOWN and the rest
            // are MOVE.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i, action, x, y, 0));
            // The finger lifts at the last dot; with no dots at all, nothing is dispatched.
            if (i == dots.length - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(down, down + i + 1, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        idle();
    }

    /** Presses the keys of the keypad that show the given digits. */
    public static void type(PasswordView view, String digits) {
        for (char digit : digits.toCharArray()) {
            key(view, String.valueOf(digit)).performClick();
        }
        idle();
    }

    /**
     * Depth-first search for the first leaf TextView whose text equals the given text, compared by
     * content; gives null when none matches.
     */
    private static View key(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                View found = key((ViewGroup) child, text);
                if (found != null) {
                    return found;
                }
            } else if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) {
                return child;
            }
        }
        return null;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
