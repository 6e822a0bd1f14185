/*
 * Checks what the application does when Robolectric starts it for a test: ad SDK and reporting
 * setup, launch counters, and one config request to a local ConfigServer that always fails. The
 * server is started once per class, set to fail, and its URL is passed through the
 * "config.server.url" system property before any test runs. AdTestSupport.resetSingletons runs
 * both before the class and after each test, so shared static state does not carry over between
 * test classes or tests. The one test then sends a user-present broadcast to show that the failed
 * request can be retried.
 */
package tan.cleaner.phone.memory.ram.boost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static tan.cleaner.phone.memory.ram.boost.AdTestSupport.waitFor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.bytedance.sdk.openadsdk.TTAdSdk;

import example.service.ConfigServer;

import org.greenrobot.greendao.async.AppManager;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tan.cleaner.phone.memory.ram.boost.ads2.AdsManager;
import tan.cleaner.phone.memory.ram.boost.analytics.tracking.ServerConfigManager;
import tan.cleaner.phone.memory.ram.boost.manager.AdSdkHelper;
import tan.cleaner.phone.memory.ram.boost.util.ExternalSettingsHolder;

@RunWith(RobolectricTestRunner.class)
public class CleanApplicationTest {
    private static ConfigServer configServer;

    @BeforeClass
    public static void startServer() throws Exception {
        AdTestSupport.resetSingletons();
        // Kept in a static field because the server has to outlive the single test and be stopped
        // in stopServer.
        configServer = (ConfigServer) new ConfigServer().start();
        // With every reply failing, the test can check that a failed config request stores nothing
        // and still leaves room for a retry.
        configServer.setFailing(true);
        System.setProperty("config.server.url", configServer.url());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        // Clears the property before stopping the server so later test classes do not pick up an
        // address that no longer answers.
        System.clearProperty("config.server.url");
        configServer.stop();
    }

    @After
    public void tearDown() {
        AdTestSupport.resetSingletons();
    }

    @Test
    public void startSetsUpAdsAndReportingAndHandlesAFailedConfigRequest() throws Exception {
        CleanApplication app = (CleanApplication) RuntimeEnvironment.getApplication();
        assertSame(app, CleanApplication.getInstance());
        assertSame(app, AdsManager.appContext);
        assertNotNull(AdsManager.serverParamListener);
        // The SDK is expected to carry the placeholder app id and the name from the app_name
        // string resource.
        assertEquals("YOUR_APP_ID", TTAdSdk.getAdConfig().getAppId());
        assertEquals(app.getString(R.string.app_name), TTAdSdk.getAdConfig().getAppName());
        assertNotNull(AdSdkHelper.get().createAdNative(app));
        assertTrue(AppManager.getInstance().didInited());
        assertNotNull(app.getNotificationList());

        SharedPreferences prefs = app.getSharedPreferences("server_setting_pref", Context.MODE_PRIVATE);
        // One application start has been counted, so a test that finds 2 here has launch state
        // left over from an earlier start.
        assertEquals(1, prefs.getLong("launch_numbers", 0));
        assertTrue(prefs.getLong("firstLaunch_time_key", 0) > 0);

        // The start asks the config server once; its failure leaves nothing stored.
        waitFor(() -> configServer.received().size() == 1);
        // The request body is read as JSON: the action must be "get_config" and "pkg_name" must
        // hold this app's package name.
        assertEquals("get_config", configServer.received().get(0).getString("action"));
        assertEquals(app.getPackageName(), configServer.received().get(0).getString("pkg_name"));
        assertFalse(prefs.contains("key_server_config_last_time"));
        // An empty parameter string, together with no stored fetch time, shows that the failed
        // reply wrote nothing.
        assertEquals("", ServerConfigManager.getInstance().getParamString());
        // Quick charging stays shown when no config was ever stored.
        assertTrue(ExternalSettingsHolder.AdConfig.isShowQuickCharging());

        // The failure cleared the in-flight mark, so the next unlock asks again.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // A second request arrives only if the in-flight mark was cleared after the failure.
        waitFor(() -> configServer.received().size() == 2);
    }
}
