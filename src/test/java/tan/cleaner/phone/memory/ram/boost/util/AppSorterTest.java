/*
 * Robolectric test of AppSorter.willPowerConsumptionApp, which returns a map whose draining-apps
 * list sits under the battery_draining_apps string. With nothing installed, that entry must still
 * be present and empty. After two user apps are installed, a fresh call lists both sorted by name:
 * Alpha comes first though Zeta was installed first. Both apps are checked.
 */
package tan.cleaner.phone.memory.ram.boost.util;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.model.bean.AppBean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tan.cleaner.phone.memory.ram.boost.BoostTestApps.install;

@RunWith(RobolectricTestRunner.class)
public class AppSorterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void drainingAppsAreTheRunningAppsTickedAndByNameAndNeverNull() {
        String key = context.getString(R.string.battery_draining_apps);
        // The boost screen iterates this list on API 26+, so it must exist when nothing runs.
        assertTrue(AppSorter.willPowerConsumptionApp(context).get(key).isEmpty());

        install("com.example.zeta", "Zeta", 0);
        install("com.example.alpha", "Alpha", 0);
        // Called again after the installs, so the map is built anew on each call rather than kept
        // from the first.
        List<AppBean> apps = AppSorter.willPowerConsumptionApp(context).get(key);

        assertEquals(2, apps.size());
        assertEquals("com.example.alpha", apps.get(0).getPackageName());
        assertEquals("Zeta", apps.get(1).getAppName());
        assertTrue(apps.get(0).isChecked() && apps.get(1).isChecked());
    }
}
