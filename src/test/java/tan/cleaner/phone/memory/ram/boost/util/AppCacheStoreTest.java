/*
 * Robolectric tests of AppCacheStore.getRunningAppData, which lists apps installed through
 * BoostTestApps.install (package, label, ApplicationInfo flags) as ResultItems. The first test
 * installs four apps and expects only the plain user app back: the system app, the stopped app and
 * the one named in the excluded list are all dropped. The second test records the game with
 * saveAppCacheToSharePre. The game is hidden while that record is stamped now, and it shows again
 * once the record is 16 minutes old.
 */
package tan.cleaner.phone.memory.ram.boost.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tan.cleaner.phone.memory.ram.boost.model.bean.ResultItem;

import static org.junit.Assert.assertEquals;
import static tan.cleaner.phone.memory.ram.boost.BoostTestApps.install;

@RunWith(RobolectricTestRunner.class)
public class AppCacheStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void listsOnlyRunningUserAppsThatAreNotExcluded() {
        install("com.example.game", "Game", 0);
        install("com.example.system", "System", ApplicationInfo.FLAG_SYSTEM);
        install("com.example.stopped", "Stopped", ApplicationInfo.FLAG_STOPPED);
        install("com.example.keyboard", "Keyboard", 0);

        List<ResultItem> items = AppCacheStore.getRunningAppData(context, Collections.singletonList("com.example.keyboard"));

        assertEquals(1, items.size());
        assertEquals("com.example.game", items.get(0).packageName);
        assertEquals("Game", items.get(0).appName);
    }

    @Test
    public void leavesOutTheAppsSavedInTheLast15Minutes() {
        install("com.example.game", "Game", 0);
        install("com.example.chat", "Chat", 0);
        long now = System.currentTimeMillis();

        // A record of the game stamped with the current time, so only chat is returned.
        AppCacheStore.saveAppCacheToSharePre(context, now, new ArrayList<>(Collections.singletonList("com.example.game")));
        assertEquals(set("com.example.chat"), packages(AppCacheStore.getRunningAppData(context, new ArrayList<String>())));

        // 16 * 60 * 1000 = 960000 ms, one minute past the 15-minute window. The test passes only
        // if this save takes the place of the earlier, recent one, so that both apps come back.
        AppCacheStore.saveAppCacheToSharePre(context, now - 16 * 60 * 1000, new ArrayList<>(Collections.singletonList("com.example.game")));
        assertEquals(set("com.example.chat", "com.example.game"), packages(AppCacheStore.getRunningAppData(context, new ArrayList<String>())));
    }

    private static Set<String> set(String... packages) {
        return new HashSet<>(Arrays.asList(packages));
    }

    /**
     * Results are compared as sets of package names, so the order getRunningAppData returns them
     * in does not matter.
     */
    private static Set<String> packages(List<ResultItem> items) {
        Set<String> packages = new HashSet<>();
        for (ResultItem item : items) {
            packages.add(item.packageName);
        }
        return packages;
    }
}
