package tan.cleaner.phone.memory.ram.boost;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test data for the boost, saver and cooler jobs: fake installed apps whose flags say whether they
 * run, and a wait for work done off the main thread.
 */
public final class BoostTestApps {

    private BoostTestApps() {
    }

    /**
     * Installs an app with the given ApplicationInfo flags. sourceDir only names a path and no
     * file is created there.
     */
    public static void install(String packageName, String label, int flags) {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        info.applicationInfo.sourceDir = "/data/app/" + packageName + "/base.apk";
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /**
     * Runs the main looper until the condition holds, for up to 30 s of real time; worker threads
     * post their results there.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 30 s of wall time. The final assert then fails with "timed out" if the
        // condition still does not hold.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // The sleep gives worker threads time to post between looper passes.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
