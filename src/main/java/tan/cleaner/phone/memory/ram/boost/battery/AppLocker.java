/*
 * Watches which app is in the foreground and locks any package listed by AppUtils2.getLockedApp,
 * either by opening LockActivity or, when overlay permission is granted, through a LockController
 * overlay. A Timer polls getTopApp every 500 ms on its own thread and uses isLockExpired with the
 * stored times to decide whether a locked app must be locked again. It then posts numbered
 * messages to LockHandler, so all UI work runs on the handler's thread. Screen broadcasts stop the
 * timer on screen off and restart it on screen on or unlock, while EventBus events record lock
 * times, dislock flags and strategy changes. Lock times and dislock flags are kept as JSON in one
 * SharedPreferences file and mirrored in memory, guarded by the instance monitor because both the
 * timer thread and main-thread callbacks touch them.
 */
package tan.cleaner.phone.memory.ram.boost.battery;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;
import tan.cleaner.phone.memory.ram.boost.CleanApplication;
import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.activity.LockActivity;
import tan.cleaner.phone.memory.ram.boost.activity.SplashActivity;
import tan.cleaner.phone.memory.ram.boost.activity.UsagePermissionGuideActivity;
import tan.cleaner.phone.memory.ram.boost.ads.LockController;
import tan.cleaner.phone.memory.ram.boost.event.AppItem;
import tan.cleaner.phone.memory.ram.boost.event.ItemInfo;
import tan.cleaner.phone.memory.ram.boost.event.SortItem;
import tan.cleaner.phone.memory.ram.boost.util.AppUtils2;
import tan.cleaner.phone.memory.ram.boost.util.PermissionUtil;
import tan.cleaner.phone.memory.ram.boost.util.SharedPrefsProvider;
import tan.cleaner.phone.memory.ram.boost.util.ToastUtils;
import tan.cleaner.phone.memory.ram.boost.service.MainService;

public class AppLocker {
    private final String REASON_RECENT_APPS;
    private final String EXTRA_REASON;
    private BroadcastReceiver screenReceiver;
    private Context context;
    /**
     * Replaced as a whole by reloadLockState and read from the timer thread; volatile makes each
     * new list visible there without locking.
     */
    private volatile List<String> lockedPkgs;
    private SharedPreferences prefs;
    private boolean screenOn;
    private boolean screenLocked;
    private LockController lockOverlay;
    private LockHandler handler;
    private Timer monitorTimer;
    /**
     * Relock policy read from prefs: 0 relocks once the screen has been turned on or unlocked
     * since the stored time, 1, 2 and 3 after 5 minutes, 1 minute and 30 seconds, 4 on every
     * visit, and any other value never relocks a package that has a stored time.
     */
    private int lockStrategy;
    /**
     * Only keys in lockedPkgs survive a reload; values are milliseconds from saveLockTime, or 0
     * after updatePkgStatus.
     */
    private volatile JSONObject lockStatusJson;    // last lock time ,  PACKAGE_NAME:lastLockTime
    /**
     * A true flag makes the next unexpired switch into that package show the skip toast, after
     * which the timer sets it back to false.
     */
    private volatile JSONObject dislockStatusJson;  // dislock flag per package, PACKAGE_NAME:BOOLEAN

    /**
     * Package seen on the last tick that passed the dontLock test; the timer only acts when the
     * foreground package differs from it, and screen off resets it to an empty string.
     */
    private String lastFocusPackage;
    private String lastFocusClass;
    /**
     * Both lists are filled from JSON arrays stored in prefs, skip duplicates, and are retried by
     * the timer while still empty.
     */
    private ArrayList<String> wallpaperPkgs;
    private ArrayList<String> choosePkgs;

    private static AppLocker sInstance;

    /**
     * Must run on a thread with a Looper, because LockHandler is built here through the
     * no-argument Handler constructor, which binds to the current thread's Looper.
     */
    private AppLocker(Context context) {
        EXTRA_REASON = "reason";
        REASON_RECENT_APPS = "recentapps";
        lockStatusJson = null;
        dislockStatusJson = null;
        lockStrategy = 0;
        lastFocusPackage = "";
        lastFocusClass = "";
        screenLocked = false;
        // Starts true because screenLocked starts false.
        screenOn = !screenLocked;
        wallpaperPkgs = new ArrayList<>();
        choosePkgs = new ArrayList<>();

        screenReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // Broadcasts without an action are dropped before any branch runs.
                if (TextUtils.isEmpty(intent.getAction())) {
                    return;
                }
                // Screen off stops polling and clears the focus fields, so the first app seen
                // after the next screen on counts as a focus change.
                if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    setScreenLocked(true);
                    setScreenOn(false);
                    doScreenOff();
                } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                    setScreenLocked(false);
                    setScreenOn(true);
                    doScreenOn();
                } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                    // Keyguard unlock also stamps the present time that strategy 0 compares
                    // against.
                    setScreenLocked(false);
                    setScreenOn(true);
                    doScreenUserPresent();
                } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                    // With the reason "recentapps" the remembered focus class is cleared, unless
                    // this app's own package holds focus.
                    String reason = intent.getStringExtra(EXTRA_REASON);
                    if (reason != null && reason.equals(REASON_RECENT_APPS)) {
                        // clear last focus class
                        if (!context.getPackageName().equals(getLastFocusPackage())) {
                            setmLastFocusClass("");
                        }
                    }
                }
            }
        };

        this.context = context;
        // The handler holds this instance only through a WeakReference, so messages still queued
        // after the instance is gone are dropped.
        this.handler = new LockHandler(this);

        // Registration lets the onEventMainThread methods receive ItemInfo, AppItem and SortItem
        // events on the main thread.
        EventBus.getDefault().register(this);
        prefs = SharedPrefsProvider.getLocalStatShared(this.context);
        // Must follow the prefs assignment, since reloadSettings reads the stored JSON state and
        // strategy from it and may start the timer.
        reloadSettings();
        loadWallpaperPkgs();
        loadChoosePkgs();


        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_USER_PRESENT);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        screenFilter.setPriority(Integer.MAX_VALUE);

        // The receiver stays registered until unregister; the screen on and off broadcasts only
        // reach receivers registered in code like this one.
        context.registerReceiver(screenReceiver, screenFilter);
    }

    /**
     * Defaults to 0, the relock-after-screen-on policy, when nothing was stored.
     */
    private int getLockStrategy() {
        return prefs.getInt("clean_locker_setting_strategy", 0);
    }

    /**
     * Returns the package and class most recently brought to the front, or empty strings when
     * nothing can be read; on Lollipop and later it needs usage access, which the timer checks
     * before calling.
     */
    private ForegroundApp getTopApp(Context context) {
        String packageName = "";
        String className = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                @SuppressWarnings("ResourceType")
                Object appUsageService = context.getSystemService(Context.USAGE_STATS_SERVICE);
                if (appUsageService == null) {
                    return new ForegroundApp(packageName, className);
                }
                UsageStatsManager usageStatsManager = (UsageStatsManager) appUsageService;

                long time = System.currentTimeMillis();
                // Only the last 20 seconds are scanned, so an app that came forward earlier than
                // that yields empty names.
                long startTime = time - 20000;

                UsageEvents usageEvents = usageStatsManager.queryEvents(startTime, time);
                if (usageEvents != null) {
                    UsageEvents.Event event = new UsageEvents.Event();
                    // Events are read in time order, so each MOVE_TO_FOREGROUND overwrites the
                    // previous one; for example A at 3 s and B at 12 s leave B.
                    while (usageEvents.hasNextEvent()) {
                        usageEvents.getNextEvent(event);
                        if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                            packageName = event.getPackageName();
                            className = event.getClassName();
                        }
                    }
                    // Normalises a null package name so the returned ForegroundApp holds empty
                    // strings.
                    if (TextUtils.isEmpty(packageName)) {
                        packageName = "";
                        className = "";
                    }
                } else {
                    // This branch fills only packageName; className stays empty.
                    List<UsageStats> usageStatsList = usageStatsManager.queryUsageStats(
                            UsageStatsManager.INTERVAL_BEST, startTime, time);
                    if (usageStatsList != null) {
                        // Keyed by last-used time in ascending order; two stats with the same time
                        // keep only the later one in the list.
                        SortedMap<Long, UsageStats> runningTask = new TreeMap<>();
                        for (UsageStats usageStats : usageStatsList) {
                            runningTask.put(usageStats.getLastTimeUsed(), usageStats);
                        }
                        if (!runningTask.isEmpty()) {
                            List listValue = Arrays.asList(runningTask.keySet().toArray());
                            // Walks from newest to oldest and stops at the first entry whose
                            // mLastEvent field, read by reflection, is MOVE_TO_FOREGROUND; if none
                            // matches, packageName ends as the oldest entry, and a reflection
                            // exception jumps to the catch with the name set so far.
                            for (int i = listValue.size() - 1; i >= 0; i--) {
                                UsageStats usageStats = runningTask.get(listValue.get(i));
                                packageName = usageStats.getPackageName();
                                Field field = usageStats.getClass().getDeclaredField("mLastEvent");
                                int lastEvent = (int) field.get(usageStats);
                                if (UsageEvents.Event.MOVE_TO_FOREGROUND == lastEvent) {
                                    packageName = usageStats.getPackageName();
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
            } finally {
                // Exceptions are swallowed and this return hands back whatever names were set
                // before the failure; it also ends the method for every Lollipop-or-later device,
                // so the ActivityManager code below runs only on older releases.
                return new ForegroundApp(packageName, className);
            }
        }

        // Before Lollipop the top task from getRunningTasks(1) gives both names directly.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        if (tasks == null || tasks.size() == 0) {
            return new ForegroundApp(packageName, className);
        }
        ActivityManager.RunningTaskInfo taskInfo = tasks.get(0);
        packageName = taskInfo.topActivity.getPackageName();
        className = taskInfo.topActivity.getClassName();
        return new ForegroundApp(packageName, className);
    }

    /**
     * Stores lockTime for pkgName in memory and in prefs; this app's own package is never stored
     * here, so isLockExpired finds no time for it from this method.
     */
    private synchronized void saveLockTime(final String pkgName, final long lockTime) {
        if (context.getPackageName().equals(pkgName)) {
            return;
        }
        try {
            lockStatusJson.put(pkgName, lockTime);
            prefs.edit().putString("clean_locker_app_locker_status", lockStatusJson.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * True comes from ItemInfo events and updatePkgStatus, false after the timer has shown the
     * skip toast; apply writes to disk asynchronously while reads use the in-memory map.
     */
    private synchronized void saveDislockState(final String pkgName, final boolean isDislock) {
        try {
            dislockStatusJson.put(pkgName, isDislock);
            prefs.edit().putString("clean_locker_app_dislock_status", dislockStatusJson.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A package with no stored time is always expired, so the first visit to a locked app locks
     * it. A failed read leaves lastLockTime at 0, which counts as expired under strategy 0 and
     * every timed strategy.
     */
    private synchronized boolean isLockExpired(final String pkgName) {
        if (lockStatusJson == null || !lockStatusJson.has(pkgName)) {
            return true;
        }
        long lastLockTime = 0;
        try {
            lastLockTime = lockStatusJson.getLong(pkgName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        switch (lockStrategy) {
            case 0:
                // Example: stored 1000, last screen present 2000 gives 2000 >= 1000, so the app
                // locks again.
                return prefs.getLong("clean_locker_last_screen_present_time", 0) >= lastLockTime;
            case 1:
                // Math.abs also counts a clock set backwards as elapsed time; a time stored 4
                // minutes ago gives 240000, not above 300000, so no relock yet.
                return Math.abs(System.currentTimeMillis() - lastLockTime) > 1000 * 60 * 5;  // 5min
            case 2:
                return Math.abs(System.currentTimeMillis() - lastLockTime) > 1000 * 60;  // 1min
            case 3:
                return Math.abs(System.currentTimeMillis() - lastLockTime) > 1000 * 30; // 30second
            case 4:
                return true;  // always lock
            // An unknown strategy never expires a stored time.
            default:
                return false;
        }
    }

    /**
     * lockedPkgs must be set before loadLockStatus and loadDislockStatus, which keep only keys
     * found in it. The timer is cancelled first because startLockTimer does nothing while one
     * exists, so this restarts it with the new state or leaves it stopped when no app is locked.
     */
    private void reloadLockState() {
        // Each list and map is filled before it replaces the one the timer thread reads.
        List<String> pkgs = new ArrayList<>();
        pkgs.addAll(AppUtils2.getLockedApp(context));
        lockedPkgs = pkgs;
        loadLockStatus();
        loadDislockStatus();
        if (lockedPkgs != null && lockedPkgs.size() > 0) {
            if (monitorTimer != null) {
                monitorTimer.cancel();
                monitorTimer = null;
            }
            startLockTimer();
        } else {
            if (monitorTimer != null) {
                monitorTimer.cancel();
                monitorTimer = null;
            }
        }
    }

    /**
     * An empty or missing string gives an empty map, never null; a parse error or a bad value
     * stops copying at that key and keeps the entries already copied.
     */
    private void loadLockStatus() {
        String strJson = prefs.getString("clean_locker_app_locker_status", "");
        JSONObject status = new JSONObject();

        if (!TextUtils.isEmpty(strJson)) {
            try {
                JSONObject json = new JSONObject(strJson);
                Iterator<String> iter = json.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    if (lockedPkgs.contains(key)) {
                        status.put(key, json.getLong(key));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        lockStatusJson = status;
    }

    /**
     * Same filtering as loadLockStatus, applied to the boolean dislock flags.
     */
    private void loadDislockStatus() {
        String dislockStrJson = prefs.getString("clean_locker_app_dislock_status", "");
        JSONObject status = new JSONObject();

        if (!TextUtils.isEmpty(dislockStrJson)) {
            try {
                JSONObject json = new JSONObject(dislockStrJson);
                Iterator<String> iter = json.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    if (lockedPkgs.contains(key)) {
                        status.put(key, json.getBoolean(key));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        dislockStatusJson = status;
    }

    /**
     * Does nothing when the locker is switched off in prefs or a timer already exists; callers
     * cancel and null monitorTimer first to restart it.
     */
    private void startLockTimer() {
        if (!prefs.getBoolean("clean_locker_setting_enable", false)) {
            return;
        }

        if (monitorTimer == null) {
            monitorTimer = new Timer();
            // Runs on the Timer's background thread every 500 ms, starting at once; UI work is
            // handed to handler as messages.
            monitorTimer.schedule(new TimerTask() {
                public void run() {
                    // Without usage access on Lollipop and later the tick is skipped, since
                    // getTopApp could not read events.
                    boolean hasPermission = (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || PermissionUtil.hasAppUsageOption(context));
                    if (!hasPermission) {
                        return;
                    }

                    ForegroundApp foregroundApp = getTopApp(context);
                    final String packageName = foregroundApp.packageName;
                    final String className = foregroundApp.className;

                    // Lists empty at construction are retried on each tick until prefs hold
                    // entries.
                    if (wallpaperPkgs.size() == 0) {
                        loadWallpaperPkgs();
                    }
                    if (choosePkgs.size() == 0) {
                        loadChoosePkgs();
                    }

                    // Without overlay permission the lock is shown as LockActivity through message
                    // 1.
                    if (!PermissionUtil.allowAlertWindowPermission(context)) {
                        // no overlay permission: lock through LockActivity
                        boolean isLockLockActivity = LockActivity.class.getName().equals(className);
                        boolean isChoosePkg = choosePkgs.contains(className);
                        boolean isSplashActivity = SplashActivity.class.getName().equals(className);
                        boolean isChangeWallpaperPkg = wallpaperPkgs.contains(packageName);
                        boolean isGuideActivity = UsagePermissionGuideActivity.class.getName().equals(className);

                        // A tick changes nothing when the foreground class is in choosePkgs, is
                        // LockActivity, is empty, or the package is unchanged. Because
                        // lastFocusPackage is set only past this test, a locked app returning
                        // after LockActivity closes still matches it and is not locked again.
                        boolean dontLock = isChoosePkg || isLockLockActivity || TextUtils.isEmpty(className) || packageName.equals(lastFocusPackage);
                        if (!dontLock) {
                            // Moving to another package clears the application's unlocked-self
                            // flag, which the AppItem handler sets when this app itself is
                            // unlocked.
                            if (!context.getPackageName().equals(packageName) && context instanceof MainService) {
                                ((CleanApplication) ((MainService) context).getApplication()).setUnLockedSelf(false);
                            }
                            if (lockedPkgs != null && lockedPkgs.contains(packageName)) {
                                // The ForegroundApp rides in the message so the handler can pass
                                // its package to LockActivity.
                                if (isLockExpired(packageName)) {
                                    Message msg = Message.obtain();
                                    msg.obj = foregroundApp;
                                    msg.what = 1; // launch LockActivity
                                    handler.sendMessage(msg);
                                } else if (!TextUtils.isEmpty(lastFocusPackage) && !lastFocusPackage.equals(packageName)) {
                                    boolean isDislock = true;
                                    try {
                                        // Read under the instance lock because saveDislockState
                                        // and updatePkgStatus write this map from the main thread;
                                        // if the read throws, isDislock keeps its true default.
                                        synchronized (AppLocker.this) {
                                            isDislock = dislockStatusJson.has(packageName) && dislockStatusJson.getBoolean(packageName);
                                        }
                                    } catch (Exception e) {
                                    }
                                    // The flag is cleared after one toast, so it shows once per
                                    // ItemInfo event or strategy change.
                                    if (isDislock) {
                                        Message msg = Message.obtain();
                                        msg.what = 4; // toast
                                        handler.sendMessage(msg);
                                        saveDislockState(packageName, false);
                                    }
                                }
                                lastFocusClass = className;
                            }else{
                                lastFocusClass = className;
                            }
                            lastFocusPackage = packageName;
                        }
                    } else {
                        // overlay permission: lock through the overlay
                        boolean isLockLockActivity = LockActivity.class.getName().equals(className);
                        boolean isChoosePkg = choosePkgs.contains(className);
                        boolean isSplashActivity = SplashActivity.class.getName().equals(className);
                        boolean isChangeWallpaperPkg = wallpaperPkgs.contains(packageName);
                        boolean isGuideActivity = UsagePermissionGuideActivity.class.getName().equals(className);

                        // Same tests as the branch above, but here focus is recorded before the
                        // lock decision, and an unlocked package sends message 3 to hide the
                        // overlay.
                        boolean dontLock = isChoosePkg || isLockLockActivity || TextUtils.isEmpty(className) || packageName.equals(lastFocusPackage);
                        if (!dontLock) {
                            lastFocusPackage = packageName;
                            lastFocusClass = className;
                            if (!context.getPackageName().equals(packageName) && context instanceof MainService) {
                                ((CleanApplication) ((MainService) context).getApplication()).setUnLockedSelf(false);
                            }
                            if (lockedPkgs != null && lockedPkgs.contains(packageName)) {
                                // Message 2 carries only the package name, for
                                // LockController.lock.
                                if (isLockExpired(packageName)) {
                                    Message msg = Message.obtain();
                                    msg.obj = packageName;
                                    msg.what = 2; // show lock overlay
                                    handler.sendMessage(msg);
                                } else {
                                    // Unlike the branch without overlay, a skip toast here needs
                                    // no previous focus package.
                                    boolean isDislock = true;
                                    try {
                                        synchronized (AppLocker.this) {
                                            isDislock = dislockStatusJson.has(packageName) && dislockStatusJson.getBoolean(packageName);
                                        }
                                    } catch (Exception e) {
                                    }
                                    if (isDislock) {
                                        Message msg = Message.obtain();
                                        msg.what = 4; // toast
                                        handler.sendMessage(msg);
                                        saveDislockState(packageName, false);
                                    }
                                }
                            }else{
                                // Any unlocked foreground app hides the overlay, including when
                                // focus leaves a locked app.
                                Message msg = Message.obtain();
                                msg.obj = TextUtils.isEmpty(packageName) ? "" : packageName;
                                msg.what = 3; // hide lock overlay
                                handler.sendMessage(msg);
                            }
                        }
                    }
                }
            }, 0, 500);
        }

    }

    /**
     * The strategy is read after the locked state loads, by which time the timer may already be
     * running.
     */
    private void reloadSettings() {
        reloadLockState();
        lockStrategy = getLockStrategy();
    }

    /**
     * Appends entries from the JSON array without duplicates; a parse error keeps those added
     * before it.
     */
    private void loadWallpaperPkgs() {
        String strJson = prefs.getString("clean_locker_pkg_change_wallpaper", "");
        if (!TextUtils.isEmpty(strJson)) {
            try {
                JSONArray json = new JSONArray(strJson);
                for (int i = 0; i < json.length(); i++) {
                    if (!wallpaperPkgs.contains(json.getString(i))) {
                        wallpaperPkgs.add(json.getString(i));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same loading as loadWallpaperPkgs, from its own prefs key.
     */
    private void loadChoosePkgs() {
        String strJson = prefs.getString("clean_locker_pkg_choose", "");
        if (!TextUtils.isEmpty(strJson)) {
            try {
                JSONArray json = new JSONArray(strJson);
                for (int i = 0; i < json.length(); i++) {
                    if (!choosePkgs.contains(json.getString(i))) {
                        choosePkgs.add(json.getString(i));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the Looper of the thread that built AppLocker and does the timer's UI work: 1 starts
     * LockActivity, 2 shows the overlay, 3 hides it, 4 shows the skip toast.
     */
    private static class LockHandler extends Handler {
        private WeakReference<AppLocker> managerRef;

        public LockHandler(AppLocker manager) {
            managerRef = new WeakReference<>(manager);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String toast;
            // A cleared reference means the manager was collected, and the message is dropped.
            AppLocker manager = managerRef.get();
            if (manager == null) {
                return;
            }
            if (msg.what == 2) {
                String pkg = (String) msg.obj;
                // The overlay controller is created lazily on first use and reused afterwards.
                if (manager.lockOverlay == null) {
                    manager.lockOverlay = new LockController(manager.context);
                }
                manager.lockOverlay.lock(pkg);
            } else if (msg.what == 1) {
                ForegroundApp foregroundApp = (ForegroundApp) msg.obj;
                Intent intent = new Intent(manager.context, LockActivity.class);
                // NEW_TASK is required because the context may be a service rather than an
                // activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("pkg", foregroundApp.packageName);
                // Request code 3 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces
                // its pkg extra each time.
                PendingIntent pendingIntent = PendingIntent.getActivity(manager.context, 3, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                try {
                    pendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 4) {
                // skip lock
                if (manager.context != null) {
                    toast = "";
                    // The strategy picks the toast text; strategy 4 or any other value leaves it
                    // as the empty string.
                    if (manager.lockStrategy == 1) {
                        String timme5 = "5" + manager.context.getString(R.string.minute);
                        toast = manager.context.getString(R.string.app_locker_setting_screen_off_for_time, timme5);
                    } else if (manager.lockStrategy == 2) {
                        String timme1 = "1" + manager.context.getString(R.string.minute);
                        toast = manager.context.getString(R.string.app_locker_setting_screen_off_for_time, timme1);
                    } else if (manager.lockStrategy == 3) {
                        String timme30 = "30" + manager.context.getString(R.string.second);
                        toast = manager.context.getString(R.string.app_locker_setting_screen_off_for_time, timme30);
                    } else if (manager.lockStrategy == 0) {
                        toast = manager.context.getString(R.string.app_locker_setting_screen_off);
                    }
                    ToastUtils.makeLongToast(manager.context, toast);
                }
            } else if (msg.what == 3) {
                // The overlay is hidden only while overlay permission is still granted.
                if (PermissionUtil.allowAlertWindowPermission(manager.context)) {
                    if (manager.lockOverlay != null) {
                        manager.lockOverlay.hide();
                    }
                }
            }
        }
    }

    /**
     * Returns the existing instance and ignores the context argument if one exists; a new one is
     * built only after unregister sets sInstance to null.
     */
    public static AppLocker initInstance(Context context) {
        if (sInstance != null) {
            return sInstance;
        }
        sInstance = new AppLocker(context);
        return sInstance;
    }

    /**
     * Hides any overlay and clears focus so the next foreground app is handled as new; polling
     * resumes from doScreenOn or doScreenUserPresent.
     */
    public void doScreenOff() {
        if (monitorTimer != null) {
            monitorTimer.cancel();
            monitorTimer = null;
        }
        if (lockOverlay != null) {
            lockOverlay.hide();
        }
        lastFocusPackage = "";
        lastFocusClass = "";

    }

    /**
     * When PermissionUtil.isInLockScreen reports true nothing happens here, and
     * ACTION_USER_PRESENT later does the same work through doScreenUserPresent.
     */
    public void doScreenOn() {
        if (!PermissionUtil.isInLockScreen(context)) {
            // This timestamp is what strategy 0 compares with stored lock times.
            prefs.edit().putLong("clean_locker_last_screen_present_time", System.currentTimeMillis()).apply();
            if (prefs.getBoolean("clean_locker_setting_enable", false) && lockedPkgs != null && lockedPkgs.size() > 0) {
                if (monitorTimer != null) {
                    monitorTimer.cancel();
                    monitorTimer = null;
                }
                startLockTimer();
            }
        }
    }

    /**
     * Always stamps the present time and restarts the timer, unlike doScreenOn, which skips both
     * on the lock screen.
     */
    public void doScreenUserPresent() {
        prefs.edit().putLong("clean_locker_last_screen_present_time", System.currentTimeMillis()).apply();
        if (prefs.getBoolean("clean_locker_setting_enable", false) && lockedPkgs != null && lockedPkgs.size() > 0) {
            if (monitorTimer != null) {
                monitorTimer.cancel();
                monitorTimer = null;
            }
            startLockTimer();
        }
    }

    public String getLastFocusPackage() {
        return lastFocusPackage;
    }

    /**
     * Marks the package named by the event's label as dislocked, so a later unexpired visit shows
     * the skip toast.
     */
    public void onEventMainThread(ItemInfo item) {
        saveDislockState(item.label, true);
    }

    /**
     * Stores the current time for the package named by the event's title, which isLockExpired
     * later measures from; for this app's own package it sets the unlocked-self flag instead, as
     * saveLockTime ignores it.
     */
    public void onEventMainThread(AppItem item) {
        final String pkgName = item.title;
        if (context.getPackageName().equals(pkgName) && context instanceof MainService) {
            ((CleanApplication) ((MainService) context).getApplication()).setUnLockedSelf(true);
        }
        saveLockTime(pkgName, System.currentTimeMillis());
    }

    /**
     * A position other than -1 that differs from the current strategy first resets every stored
     * time and sets the dislock flags; reloadSettings then reloads the locked list and reads the
     * strategy from prefs, not from the event.
     */
    public void onEventMainThread(SortItem item) {
        if (item.position != -1 && item.position != lockStrategy) {
            updatePkgStatus();
        }
        reloadSettings();
    }

    public void setScreenLocked(boolean screenLocked) {
        this.screenLocked = screenLocked;
    }

    public void setScreenOn(boolean screenOn) {
        this.screenOn = screenOn;
    }

    public void setmLastFocusClass(String mLastFocusClass) {
        this.lastFocusClass = mLastFocusClass;
    }

    /**
     * Each step is wrapped so one failure does not stop the rest; clearing sInstance lets
     * initInstance build a fresh locker.
     */
    public void unregister() {
        try {
            context.unregisterReceiver(screenReceiver);
        } catch (Exception e) {
        }
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e1) {
        }
        try {
            if (lockOverlay != null) {
                lockOverlay.release();
            }
        } catch (Exception e2) {
        }
        if (monitorTimer != null) {
            monitorTimer.cancel();
        }
        sInstance = null;
    }

    /**
     * Times set to 0 count as expired under strategies 0 to 4, so each locked app is locked again
     * on its next visit; this app's own package keeps its values.
     */
    public synchronized void updatePkgStatus() {
        // reset lock times and mark other packages as dislocked
        try {
            Iterator<String> iter = lockStatusJson.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                if (!context.getPackageName().equals(key)) {
                    lockStatusJson.put(key, 0);
                }
            }
            prefs.edit().putString("clean_locker_app_locker_status", lockStatusJson.toString()).apply();

            iter = dislockStatusJson.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                if (!context.getPackageName().equals(key)) {
                    dislockStatusJson.put(key, true);
                }
            }
            prefs.edit().putString("clean_locker_app_dislock_status", dislockStatusJson.toString()).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both fields are never null: null or empty inputs become empty strings, so callers can call
     * equals on them directly.
     */
    private class ForegroundApp {
        String packageName = "";
        String className = "";

        public ForegroundApp(String pkgName, String clsName) {
            if (TextUtils.isEmpty(pkgName)) {
                this.packageName = "";
            } else {
                this.packageName = pkgName;
            }
            if (TextUtils.isEmpty(clsName)) {
                this.className = "";
            } else {
                this.className = clsName;
            }
        }
    }
}
