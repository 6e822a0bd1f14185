/*
 * Exercises StatsReporter against a local StatsServer that records each JSON request and can be
 * switched to fail. The reporter keeps its progress in "server_setting_pref": the day of the last
 * base ping, a success flag, posting flags, and the referrer and channel it found. The first two
 * tests cover the once-a-day active ping and its retry after a failure. The last two tests install
 * a fake Play Store whose referrer service returns a fixed referrer. They check that the referrer
 * is stored and reported, and that the lookup, made at start and retried every 15 s, gives up
 * after a fixed number of tries.
 */
package tan.cleaner.phone.memory.ram.boost.analytics.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tan.cleaner.phone.memory.ram.boost.AdTestSupport.waitFor;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import example.service.StatsServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import tan.cleaner.phone.memory.ram.boost.AdTestSupport;
import tan.cleaner.phone.memory.ram.boost.stats.TimeUtils;

@RunWith(RobolectricTestRunner.class)
public class StatsReporterTest {
    private static StatsServer statsServer;
    private Application app;
    private SharedPreferences prefs;

    @BeforeClass
    public static void startServer() throws Exception {
        AdTestSupport.resetSingletons();
        // The server lives for the whole class, so its list of received requests grows across
        // tests; counts are therefore taken relative to a value read at the start of each test.
        statsServer = (StatsServer) new StatsServer().start();
        System.setProperty("stats.server.url", statsServer.url());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        System.clearProperty("stats.server.url");
        statsServer.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("server_setting_pref", Context.MODE_PRIVATE);
        // One test switches the server to failing, so every test starts from a server that answers
        // normally.
        statsServer.setFailing(false);
    }

    @After
    public void tearDown() {
        AdTestSupport.resetSingletons();
    }

    /**
     * Only "aid_sig_base" requests are counted, because channel reports of type "aid_sig_ch" reach
     * the same server.
     */
    private int pings() {
        int n = 0;
        for (JSONObject request : statsServer.received()) {
            if ("aid_sig_base".equals(request.optString("type"))) n++;
        }
        return n;
    }

    @Test
    public void activePingReachesTheStatsServerOnceADay() throws Exception {
        int before = pings();
        StatsReporter.onUserActive();
        // The success flag is written once the server has answered, so after this wait the ping
        // has been both received and acknowledged.
        waitFor(() -> prefs.getBoolean("base_post_is_success", false));
        assertEquals(before + 1, pings());
        List<JSONObject> received = statsServer.received();
        JSONObject ping = received.get(received.size() - 1);
        assertEquals("gp_new", ping.getString("ch"));
        assertEquals("1", ping.getString("new_user"));
        // Today's day of the year is stored as the marker that makes a second call on the same day
        // send nothing.
        assertEquals(TimeUtils.getTodayDayInYear(), prefs.getInt("used_day_base", 0));
        assertTrue(prefs.getLong("last_server_time_key", 0) > 0);

        // A second call the same day sends nothing.
        StatsReporter.onUserActive();
        // Idling the main looper and then sleeping 500 ms gives a wrongly sent second ping time to
        // arrive before the count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        assertEquals(before + 1, pings());
    }

    @Test
    public void aFailedPingMarksNoDayAndIsSentAgainOnTheNextCall() {
        statsServer.setFailing(true);
        // All requests are counted here, because a failing server still records what it receives.
        int before = statsServer.received().size();
        StatsReporter.onUserActive();
        waitFor(() -> statsServer.received().size() == before + 1);
        // The default is true, so a missing posting flag keeps the wait going until the reporter
        // has actually cleared it.
        waitFor(() -> !prefs.getBoolean("is_posting_data", true));
        // After a failure, neither the day marker nor the success flag is written, which is why
        // the next call sends the ping again.
        assertFalse(prefs.contains("used_day_base"));
        assertFalse(prefs.contains("base_post_is_success"));

        statsServer.setFailing(false);
        StatsReporter.onUserActive();
        waitFor(() -> prefs.getBoolean("base_post_is_success", false));
        assertEquals(TimeUtils.getTodayDayInYear(), prefs.getInt("used_day_base", 0));
    }

    /** The Play Store is installed, with its referrer service. */
    private void installPlayStore() {
        PackageInfo vending = new PackageInfo();
        vending.packageName = "com.android.vending";
        vending.versionCode = 80837300;
        shadowOf(app.getPackageManager()).installPackage(vending);
        // The service component, its intent filter and the bound stub together let a bind with the
        // referrer action resolve to this fake service.
        ComponentName service = new ComponentName("com.android.vending",
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        String action = "com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE";
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter(action));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action).setComponent(service), service,
                new IGetInstallReferrerService.Stub() {
                    @Override
                    public Bundle c(Bundle request) {
                        Bundle details = new Bundle();
                        details.putString("install_referrer", "utm_source=partner_a&utm_campaign=spring");
                        return details;
                    }
                });
        // A bind with this action fails, so the reporter's advertising-id lookup gets no service.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }

    @Test
    public void theInstallReferrerIsReportedAndTheAnsweredChannelKept() throws Exception {
        // The start found no Play Store; its retry 15 s later finds one with the referrer service.
        installPlayStore();
        // Advancing the clock by 15 s runs the first retry, which now finds the Play Store
        // installed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        waitFor(() -> "spring".equals(prefs.getString("sub_channel_key", null)));
        assertEquals("utm_source=partner_a&utm_campaign=spring", prefs.getString("key_refer", null));
        // The channel is taken from utm_source and the sub-channel from utm_campaign: "partner_a"
        // and "spring".
        assertEquals("partner_a", prefs.getString("channel_key", null));
        assertEquals("partner_a", StatsReporter.getCh());
        assertFalse(prefs.getBoolean("is_posting_channel", true));
        List<JSONObject> received = statsServer.received();
        JSONObject report = received.get(received.size() - 1);
        assertEquals("aid_sig_ch", report.getString("type"));
        // The channel report itself still carries "gp_new", even though "partner_a" is what is now
        // stored and returned by getCh().
        assertEquals("gp_new", report.getString("ch"));
    }

    @Test
    public void theReferrerLookupStopsAfterThreeTries() {
        // The start and its retries 15 s and 30 s later find no Play Store; the one due at 45 s ends it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        installPlayStore();
        // Another 30 s after installing brings no further try, so key_refer stays unset.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(prefs.contains("key_refer"));
    }
}
