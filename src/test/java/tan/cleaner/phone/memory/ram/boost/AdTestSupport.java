package tan.cleaner.phone.memory.ram.boost;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import tan.cleaner.phone.memory.ram.boost.ads.FeedAdManager;
import tan.cleaner.phone.memory.ram.boost.analytics.tracking.PrefsStore;
import tan.cleaner.phone.memory.ram.boost.analytics.tracking.ServerConfigManager;
import tan.cleaner.phone.memory.ram.boost.analytics.tracking.StatsReporter;
import tan.cleaner.phone.memory.ram.boost.manager.AdSdkHelper;
import tan.cleaner.phone.memory.ram.boost.manager.InterstitialAdManager;

/**
 * Robolectric keeps the app's static singletons from one test's Application to the next; the ad
 * and reporting tests clear them so each start is a first start.
 */
public final class AdTestSupport {
    private AdTestSupport() {
    }

    /**
     * Clears them once an Application has started in this sandbox (before that they are unset, and
     * some must not be loaded off the main looper).
     */
    public static void resetSingletons() {
        // With no Application started the fields are still unset, and loading some classes here
        // would be off the main looper.
        if (CleanApplication.getInstance() == null) return;
        for (Class<?> c : new Class<?>[]{ServerConfigManager.class, PrefsStore.class, StatsReporter.class,
                AdSdkHelper.class, FeedAdManager.class, InterstitialAdManager.class}) {
            for (Field f : c.getDeclaredFields()) {
                // Only static non-final fields are reset; finals keep their values.
                if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) continue;
                try {
                    f.setAccessible(true);
                    Class<?> t = f.getType();
                    // Primitive fields get typed zero values, because setting null on a primitive
                    // field throws.
                    f.set(null, t == boolean.class ? (Object) false : t == int.class ? (Object) 0
                            : t == long.class ? (Object) 0L : null);
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    /** Runs the main looper until the condition holds, while worker threads (HTTP) go on. */
    public static void waitFor(BooleanSupplier condition) {
        // Unlike runUntil, this never advances the looper clock. It only runs tasks already due,
        // and waits 30 s of real time.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
