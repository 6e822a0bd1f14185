/*
 * Helpers shared by the junk tests. The file creators write into Robolectric's emulated external
 * storage, and installLauncherApp makes a package both installed and launchable. runUntil drives
 * the main looper while the scan's worker threads run. The path and size readers flatten a group
 * for assertions, and ScanEnd and resetSingletons let each test see the scan end and start from a
 * fresh engine.
 */
package com.lorvono.junk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;

import com.c.a.junk.CheckableItem;
import com.c.a.junk.JunkBean;
import com.c.a.junk.JunkListModel;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import tan.cleaner.phone.memory.ram.boost.event.ProgressInfo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Seeds junk in Robolectric's external storage, installs launcher apps and resets the engine singletons. */
public class JunkTestSupport {

    public static File root() {
        return Environment.getExternalStorageDirectory();
    }

    public static File file(String relative, int size) throws Exception {
        File f = new File(root(), relative);
        // Parents are created first so nested paths such as WhatsApp/.Shared/a.bin work; an
        // existing file is overwritten with size bytes.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // The content is all zero bytes; only the length matters to the scan's sizes.
            out.write(new byte[size]);
        }
        return f;
    }

    public static File dir(String relative) {
        File d = new File(root(), relative);
        d.mkdirs();
        return d;
    }

    /** One junk of each kind, plus keep.txt which is not junk. com.whatsapp is installed, Telegram is not. */
    public static void seedJunk(Context context) throws Exception {
        installLauncherApp(context, "com.whatsapp", "WhatsApp");
        // Each kind gets a different size (1000, 2000, 3000, 500), so seededJunkListed can tell
        // from a group's total that its item arrived.
        file("Download/old.apk", 1000);
        dir("junktest/emptydir");
        file("junktest/app.log", 500);
        file("WhatsApp/.Shared/a.bin", 2000);
        file("Telegram/x.bin", 3000);
        file("junktest/keep.txt", 700);
    }

    public static void installLauncherApp(Context context, String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(context.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = new ActivityInfo();
        resolveInfo.activityInfo.packageName = pkg;
        resolveInfo.activityInfo.name = main.getClassName();
        resolveInfo.activityInfo.applicationInfo = info.applicationInfo;
        resolveInfo.activityInfo.nonLocalizedLabel = label;
        // installPackage makes the package installed; this second registration makes a
        // MAIN/LAUNCHER query return it, with the same label.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), resolveInfo);
    }

    /** Runs the main looper, 100 ms of its clock a step, until done holds; fails after 30 s of real time. */
    public static void runUntil(String what, BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            // Checked only while done is false, so a condition that already holds never times out;
            // the deadline is wall-clock because the scan runs on real threads.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Advancing the looper clock fires delayed posts, and the sleep gives worker threads
            // time between steps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // A final idle runs whatever the last step posted at the current time, so the caller sees
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void grantStorage(Context context) {
        shadowOf((android.app.Application) context.getApplicationContext()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The seeded junk that Clean removes when the APK is left unchecked; keep.txt and the APK stay. */
    public static boolean seededJunkDeletedButApk() {
        // The APK (Download/old.apk) and keep.txt are not checked.
        return !new File(root(), "WhatsApp/.Shared").exists() && !new File(root(), "Telegram").exists()
                && !new File(root(), "junktest/emptydir").exists() && !new File(root(), "junktest/app.log").exists();
    }

    public static List<String> paths(JunkListModel group) {
        List<String> paths = new ArrayList<>();
        for (CheckableItem<JunkBean> item : group.items) {
            JunkBean bean = item.getContent();
            // Arrays.asList rather than List.of, because List.of throws on the null sets a bean
            // may hold; null sets are skipped below.
            for (java.util.Collection<String> set : java.util.Arrays.asList(bean.pathSet, bean.cachePaths, bean.residuePaths, bean.sdcardPaths, bean.mergedPaths)) {
                if (set != null) paths.addAll(set);
            }
            // path comes last, after the contents of the sets.
            if (bean.path != null) paths.add(bean.path);
        }
        return paths;
    }

    public static long size(JunkListModel group) {
        long size = 0;
        for (CheckableItem<JunkBean> item : group.items) size += item.getContent().size;
        return size;
    }

    /** Waits until the scan's last item of each seeded kind has reached the four groups. */
    public static boolean seededJunkListed(List<JunkListModel> groups) {
        // Exact per-group sizes from seedJunk: 2000 cache, 1000 APK, 3000 residual and 500 log,
        // since the empty folder adds 0.
        return groups != null && size(groups.get(0)) == 2000 && size(groups.get(1)) == 1000
                && size(groups.get(2)) == 3000 && size(groups.get(3)) == 500;
    }

    /** Subscriber on the app bus that records the end of a scan. */
    public static class ScanEnd {
        /**
         * volatile because the bus delivery sets the flag and the polling loop reads it, possibly
         * on different threads.
         */
        public volatile boolean finished;

        public void onEvent(ProgressInfo info) {
            // Only the final progress event sets the flag, and nothing clears it; JUnit builds a
            // new test object, and so a new ScanEnd, for each test.
            if (info.isAllFinish()) finished = true;
        }
    }

    public static void resetSingletons() throws Exception {
        for (String name : new String[]{"com.lorvono.junk.JunkScanManager", "com.lorvono.junk.CleanerManager",
                "com.lorvono.junk.JunkDeleter", "com.lorvono.junk.InstalledAppManager",
                "tan.cleaner.phone.memory.ram.boost.manager.JunkScanner", "com.ixvoro.clean.util.FileScanner"}) {
            // Each listed class must have a static field named instance, or getDeclaredField
            // throws and the test fails during setup or teardown.
            Field f = Class.forName(name).getDeclaredField("instance");
            f.setAccessible(true);
            // The target object is null because the field is static.
            f.set(null, null);
        }
        // The core bus's default is cleared the same way through its defaultInstance field; the
        // greenrobot bus is not touched here.
        Field bus = com.lorvono.core.bus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }
}
