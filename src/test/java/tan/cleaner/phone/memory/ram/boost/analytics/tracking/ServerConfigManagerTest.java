/*
 * Runs the app's server-config fetch against a local ConfigServer whose answer and country code
 * each test sets, with its address handed over through the "config.server.url" system property.
 * The first test checks that the fetched answer is stored in "server_setting_pref" and feeds
 * AdConfig. It then checks that the quick_charging flag decides whether a plug change opens
 * MonitorActivity, and that a fresh fetch after re-initialising the reporting replaces the old
 * values. The second test checks that an answer lacking its country code fails with code 10001.
 * The server is static and shared by both tests, so tearDown puts its config and the singletons
 * back after each test.
 */
package tan.cleaner.phone.memory.ram.boost.analytics.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tan.cleaner.phone.memory.ram.boost.AdTestSupport.waitFor;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import example.service.ConfigServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.Map;

import tan.cleaner.phone.memory.ram.boost.AdTestSupport;
import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.activity.MonitorActivity;
import tan.cleaner.phone.memory.ram.boost.ads2.AdsManager;
import tan.cleaner.phone.memory.ram.boost.manager.AdSdkHelper;
import tan.cleaner.phone.memory.ram.boost.service.MainService;
import tan.cleaner.phone.memory.ram.boost.utils.config.AdConfig;

@RunWith(RobolectricTestRunner.class)
public class ServerConfigManagerTest {
    /**
     * The config shared by the tests: quick charging off, two native ad slots for SAVE_RESULT and
     * a close size of 30 for OTHER_AD; tearDown restores it because the first test swaps it out.
     */
    private static final String QUICK_CHARGING_OFF = "{\"quick_charging\":false,"
            + "\"native_ads\":{\"SAVE_RESULT\":[\"slot_a\",\"slot_b\"]},\"close_size\":{\"OTHER_AD\":30}}";
    private static ConfigServer configServer;
    private ServiceController<MainService> service;

    @BeforeClass
    public static void startServer() throws Exception {
        // Singletons are cleared before the server address is published, so no leftover instance
        // keeps an address from an earlier test class.
        AdTestSupport.resetSingletons();
        configServer = (ConfigServer) new ConfigServer().start();
        configServer.setConfig(QUICK_CHARGING_OFF);
        configServer.setCountryCode("DE");
        // Set once before any test, so the fetch made at each test's app start reaches this
        // server.
        System.setProperty("config.server.url", configServer.url());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        // Cleared before stopping, so later test classes do not read the address of a stopped
        // server.
        System.clearProperty("config.server.url");
        configServer.stop();
    }

    @After
    public void tearDown() {
        // Destroying the service unregisters its battery receiver, so a later test does not get an
        // extra plug reaction.
        if (service != null) service.destroy();
        configServer.setConfig(QUICK_CHARGING_OFF);
        AdTestSupport.resetSingletons();
    }

    /**
     * Builds a battery reading at 50 of 100 with the given plug source; 0 means unplugged.
     */
    private static Intent battery(int plugged) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 50)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
    }

    @Test
    public void theServerConfigSwitchesTheChargingScreenAndItsAdOffAndOn() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("server_setting_pref", Context.MODE_PRIVATE);
        // The start fetched the config: its ad ids, sizes and flags are read from it.
        waitFor(() -> prefs.contains("key_server_config_last_time"));
        assertEquals(QUICK_CHARGING_OFF, prefs.getString("key_server_config_string", null));
        assertEquals("DE", prefs.getString("country_code_key", null));
        assertEquals("[slot_a, slot_b]", AdConfig.getAdList("SAVE_RESULT", true).toString());
        assertTrue(AdConfig.getAdList("SAVE_RESULT", false).isEmpty());
        assertEquals(30, AdConfig.getCloseSize("OTHER_AD"));
        // SAVE_RESULT is absent from close_size, so it falls back to 24 while OTHER_AD takes its
        // configured 30.
        assertEquals(24, AdConfig.getCloseSize("SAVE_RESULT"));
        assertFalse(AdConfig.isShowQuickCharging());

        service = Robolectric.buildService(MainService.class).create();
        // The unplugged reading comes first, so the AC reading after it is a plug change; with
        // quick_charging false, no screen opens within the 2 s that follow.
        app.sendBroadcast(battery(0));
        app.sendBroadcast(battery(BatteryManager.BATTERY_PLUGGED_AC));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(app).getNextStartedActivity());

        // The next start of the app's reporting fetches the changed config.
        configServer.setConfig("{\"quick_charging\":true}");
        // Clearing the singletons and initialising both helpers again repeats the app-start
        // sequence that triggers a new fetch of the changed config.
        AdTestSupport.resetSingletons();
        AdsManager.init(app, AdsManager.serverParamListener);
        AdSdkHelper.init(app);
        waitFor(() -> AdConfig.isShowQuickCharging());
        // The new answer has no native_ads, so the two slots from the first answer do not linger.
        assertTrue(AdConfig.getAdList("SAVE_RESULT", true).isEmpty());

        // The service still holds the AC reading, so this unplugged reading is a change, and with
        // quick charging now on it opens MonitorActivity within 1 s.
        app.sendBroadcast(battery(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MonitorActivity.class.getName(), started.getComponent().getClassName());

        // The charging screen shows its ad; a click on it closes the screen.
        MonitorActivity monitor = Robolectric.buildActivity(MonitorActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup ad = monitor.findViewById(R.id.ad_container);
        // By this point the native ad has been loaded and bound into ad_container, so its title
        // view is filled.
        assertEquals("YOUR_FEED_HIGH_CODE_ID", ((TextView) ad.findViewById(R.id.tv_native_ad_title)).getText().toString());
        ad.findViewById(R.id.btn_native_creative).performClick();
        assertTrue(monitor.isFinishing());
    }

    @Test
    public void anAnswerWithoutItsCountryCodeIsAFailure() {
        // The finally block puts "DE" back, so a failure here does not leak a missing country code
        // into other tests.
        configServer.setCountryCode(null);
        try {
            // A one-element array lets the callback write the result: 0 means no answer yet, and
            // -1 marks an unexpected success, so the wait below ends on either outcome.
            final int[] outcome = {0};
            ServerClient.getInstance().getServerConfig(new ResultCallback<Map<String, Object>>() {
                @Override
                public void onFailure(int code, String message) {
                    outcome[0] = code;
                }

                @Override
                public void onSuccess(Map<String, Object> result) {
                    outcome[0] = -1;
                }
            });
            waitFor(() -> outcome[0] != 0);
            assertEquals(10001, outcome[0]);
        } finally {
            configServer.setCountryCode("DE");
        }
    }
}
