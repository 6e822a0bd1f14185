/*
 * Robolectric tests for the junk clean screen, built on the JunkTestSupport helpers. The main test
 * goes from splash to main to clean, waits for the scan to list the seeded junk in four groups,
 * toggles a section, unchecks the APK and cleans. It then checks the files on disk and the size
 * passed to and shown by the result screen. The other tests cover a refused storage permission,
 * which returns to the main screen with no junk list, and the hour rule on scan_junk_last_time.
 */
package tan.cleaner.phone.memory.ram.boost.activity;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.c.a.junk.JunkListModel;
import com.lorvono.junk.JunkScanManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.manager.JunkScanner;
import tan.cleaner.phone.memory.ram.boost.util.AppUtils2;
import tan.cleaner.phone.memory.ram.boost.util.SharedPrefsProvider;
import tan.cleaner.phone.memory.ram.boost.view.SubPinnedHeaderListView;

import static com.lorvono.junk.JunkTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CleanActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        resetSingletons();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        resetSingletons();
    }

    /**
     * Follows the real entry path: each activity is built from the intent the one before it
     * started, so the extras the screens pass along are the real ones.
     */
    private CleanActivity openFromHome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent toMain = shadowOf(splash).getNextStartedActivity();
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class, toMain).setup().visible().get();
        main.findViewById(R.id.home_clean_btn).performClick();
        Intent toClean = shadowOf(main).getNextStartedActivity();
        assertEquals(CleanActivity.class.getName(), toClean.getComponent().getClassName());
        return Robolectric.buildActivity(CleanActivity.class, toClean).setup().visible().get();
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void homeCleanScansListsGroupsAndCleansTheCheckedJunk() throws Exception {
        grantStorage(app);
        seedJunk(app);
        CleanActivity clean = openFromHome();
        SubPinnedHeaderListView list = clean.findViewById(R.id.junk_list_view);
        runUntil("result list", () -> list.getVisibility() == View.VISIBLE
                && seededJunkListed(JunkScanManager.getInstance(app).getJunkList()));
        // Nine rows: four group headers plus five children, one each for cache, APK and residual
        // and two for ad cache.
        assertEquals(9, list.getAdapter().getCount());

        // rows: cache header + WhatsApp, APK header + apk, residual header + Telegram, ad header + 2
        ListAdapter adapter = list.getAdapter();
        assertEquals("Cache junk", text(adapter.getView(0, null, list), R.id.junk_group_title));
        assertEquals("Obsolete APKs", text(adapter.getView(2, null, list), R.id.junk_group_title));
        assertEquals("Residual files", text(adapter.getView(4, null, list), R.id.junk_group_title));
        assertEquals("Telegram", text(adapter.getView(5, null, list), R.id.junk_child_name));
        assertEquals("Ad cache", text(adapter.getView(6, null, list), R.id.junk_group_title));

        // a tap on a section header opens or closes that section
        list.performItemClick(adapter.getView(2, null, list), 2, 2);
        List<JunkListModel> groups = JunkScanManager.getInstance(app).getJunkList();
        assertTrue(groups.get(1).getDisplayItems().isEmpty());
        assertFalse(groups.get(0).getDisplayItems().isEmpty());
        list.performItemClick(adapter.getView(2, null, list), 2, 2);
        assertEquals(1, groups.get(1).getDisplayItems().size());

        // uncheck the APK, then clean the rest
        adapter.getView(3, null, list).findViewById(R.id.junk_child_check).performClick();
        assertEquals(0, groups.get(1).checkType);
        // Selected total without the APK: 2000 + 3000 + 500 = 5500 bytes, shown on the button as
        // clean + " (" + size + unit + ")".
        long selected = 2000 + 3000 + 500;
        TextView button = clean.findViewById(R.id.clean_button);
        assertEquals(clean.getString(R.string.clean) + " (" + AppUtils2.formatSize(selected) + AppUtils2.getUnitString(selected) + ")", button.getText().toString());
        button.performClick();

        // Peeks so the result intent stays queued and can be taken below.
        runUntil("result screen", () -> shadowOf(clean).peekNextStartedActivity() != null);
        runUntil("files deleted", () -> seededJunkDeletedButApk());
        // The unchecked APK survives; keep.txt was never junk.
        assertTrue(new File(root(), "Download/old.apk").exists());
        assertTrue(new File(root(), "junktest/keep.txt").exists());

        Intent toResult = shadowOf(clean).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), toResult.getComponent().getClassName());
        // selectedSize carries the 5500 bytes, which the result screen splits into a number title
        // and a unit title.
        assertEquals(selected, toResult.getLongExtra("selectedSize", 0));
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, toResult).setup().get();
        assertEquals(AppUtils2.formatSize(selected), ((TextView) result.findViewById(R.id.tv_title_1)).getText().toString());
        assertEquals(AppUtils2.getUnitString(selected), ((TextView) result.findViewById(R.id.tv_title_2)).getText().toString());
    }

    @Test
    public void refusedStoragePermissionReturnsToTheMainScreen() {
        CleanActivity clean = Robolectric.buildActivity(CleanActivity.class).setup().get();
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Delivers a denial of both storage permissions straight to the handler, as the system
        // would after the prompt.
        clean.onRequestPermissionsResult(10086, perms, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        assertEquals(clean.getString(R.string.file_access_permission), ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(clean).getNextStartedActivity();
        assertEquals(MainActivity2.class.getName(), next.getComponent().getClassName());
        assertTrue(clean.isFinishing());
        // A null junk list shows no scan ran.
        assertNull(JunkScanManager.getInstance(app).getJunkList());
    }

    @Test
    public void aCleanWithinTheHourGoesStraightToTheResultAndAnOlderOneScansAgain() throws Exception {
        grantStorage(app);
        // Thirty minutes ago is inside the hour, so the screen skips the scan, starts the result
        // with isDeleteAll and finishes.
        SharedPrefsProvider.getLocalStatShared(app).edit()
                .putLong("scan_junk_last_time", System.currentTimeMillis() - 30 * 60 * 1000).apply();
        CleanActivity clean = Robolectric.buildActivity(CleanActivity.class).setup().get();

        Intent next = shadowOf(clean).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isDeleteAll", false));
        assertTrue(clean.isFinishing());

        // Three hours ago is past the hour, so a new screen stays open and scans; the test waits
        // until the list exists and the scanner has stopped.
        SharedPrefsProvider.getLocalStatShared(app).edit()
                .putLong("scan_junk_last_time", System.currentTimeMillis() - 3 * 60 * 60 * 1000).apply();
        CleanActivity later = Robolectric.buildActivity(CleanActivity.class).setup().get();
        assertFalse(later.isFinishing());
        runUntil("a new scan to end", () -> JunkScanManager.getInstance(app).getJunkList() != null
                && !JunkScanner.getInstance(app).isInScaning());
    }
}
