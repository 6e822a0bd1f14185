/*
 * Tests the junk scan end to end under Robolectric. Each test seeds files in the emulated external
 * storage and installs launcher apps through JunkTestSupport. It then starts a scan on
 * JunkScanner, drives the main looper until a ProgressInfo marks the end, and reads the four
 * groups JunkScanManager lists: index 0 is cache, 1 APK, 2 residual and 3 other file junk, as the
 * assertions use them. Items can still reach the groups after the end event, so each test waits
 * again for the exact contents it checks. Two tests call lower pieces directly: CacheScanJob with
 * hand-made rules, and JunkListModel merging package groups.
 */
package com.lorvono.junk;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import com.android.apps.cleanrules.CleanRules;
import com.c.a.junk.JunkBean;
import com.c.a.junk.JunkListModel;
import com.c.a.junk.JunkPackageGroup;
import com.c.a.junk.JunkSummary;
import com.lorvono.core.event.ScanItemEvent;
import com.lorvono.junk2.CacheScanJob;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import com.tallalia.resources.ResourceIds;

import tan.cleaner.phone.memory.ram.boost.manager.JunkScanner;

import static com.lorvono.junk.JunkTestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class JunkScanManagerTest {

    private Application app;
    /**
     * Set by the end event on the greenrobot bus; scan and the first test poll it through
     * runUntil.
     */
    private final ScanEnd scanEnd = new ScanEnd();

    @Before
    public void setUp() throws Exception {
        // Cleared first so the getInstance calls in the test build fresh managers bound to this
        // test's Application, not ones left from an earlier test.
        resetSingletons();
        app = RuntimeEnvironment.getApplication();
        // Registered before any test starts a scan, so the scan's end event reaches scanEnd.
        de.greenrobot.event.EventBus.getDefault().register(scanEnd);
    }

    @After
    public void tearDown() throws Exception {
        // resetSingletons clears only the core bus, not the greenrobot default bus, so without
        // this unregister every earlier test's subscriber would stay registered.
        de.greenrobot.event.EventBus.getDefault().unregister(scanEnd);
        resetSingletons();
    }

    /** Scans; items can still reach the groups after the end, so callers wait for what they expect. */
    private List<JunkListModel> scan(android.content.Context context) throws Exception {
        JunkScanner.getInstance(context).scanJunks();
        runUntil("scan end", () -> scanEnd.finished);
        // The groups in the returned list keep filling after the end event, which is why every
        // caller polls them with runUntil.
        return JunkScanManager.getInstance(context).getJunkList();
    }

    @Test
    public void scanFindsEachKindInItsGroupAndSkipsOtherFiles() throws Exception {
        seedJunk(app);
        JunkScanner.getInstance(app).scanJunks();
        runUntil("scan end", () -> scanEnd.finished);
        List<JunkListModel> groups = JunkScanManager.getInstance(app).getJunkList();
        // The per-group totals of 2000, 1000, 3000 and 500 must all have arrived; the end event
        // alone does not ensure it.
        runUntil("seeded junk listed", () -> seededJunkListed(groups));

        String root = root().getAbsolutePath();
        assertEquals(4, groups.size());
        JunkPackageGroup cache = (JunkPackageGroup) groups.get(0).items.get(0);
        assertEquals("com.whatsapp", cache.getContent().packageName);
        assertEquals(root + "/WhatsApp/.Shared", cache.getExpandableContent().get(0).path);
        // Index 1 holds the APK, 2 the folder of uninstalled Telegram as a residual, 3 the empty
        // folder and the log.
        assertEquals(List.of(root + "/Download/old.apk"), paths(groups.get(1)));
        assertEquals(List.of(root + "/Telegram"), paths(groups.get(2)));
        assertTrue(paths(groups.get(3)).containsAll(List.of(root + "/junktest/emptydir", root + "/junktest/app.log")));
        for (JunkListModel group : groups) {
            // keep.txt (700 bytes) matches no kind and must appear in no group's paths.
            assertFalse(paths(group).toString().contains("keep.txt"));
        }
        // 2000 cache + 1000 APK + 3000 residual + 500 log = 6500; the empty folder adds 0 and
        // keep.txt is left out.
        assertEquals(6500, JunkScanner.getInstance(app).getJunkSize());
    }

    @Test
    public void cacheRulesAndWholeCacheFoldersOfInstalledAppsGoToTheCacheGroup() throws Exception {
        installLauncherApp(app, "com.tencent.mm", "WeChat");
        // 32 lowercase hex digits, the shape the account folder needs for the sns rule to match;
        // notanaccount below lacks it.
        String account = "0123456789abcdef0123456789abcdef";
        file("tencent/MicroMsg/" + account + "/sns/1.jpg", 400);
        // These 900 bytes must not be counted: the WeChat total asserted below stays 400.
        file("tencent/MicroMsg/notanaccount/sns/2.jpg", 900);
        file("Android/data/com.tencent.mm/cache/c.bin", 50);

        List<JunkListModel> groups = scan(app);
        // The system cache item and the WeChat group can arrive after the end event, hence the
        // wait for exactly two items.
        runUntil("both cache items", () -> groups.get(0).items.size() == 2);

        JunkBean system = groups.get(0).items.get(0).getContent();
        // Android/data/<pkg>/cache of an installed app becomes one item labelled with the
        // system-cache string, holding the whole folder and its 50 bytes.
        assertEquals(app.getString(ResourceIds.StringIds.junk_system_cache), system.appName);
        assertEquals(Set.of(root() + "/Android/data/com.tencent.mm/cache"), system.sdcardPaths);
        assertEquals(50, system.size);
        JunkPackageGroup wechat = (JunkPackageGroup) groups.get(0).items.get(1);
        assertEquals("com.tencent.mm", wechat.getContent().packageName);
        // subPaths holds the matched sns folder of the account, not the file inside it.
        assertEquals(List.of(root() + "/tencent/MicroMsg/" + account + "/sns"), wechat.getExpandableContent().get(0).subPaths);
        assertEquals(400, wechat.getContent().size);
        // the residual rule "tencent/MicroMsg" belongs to an installed app
        assertTrue(groups.get(2).items.isEmpty());
    }

    @Test
    public void residualRulesSkipFoldersOfInstalledPackages() throws Exception {
        installLauncherApp(app, "com.mobisystems.office", "OfficeSuite");
        installLauncherApp(app, "com.whatsapp.w4b", "WhatsApp Business");
        installLauncherApp(app, "com.glu.deluxe", "Glu");
        file(".mobisystems/com.mobisystems.office/a.bin", 100);
        file("Android/data/com.glu.android.gwallet/g.bin", 500);
        file(".mobisystems/com.mobisystems.editor/b.bin", 200);
        file("netease/cloudmusic/Cache/c.bin", 300);
        file("WhatsApp/.Shared/d.bin", 400);

        List<JunkListModel> groups = scan(app);

        String root = root().getAbsolutePath();
        // Of the five seeded folders only the .mobisystems editor folder and the netease cache are
        // expected; the office folder belongs to an installed package, and the Glu and WhatsApp
        // folders must stay out too.
        List<String> expected = List.of(root + "/.mobisystems/com.mobisystems.editor", root + "/netease/cloudmusic/Cache");
        runUntil("both residuals", () -> paths(groups.get(2)).containsAll(expected));
        List<String> residuals = paths(groups.get(2));
        // The size check after containsAll pins the list to exactly these two; the list text is
        // the failure message, so any extra path shows up in the report.
        assertEquals(residuals.toString(), 2, residuals.size());
    }

    @Test
    public void scanEndsWithoutRulesAndStillFindsFileJunk() throws Exception {
        dir("junktest/emptydir");
        file("junktest/app.log", 500);
        // Every getAssets call through this context throws, so anything the scan reads from assets
        // via it fails; the scan must still end and list the file junk.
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

    @Test
    public void emptyFoldersOnOneSearchRootDoNotEndTheScanOfTheOthers() throws Exception {
        installLauncherApp(app, "com.tencent.mm", "WeChat");
        // card2 is a sibling of the storage root and acts as a second search root.
        File card = new File(root().getParentFile(), "card2");
        String account = "0123456789abcdef0123456789abcdef";
        file("Android/data/com.tencent.mm/cache/c.bin", 50);
        // MicroMsg on the primary root is empty, with no account folder, while card2 holds the
        // account's sns folder with 400 bytes.
        dir("tencent/MicroMsg");
        // The mirror case: card2's Android/data is empty, while the primary root's cache folder
        // has 50 bytes.
        new File(card, "Android/data").mkdirs();
        File sns = new File(card, "tencent/MicroMsg/" + account + "/sns");
        sns.mkdirs();
        java.nio.file.Files.write(new File(sns, "1.jpg").toPath(), new byte[400]);
        // getExternalFilesDirs reports a single dir, under card2; the test still expects items
        // from both card2 and the primary root.
        ContextWrapper twoCards = new ContextWrapper(app) {
            @Override
            public File[] getExternalFilesDirs(String type) {
                return new File[]{new File(card, "Android/data/" + getPackageName() + "/files")};
            }
        };

        List<JunkListModel> groups = scan(twoCards);

        runUntil("both cache items", () -> groups.get(0).items.size() == 2);
        assertEquals(Set.of(root() + "/Android/data/com.tencent.mm/cache"), groups.get(0).items.get(0).getContent().sdcardPaths);
        JunkPackageGroup wechat = (JunkPackageGroup) groups.get(0).items.get(1);
        // The WeChat item comes from card2 even though MicroMsg on the primary root was empty.
        assertEquals(List.of(sns.getPath()), wechat.getExpandableContent().get(0).subPaths);
    }

    /** Subscriber on the engine bus that records the path of each reported item. */
    public static class Items {
        /**
         * Copy-on-write, so the test can read the list while another thread adds to it without a
         * ConcurrentModificationException.
         */
        public final List<String> paths = new CopyOnWriteArrayList<>();

        public void onEvent(ScanItemEvent event) {
            paths.add(event.getMessage().path);
        }
    }

    /**
     * Builds a cache rule (cacheFlag 1) for com.tencent.mm with the given path pattern; the test
     * pairs a regex pattern with an empty one.
     */
    private static CleanRules.CleanRule rule(String pathPattern) {
        CleanRules.CleanRule rule = new CleanRules.CleanRule();
        rule.packageName = "com.tencent.mm";
        rule.pathPattern = pathPattern;
        rule.cacheFlag = 1;
        return rule;
    }

    @Test
    public void aCacheRuleWithAnEmptyPathIgnoresNoOtherRule() throws Exception {
        installLauncherApp(app, "com.tencent.mm", "WeChat");
        // Connects CleanerManager to the scanner, because the job here runs on its own rather than
        // through scanJunks.
        CleanerManager.getInstance(app).setFunctionInterface(JunkScanner.getInstance(app));
        String sns = root() + "/tencent/MicroMsg/0123456789abcdef0123456789abcdef/sns";
        file("tencent/MicroMsg/0123456789abcdef0123456789abcdef/sns/1.jpg", 400);
        CacheScanJob job = new CacheScanJob(app);
        job.setSearchPathList(List.of(root().getAbsolutePath()));
        // Wrapped in a HashSet so the job gets a mutable set; Set.of alone is immutable.
        job.setIgnorePathInfo(new HashSet<>(Set.of(root() + "/Download")));
        // Two rules for one package: the 32-hex account regex after the <<< marker, and one with
        // an empty path that must not stop the first from matching.
        job.setCachesMap(Map.of("com.tencent.mm", List.of(rule("/tencent/MicroMsg/<<<[0-9a-f]{32}/sns"), rule(""))));
        Items items = new Items();
        com.lorvono.core.bus.EventBus.getDefault().register(items);

        job.run();

        // Exactly one item is reported, the sns folder matched by the regex rule; the empty rule
        // adds no path of its own.
        assertEquals(List.of(sns), items.paths);
    }

    private static JunkPackageGroup cacheGroup(String path, String subtitle) {
        // Every bean carries package com.whatsapp and differs only in path; the expected totals of
        // 30 count 10 per distinct path.
        JunkBean bean = new JunkBean(2, null, 10, "com.whatsapp", 1, true, "Cache", "WhatsApp", path, null);
        bean.subtitle = subtitle;
        // A non-empty subtitle marks the bean as having sub-paths, and the test then reads a
        // child's subPaths instead of its path.
        bean.hasSubItems = !subtitle.isEmpty();
        JunkPackageGroup group = new JunkPackageGroup();
        group.setContent(bean);
        return group;
    }

    @Test
    public void aPackageGroupListsAndCountsEachPathOnce() {
        JunkListModel model = new JunkListModel();
        model.setContent(new JunkSummary());
        // /b is added twice without sub-items and /c twice with sub-items; all five beans land in
        // the one package group read below.
        for (String path : List.of("/a", "/b", "/b")) model.add(cacheGroup(path, ""));
        for (String path : List.of("/c", "/c")) model.add(cacheGroup(path, "/x/<<<y"));

        List<String> paths = new ArrayList<>();
        JunkPackageGroup group = (JunkPackageGroup) model.items.get(0);
        for (JunkBean.JunkChild child : group.getExpandableContent()) {
            paths.add(child.hasSubItems ? child.subPaths.toString() : child.path);
        }
        // Duplicates collapse: /b is listed once, and the two /c beans become one child whose
        // subPaths is [/c].
        assertEquals(List.of("/a", "/b", "[/c]"), paths);
        // 30 = 3 distinct paths × 10; the duplicate /b and /c add nothing to the group or to the
        // model total.
        assertEquals(30, group.getContent().size);
        assertEquals(30, model.getContent().totalSize);
    }
}
