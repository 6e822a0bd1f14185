/*
 * Robolectric tests for the app manager screen. setUp installs three apps and gives each a
 * uid-keyed storage size, served by the nested StorageStatsManager shadow, and makes the usage
 * access settings screen resolvable. One test grants usage access and opens the manager from the
 * main screen's more tab. It then checks name order, size order, the uninstall intent, and that a
 * row is removed after a package-removed broadcast. The other test starts without usage access,
 * follows the popup to the settings screen and the guide, then grants access and expects the list
 * to load after a pause and resume.
 */
package tan.cleaner.phone.memory.ram.boost.activity;

import android.app.Application;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.service.MonitorTestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppManagerActivityTest.ShadowStatsByUid.class)
public class AppManagerActivityTest {
    /**
     * One mebibyte in bytes; the int product 1048576 is well inside int range before it widens to
     * long.
     */
    private static final long MB = 1024 * 1024;
    private Application app;

    /** Storage sizes by uid, which Robolectric's own StorageStatsManager does not model. */
    @Implements(StorageStatsManager.class)
    public static class ShadowStatsByUid {
        /**
         * Static, so it is shared across tests in the same run; setUp clears it before installing
         * so sizes from one test never reach the next.
         */
        static final Map<Integer, StorageStats> STATS = new HashMap<>();

        /**
         * Ignores the volume UUID and picks stats by uid alone; a uid that was never put in the
         * map gets an IOException instead of a size.
         */
        @Implementation
        protected StorageStats queryStatsForUid(UUID storageUuid, int uid) throws IOException {
            StorageStats stats = STATS.get(uid);
            if (stats == null) {
                throw new IOException("no stats for " + uid);
            }
            return stats;
        }
    }

    @Before
    public void setUp() {
        MonitorTestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        // Cleared before the installs below put fresh entries for this test.
        ShadowStatsByUid.STATS.clear();
        // Bravo is installed first, so install order is not name order; the sizes 5, 1 and 9 MB
        // make size order (Charlie, Bravo, Alpha) the reverse of name order (Alpha, Bravo,
        // Charlie), so each sort is visible.
        install("com.example.bravo", "Bravo", 10301, 5 * MB);
        install("com.example.alpha", "Alpha", 10302, MB);
        install("com.example.charlie", "Charlie", 10303, 9 * MB);
        // The usage access settings screen exists.
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "UsageAccessSettings";
        // Makes the usage access settings intent resolve through the shadow package manager; the
        // second test expects that intent to be started.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), settings);
    }

    @Test
    public void listsUserAppsWithSizesSortsAndUninstalls() throws Exception {
        // Granted before anything is built, so the manager can load at once rather than take the
        // no-access path.
        grantUsageAccess();
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        main.findViewById(R.id.tab_more).performClick();
        // Runs work posted by the tab switch before the button inside that tab is clicked.
        MonitorTestSupport.idle();
        main.findViewById(R.id.app_center_btn).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AppManagerActivity.class.getName(), started.getComponent().getClassName());
        AppManagerActivity manager = Robolectric.buildActivity(AppManagerActivity.class, started).setup().get();
        final ListView list = manager.findViewById(R.id.app_list);
        // The condition needs Alpha's formatted 1 MB in row 0, not just an adapter, so rows are
        // only checked once sizes are shown.
        waitFor(() -> list.getAdapter() != null && sizeText(list, 0).equals(Formatter.formatFileSize(app, MB)));

        assertEquals(3, list.getAdapter().getCount());
        assertRows(list, "Alpha", "Bravo", "Charlie");
        // The shown size is the sum of the three parts: for 9 MB, 4718592 code + 2359296 data +
        // 2359296 cache = 9437184 bytes.
        assertEquals(Formatter.formatFileSize(app, 9 * MB), sizeText(list, 2));

        // Size sort is largest first.
        manager.findViewById(R.id.sort_size_layout).performClick();
        assertRows(list, "Charlie", "Bravo", "Alpha");

        // Selects row 0, which is Charlie after the size sort, so the uninstall targets the
        // largest app.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        manager.findViewById(R.id.uninstall_layout).performClick();
        Intent uninstall = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals(Uri.parse("package:com.example.charlie"), uninstall.getData());

        // Once the system removes it, its row goes.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.charlie")));
        // Lets the broadcast reach the screen before rows are read; the rows left keep the size
        // order.
        MonitorTestSupport.idle();
        assertRows(list, "Bravo", "Alpha");
    }

    @Test
    public void withoutUsageAccessAsksFirstAndLoadsOnceGranted() throws Exception {
        // No usage stats are added here, so the screen takes the no-access path and the list has
        // no adapter.
        ActivityController<AppManagerActivity> controller = Robolectric.buildActivity(AppManagerActivity.class).setup();
        MonitorTestSupport.idle();
        AppManagerActivity manager = controller.get();
        final ListView list = manager.findViewById(R.id.app_list);
        assertEquals(null, list.getAdapter());

        // The popup leads to the system screen and the guide over it.
        popupView(manager).findViewById(R.id.ll_usage).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // The guide starts only after looper time passes; 500 ms of looper clock is enough for it
        // here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(UsagePermissionGuideActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        grantUsageAccess();
        // Returning to the screen is simulated with pause then resume, which is when the granted
        // access is picked up.
        controller.pause().resume();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
    }

    private static View popupView(AppManagerActivity manager) {
        // Reads the private field by name, so renaming it in the activity breaks this helper.
        PopupWindow popup = ReflectionHelpers.getField(manager, "usagePermissionPopup");
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    /**
     * Adds one usage record for Alpha; this non-empty usage data is the only thing the tests do to
     * grant access.
     */
    private void grantUsageAccess() {
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(UsageStatsManager.class);
        // The record's last timestamp is one second before now, so it falls inside a recent query
        // window.
        shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName("com.example.alpha")
                .setFirstTimeStamp(1000)
                .setLastTimeStamp(System.currentTimeMillis() - 1000)
                .build());
    }

    /**
     * Stores stats under the same uid used for the install; bytes are split half code, a quarter
     * data and a quarter cache, which sums back exactly only when bytes divides by 4, as every MB
     * multiple here does.
     */
    private static void install(String packageName, String label, int uid, long bytes) {
        MonitorTestSupport.installApp(packageName, label, uid, 0);
        StorageStats stats = new StorageStats();
        stats.codeBytes = bytes / 2;
        stats.dataBytes = bytes / 4;
        stats.cacheBytes = bytes / 4;
        ShadowStatsByUid.STATS.put(uid, stats);
    }

    /**
     * Inflates a fresh row for the position, with no convert view, so it works without the list
     * being laid out.
     */
    private static String sizeText(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.app_size_text)).getText().toString();
    }

    /**
     * Checks the count first so a missing or extra row fails before any name check.
     */
    private static void assertRows(ListView list, String... names) {
        assertEquals(names.length, list.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.app_name_text)).getText().toString());
        }
    }

    /** Runs the main looper, 100 ms of its clock a step, until the condition holds; fails after 30 s. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // The real sleep lets background threads move on, while idleFor advances the looper
            // clock and runs the tasks that fall due.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Checked once more after the loop, so a timeout fails with the message "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }
}
