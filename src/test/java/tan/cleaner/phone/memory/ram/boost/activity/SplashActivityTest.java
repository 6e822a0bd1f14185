/*
 * Robolectric tests of the launcher screen's routing. Each launch starts the main service and one
 * target activity and finishes the splash at once. With set storage and memory figures, the main
 * screen must show its two tabs and the home gauges computed from them. The "to" extra picks the
 * target by simple class name, and an unknown value falls back to the main screen.
 */
package tan.cleaner.phone.memory.ram.boost.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.activity.cpucooler.CpuCoolerActivity;
import tan.cleaner.phone.memory.ram.boost.fragment.HomeFragment;
import tan.cleaner.phone.memory.ram.boost.fragment.MoreFragment;
import tan.cleaner.phone.memory.ram.boost.model.adapter.FragmentTabAdapter;
import tan.cleaner.phone.memory.ram.boost.service.MainService;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Builds a splash screen, requires it to have finished during setup, and returns the activity
     * it started.
     */
    private Intent launch(Intent intent) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void launchStartsTheServiceAndEndsOnTheMainScreenWithBothTabs() {
        Context app = RuntimeEnvironment.getApplication();
        // 100 blocks of 1 MiB, 25 free: 75 % of the storage used
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100 * 256, 25 * 256, 25 * 256);
        // 1000 available out of 4000 total means 3000 used, 75 %, which is the boost figure
        // expected below.
        ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
        mem.totalMem = 4000;
        mem.availMem = 1000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mem);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(app, SplashActivity.class)).setup().get();
        assertEquals(MainService.class.getName(),
                shadowOf(splash).getNextStartedService().getComponent().getClassName());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity2.class.getName(), next.getComponent().getClassName());

        // visible() attaches the window so the tab fragments get their views.
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class, next).setup().visible().get();
        ViewPager pager = main.findViewById(R.id.main_view_pager);
        FragmentTabAdapter adapter = (FragmentTabAdapter) pager.getAdapter();
        assertEquals(2, adapter.getCount());
        assertTrue(adapter.getItem(0) instanceof HomeFragment);
        assertTrue(adapter.getItem(1) instanceof MoreFragment);
        // The home tab starts selected, matching pager position 0.
        assertTrue(main.findViewById(R.id.tab_home).isSelected());

        View home = adapter.getItem(0).getView();
        // Two seconds let the home fragment compute and show its storage and memory figures.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals("75", ((TextView) home.findViewById(R.id.storage_text)).getText().toString());
        // 75 used blocks of 1 MiB out of 100 give the "75MB/100MB" text, so the sizes are shown in
        // whole MB.
        assertEquals("75MB/100MB", ((TextView) home.findViewById(R.id.size_text)).getText().toString());
        assertEquals("75", ((TextView) home.findViewById(R.id.boost_text)).getText().toString());

        // The more tab click moves the pager to page 1 and selects that tab.
        main.findViewById(R.id.tab_more).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.tab_more).isSelected());
        Fragment more = adapter.getItem(1);
        // The more fragment has a view once its page is current.
        assertNotNull(more.getView());
        assertEquals(app.getString(R.string.protect_your_privacy),
                ((TextView) more.getView().findViewById(R.id.tv_applock)).getText().toString());
    }

    @Test
    public void theToExtraPicksTheScreenAndAnyOtherValueOpensTheMainScreen() {
        Context app = RuntimeEnvironment.getApplication();
        // MainActivity2 is listed as well, so naming the main screen directly must route there
        // too.
        Class<?>[] targets = {CleanActivity.class, BatterySaverActivity.class, DeviceBoostActivity.class,
                CpuCoolerActivity.class, MainActivity2.class};
        for (Class<?> target : targets) {
            Intent intent = new Intent(app, SplashActivity.class).putExtra("to", target.getSimpleName())
                    .putExtra("from", "notification");
            assertEquals(target.getName(), launch(intent).getComponent().getClassName());
        }
        // ResultActivity is not one of the routed names, so it falls back to the main screen.
        Intent unknown = new Intent(app, SplashActivity.class).putExtra("to", "ResultActivity");
        assertEquals(MainActivity2.class.getName(), launch(unknown).getComponent().getClassName());
    }
}
