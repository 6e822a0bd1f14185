/*
 * Drives MainService's battery receiver with ACTION_BATTERY_CHANGED broadcasts and checks when it
 * opens MonitorActivity: only a change in plug state does so, after a short delay. The first test
 * also opens the charging screen and checks the level, title and hours it shows for a reading of
 * 60% on AC. The second test checks that repeated plugged readings only record the state, and that
 * unplugging opens the screen within 0.8 s.
 */
package tan.cleaner.phone.memory.ram.boost.battery;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;


import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.activity.MonitorActivity;
import tan.cleaner.phone.memory.ram.boost.service.MainService;
import tan.cleaner.phone.memory.ram.boost.service.MonitorTestSupport;
import tan.cleaner.phone.memory.ram.boost.util.SharedPrefsProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChargeMonitorTest {
    private Application app;
    private ServiceController<MainService> controller;

    @Before
    public void setUp() {
        // Singletons are cleared first so the service starts without a plug state left by an
        // earlier test.
        MonitorTestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
    }

    @Test
    public void plugInOpensChargingScreenWithBatteryLevel() {
        controller = Robolectric.buildService(MainService.class).create();
        // A discharging reading is sent first, so the AC reading after it counts as a plug change.
        app.sendBroadcast(battery(45, 0, BatteryManager.BATTERY_STATUS_DISCHARGING));
        MonitorTestSupport.idle();
        Intent plugged = battery(60, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING);
        app.sendBroadcast(plugged);
        // 1.5 s covers the delay the receiver waits before starting the screen.
        ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MonitorActivity.class.getName(), started.getComponent().getClassName());
        // Sent plain: Robolectric hands a sticky one to the screen's receiver before its views exist.
        MonitorActivity monitor = Robolectric.buildActivity(MonitorActivity.class, started).setup().get();
        // The charging animations repeat forever; frames then wait for the clock instead of driving it.
        ShadowChoreographer.setPaused(true);
        // The plugged reading is sent again once the screen exists, so its receiver fills in the
        // level: 60 of 100 shows as "60%".
        app.sendBroadcast(plugged);
        MonitorTestSupport.idle();
        assertEquals("60%", ((TextView) monitor.findViewById(R.id.tv_battery_percent)).getText().toString());
        assertEquals(monitor.getString(R.string.full_charged_title1_new),
                ((TextView) monitor.findViewById(R.id.full_charged_text)).getText().toString());
        // 40 % left at 1.5 min per percent on AC: 60 minutes, shown as 01:01.
        assertEquals("01", ((TextView) monitor.findViewById(R.id.text_full_charged_hour)).getText().toString());
        // A click on the screen's ad closes it: ServerConfigManagerTest clicks it.
    }

    @Test
    public void onlyAChangeOfPlugStateOpensTheScreen() {
        // The first reading only records the state; a second plugged reading changes nothing.
        controller = Robolectric.buildService(MainService.class).create();
        app.sendBroadcast(battery(50, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_CHARGING));
        MonitorTestSupport.idle();
        app.sendBroadcast(battery(51, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_CHARGING));
        ShadowLooper.idleMainLooper(2000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertNull(shadowOf(app).getNextStartedActivity());
        // After the plugged readings, the stored status is 1; the second USB reading left it
        // unchanged and started nothing.
        assertEquals(1, SharedPrefsProvider.getLocalStatShared(app).getInt("last_charge_status", -1));

        // Unplugging opens it after 0.8 s.
        app.sendBroadcast(battery(51, 0, BatteryManager.BATTERY_STATUS_DISCHARGING));
        // Idling exactly 800 ms shows that the start comes no later than 0.8 s after unplugging.
        ShadowLooper.idleMainLooper(800, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(MonitorActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private static Intent battery(int level, int plugged, int status) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        intent.putExtra(BatteryManager.EXTRA_SCALE, 100);
        intent.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        intent.putExtra(BatteryManager.EXTRA_STATUS, status);
        // EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 315 is 31.5 °C.
        intent.putExtra(BatteryManager.EXTRA_TEMPERATURE, 315);
        return intent;
    }
}
