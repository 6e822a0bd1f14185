package com.lorvono.junk;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import com.c.a.junk.JunkBean;
import com.c.a.junk.JunkListModel;
import com.c.a.junk.JunkPackageGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Set;

import com.tallalia.resources.ResourceIds;

import tan.cleaner.phone.memory.ram.boost.manager.JunkScanner;

import static com.lorvono.junk.JunkTestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class JunkScanManagerTest {

    private Application app;
    private final ScanEnd scanEnd = new ScanEnd();

    @Before
    public void setUp() throws Exception {
        resetSingletons();
        app = RuntimeEnvironment.getApplication();
        de.greenrobot.event.EventBus.getDefault().register(scanEnd);
    }

    @After
    public void tearDown() throws Exception {
        de.greenrobot.event.EventBus.getDefault().unregister(scanEnd);
        resetSingletons();
    }

    /** Scans; items can still reach the groups after the end, so callers wait for what they expect. */
    private List<JunkListModel> scan(android.content.Context context) throws Exception {
        JunkScanner.getInstance(context).scanJunks();
        runUntil("scan end", () -> scanEnd.finished);
        return JunkScanManager.getInstance(context).getJunkList();
    }

    @Test
    public void scanFindsEachKindInItsGroupAndSkipsOtherFiles() throws Exception {
        seedJunk(app);
        JunkScanner.getInstance(app).scanJunks();
        runUntil("scan end", () -> scanEnd.finished);
        List<JunkListModel> groups = JunkScanManager.getInstance(app).getJunkList();
        runUntil("seeded junk listed", () -> seededJunkListed(groups));

        String root = root().getAbsolutePath();
        assertEquals(4, groups.size());
        JunkPackageGroup cache = (JunkPackageGroup) groups.get(0).items.get(0);
        assertEquals("com.whatsapp", cache.getContent().packageName);
        assertEquals(root + "/WhatsApp/.Shared", cache.getExpandableContent().get(0).path);
        assertEquals(List.of(root + "/Download/old.apk"), paths(groups.get(1)));
        assertEquals(List.of(root + "/Telegram"), paths(groups.get(2)));
        assertTrue(paths(groups.get(3)).containsAll(List.of(root + "/junktest/emptydir", root + "/junktest/app.log")));
        for (JunkListModel group : groups) {
            assertFalse(paths(group).toString().contains("keep.txt"));
        }
        assertEquals(6500, JunkScanner.getInstance(app).getJunkSize());
    }

    @Test
    public void cacheRulesAndWholeCacheFoldersOfInstalledAppsGoToTheCacheGroup() throws Exception {
        installLauncherApp(app, "com.tencent.mm", "WeChat");
        String account = "0123456789abcdef0123456789abcdef";
        file("tencent/MicroMsg/" + account + "/sns/1.jpg", 400);
        file("tencent/MicroMsg/notanaccount/sns/2.jpg", 900);
        file("Android/data/com.tencent.mm/cache/c.bin", 50);

        List<JunkListModel> groups = scan(app);
        runUntil("both cache items", () -> groups.get(0).items.size() == 2);

        JunkBean system = groups.get(0).items.get(0).getContent();
        assertEquals(app.getString(ResourceIds.StringIds.junk_system_cache), system.appName);
        assertEquals(Set.of(root() + "/Android/data/com.tencent.mm/cache"), system.sdcardPaths);
        JunkPackageGroup wechat = (JunkPackageGroup) groups.get(0).items.get(1);
        assertEquals("com.tencent.mm", wechat.getContent().packageName);
        assertEquals(List.of(root() + "/tencent/MicroMsg/" + account + "/sns"), wechat.getExpandableContent().get(0).subPaths);
        assertEquals(400, wechat.getContent().size);
        // the residual rule "tencent/MicroMsg" belongs to an installed app
        assertTrue(groups.get(2).items.isEmpty());
    }

    @Test
    public void residualRulesSkipFoldersOfInstalledPackages() throws Exception {
        installLauncherApp(app, "com.mobisystems.office", "OfficeSuite");
        installLauncherApp(app, "com.whatsapp.w4b", "WhatsApp Business");
        file(".mobisystems/com.mobisystems.office/a.bin", 100);
        file(".mobisystems/com.mobisystems.editor/b.bin", 200);
        file("netease/cloudmusic/Cache/c.bin", 300);
        file("WhatsApp/.Shared/d.bin", 400);

        List<JunkListModel> groups = scan(app);

        String root = root().getAbsolutePath();
        List<String> expected = List.of(root + "/.mobisystems/com.mobisystems.editor", root + "/netease/cloudmusic/Cache");
        runUntil("both residuals", () -> paths(groups.get(2)).containsAll(expected));
        List<String> residuals = paths(groups.get(2));
        assertEquals(residuals.toString(), 2, residuals.size());
    }

    @Test
    public void scanEndsWithoutRulesAndStillFindsFileJunk() throws Exception {
        dir("junktest/emptydir");
        file("junktest/app.log", 500);
        ContextWrapper noAssets = new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                throw new IllegalStateException("no assets");
            }
        };

        List<JunkListModel> groups = scan(noAssets);

        runUntil("file junk listed", () -> paths(groups.get(3))
                .containsAll(List.of(root() + "/junktest/emptydir", root() + "/junktest/app.log")));
    }
}
