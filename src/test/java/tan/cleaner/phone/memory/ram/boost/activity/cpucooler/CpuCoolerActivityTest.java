/*
 * Robolectric test of the CPU cooler. A temporary file stands in as the temperature sensor, and
 * its path is stored in the local stat prefs where the app reads it. The flow runs from the main
 * screen's temperature and cool button, through the list of running apps where one is unticked, to
 * killing the ticked app and the cooling result. It ends with a lower temperature on a new main
 * screen. A second case with nothing installed goes straight to the plain result. Helpers from
 * BoostTestApps install the apps and poll until background work is done.
 */
package tan.cleaner.phone.memory.ram.boost.activity.cpucooler;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.activity.MainActivity2;
import tan.cleaner.phone.memory.ram.boost.activity.ResultActivity;
import tan.cleaner.phone.memory.ram.boost.util.SharedPrefsProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tan.cleaner.phone.memory.ram.boost.BoostTestApps.install;
import static tan.cleaner.phone.memory.ram.boost.BoostTestApps.waitFor;

@RunWith(RobolectricTestRunner.class)
public class CpuCoolerActivityTest {
    /**
     * Holds the sensor file; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void coolKillsTheTickedAppsAndMoreThenShowsTheCooledTemperature() throws Exception {
        // A CPU sensor reading 45 °C (113 °F in the US locale).
        File sensor = folder.newFile("temp");
        // The file holds millidegrees: 45000 is 45 °C, and 45 × 9 / 5 + 32 = 113 °F.
        Files.write(sensor.toPath(), "45000\n".getBytes());
        // commit() writes at once, so the path is in place before the main screen reads the
        // sensor.
        SharedPrefsProvider.getLocalStatShared(context).edit().putString("key_temperature_cpu", sensor.getPath()).commit();
        install("com.example.game", "Game", 0);
        install("com.example.chat", "Chat", 0);
        // A FLAG_STOPPED app is not counted as running, so the list below has two children, not
        // three.
        install("com.example.stopped", "Stopped", android.content.pm.ApplicationInfo.FLAG_STOPPED);
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        // Lets the main screen's posted work show the temperature.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("113\u00B0F", ((TextView) main.findViewById(R.id.tv_cpu_value)).getText().toString());
        main.findViewById(R.id.cpu_cool_btn).performClick();
        Intent coolerIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(CpuCoolerActivity.class.getName(), coolerIntent.getComponent().getClassName());

        CpuCoolerActivity cooler = Robolectric.buildActivity(CpuCoolerActivity.class, coolerIntent).setup().get();
        assertEquals("113\u00B0F", ((TextView) cooler.findViewById(R.id.tv_cpu_temp)).getText().toString());
        // The cool button shows only once the scan of running apps is done.
        waitFor(() -> cooler.findViewById(R.id.btn_cool).getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListView list = cooler.findViewById(R.id.elv_apps);
        // Group 0 holds the two running apps; the stopped one is left out.
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
        // Rows: the group, then Chat and Game by name; untick Game.
        list.getChildAt(2).performClick();
        // One app is left selected, formatted into the app_are_selected string.
        assertEquals(cooler.getString(R.string.app_are_selected, 1), ((TextView) cooler.findViewById(R.id.tv_selected)).getText().toString());

        cooler.findViewById(R.id.btn_cool).performClick();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The shadow records the package of the most recent background-kill call, which is Chat,
        // the only ticked app.
        assertEquals("com.example.chat", shadowOf(am).getBackgroundPackage());
        // The killed app leaves the list and only Game remains.
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
        // Four seconds cover the cooling animation before the result screen is opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        Intent resultIntent = shadowOf(cooler).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), resultIntent.getComponent().getClassName());
        assertEquals("CpuCoolerActivity", resultIntent.getStringExtra("from"));
        // "cooling" tells the result screen to show the cooling headline checked below.
        assertTrue(resultIntent.getBooleanExtra("cooling", false));
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, resultIntent).setup().get();
        assertEquals(result.getString(R.string.text_head_cpu_cooling_result), ((TextView) result.findViewById(R.id.tv_content)).getText().toString());

        // A fresh main screen reads the temperature again after cooling.
        MainActivity2 mainAgain = Robolectric.buildActivity(MainActivity2.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String shown = ((TextView) mainAgain.findViewById(R.id.tv_cpu_value)).getText().toString();
        int degrees = Integer.parseInt(shown.replace("\u00B0F", ""));
        // The new reading must lie between 80 and 89 °F, well below the 113 °F sensor value.
        assertTrue(shown, degrees >= 80 && degrees <= 89);
    }

    @Test
    public void withNoRunningAppsItGoesStraightToThePlainResult() throws Exception {
        // No apps are installed, so there is nothing to cool.
        CpuCoolerActivity cooler = Robolectric.buildActivity(CpuCoolerActivity.class).setup().get();
        // Polls until the cooler finishes itself, which it does without waiting for input.
        waitFor(cooler::isFinishing);

        Intent resultIntent = shadowOf(cooler).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), resultIntent.getComponent().getClassName());
        // The default is true, so reading false proves "cooling" was set to false.
        assertFalse(resultIntent.getBooleanExtra("cooling", true));
        // With nothing cooled, no cooled temperature is saved, so the stat stays at its default 0.
        assertEquals(0, SharedPrefsProvider.getLocalStatShared(context).getLong("stat_last_cpu_cooler_temp", 0));
    }
}
