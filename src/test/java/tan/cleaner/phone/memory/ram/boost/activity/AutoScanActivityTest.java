/*
 * Robolectric test for the automatic junk scan screen, using the JunkTestSupport helpers. Storage
 * is granted and junk seeded, then the scan runs until done and the four category sizes are
 * compared. One tap on clean must delete all seeded junk, the APK included, keep an unrelated
 * file, and record the scan time.
 */
package tan.cleaner.phone.memory.ram.boost.activity;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.util.AppUtils2;
import tan.cleaner.phone.memory.ram.boost.util.SharedPrefsProvider;

import static com.lorvono.junk.JunkTestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AutoScanActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Singletons are reset before and after each test so scan state never crosses tests.
        resetSingletons();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        resetSingletons();
    }

    private String text(AutoScanActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void autoScanShowsTheFourSizesAndOneTapCleansAllJunk() throws Exception {
        grantStorage(app);
        seedJunk(app);
        AutoScanActivity auto = Robolectric.buildActivity(AutoScanActivity.class,
                new Intent(app, AutoScanActivity.class)).setup().visible().get();

        // runUntil keeps driving the scan until the status text shows the completed string,
        // failing with the given label otherwise.
        runUntil("scan completed", () -> text(auto, R.id.tv_scan).equals(auto.getString(R.string.scan_completed)));
        // Expected totals per category: cache 2000, APK 1000, residual 3000, ad cache 500 bytes,
        // each formatted with valueToDiskSize.
        assertEquals(AppUtils2.valueToDiskSize(2000), text(auto, R.id.tv_cache));
        assertEquals(AppUtils2.valueToDiskSize(1000), text(auto, R.id.tv_apk_files));
        assertEquals(AppUtils2.valueToDiskSize(3000), text(auto, R.id.tv_residual));
        assertEquals(AppUtils2.valueToDiskSize(500), text(auto, R.id.tv_ad_cache));
        assertTrue(auto.findViewById(R.id.tv_clean).isEnabled());

        auto.findViewById(R.id.tv_clean).performClick();
        runUntil("junk cleaned", () -> text(auto, R.id.tv_scan).equals(auto.getString(R.string.clean_junks_cleaned)));
        // Nothing is unchecked here, so the APK is deleted too, unlike the manual clean in
        // CleanActivityTest.
        runUntil("files deleted", () -> seededJunkDeletedButApk() && !new File(root(), "Download/old.apk").exists());
        assertTrue(new File(root(), "junktest/keep.txt").exists());
        // A clean stores its time under scan_junk_last_time; CleanActivityTest shows a value under
        // an hour old skips the next scan.
        assertTrue(SharedPrefsProvider.getLocalStatShared(app).getLong("scan_junk_last_time", 0) > 0);
    }
}
