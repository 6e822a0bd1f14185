package tan.cleaner.phone.memory.ram.boost;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import tan.cleaner.phone.memory.ram.boost.service.ForceSaveAccessibilityService;
import tan.cleaner.phone.memory.ram.boost.service.MonitorTestSupport;
import tan.cleaner.phone.memory.ram.boost.service.NotificationMonitorService;
import tan.cleaner.phone.memory.ram.boost.view.lock.LockTestSupport;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: plays the host's part for the app under Robolectric. It seeds external storage
 * (-Dseed=DIR), installs packages (-Dapps=pkg1,pkg2), allows system access as the user would in the settings
 * (-Dallow=usage,overlay,accessibility,notifications), starts the launcher activity, follows every activity
 * the app starts, taps the views named by id (-Dtaps=id1,id2; a dialog or popup over the screen first), then
 * prints the visible texts of the current screen and its dialogs and popups and writes target/screen.png.
 * No app logic here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    /**
     * The screen that taps, printing and the screenshot work on. It is replaced each time follow
     * builds an activity or returns to one.
     */
    private Activity current;
    /**
     * Activities built so far, by class. A start with REORDER_TO_FRONT returns to the instance
     * kept here instead of building a second one.
     */
    private final Map<Class<?>, Activity> opened = new HashMap<>();

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Storage is seeded before any activity exists, so the files are already there when the
        // first screen starts.
        seed(System.getProperty("seed", ""));
        // The device's data partition: 64 GB, 40 GB free.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 16_000_000, 10_000_000, 10_000_000);
        String[] apps = list(System.getProperty("apps", ""));
        // An empty -Dapps installs nothing. The package at index i gets uid 10001 + i, so the
        // third one gets 10003.
        for (int i = 0; i < apps.length; i++) {
            // Installed apps get uids from 10000 up, as on a device.
            MonitorTestSupport.installApp(apps[i], apps[i], 10001 + i, 0);
        }
        // The user allows storage access when the app asks.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Overlay access is set in every case, so it is off unless "overlay" is named.
        allow(app, Arrays.asList(list(System.getProperty("allow", ""))));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        // Only the first match in the app's own package is used. A name that does not load as a
        // class counts as no launcher.
        Class<? extends Activity> first = found.isEmpty() ? null : load(found.get(0).activityInfo.name);
        if (first == null) {
            System.out.println("No launcher activity is in the build yet.");
            return;
        }
        // The intent names its own class and carries NEW_TASK, as a start from the home screen
        // would.
        launcher.setClassName(app, first.getName()).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        current = Robolectric.buildActivity(first, launcher).setup().get();
        // Settles the first screen and whatever it starts before the battery broadcast, so the
        // receiver that screen registers is already in place.
        follow(app);
        // The battery reports 57 %, unplugged (a plain broadcast: Robolectric hands a sticky one to a receiver
        // inside registerReceiver, before the screen that registers it has its views).
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_SCALE, 100));
        follow(app);
        for (String tap : list(System.getProperty("taps", ""))) {
            // An id name the app does not define gives 0, which skips the search below, so the tap
            // is reported as not on this screen.
            int id = app.getResources().getIdentifier(tap, "id", app.getPackageName());
            View view = null;
            List<View> windows = windows();
            // The search runs from the top window down, so a dialog or popup wins over a view with
            // the same id beneath it.
            for (int i = windows.size() - 1; id != 0 && view == null && i >= 0; i--) {
                view = windows.get(i).findViewById(id);
            }
            System.out.println("tap " + tap + (view == null ? ": not on this screen" : ""));
            if (view != null) {
                view.performClick();
                // A click may start an activity or open a dialog, so the screen settles again and
                // current may change.
                follow(app);
            }
        }
        System.out.println("== " + current.getClass().getName());
        List<View> windows = windows();
        for (View window : windows) {
            // Index 0 is always the screen's own decor view. Every later window gets a header with
            // its title.
            if (window != windows.get(0)) {
                System.out.println("== over it: " + ((WindowManager.LayoutParams) window.getLayoutParams()).getTitle());
            }
            print(window);
        }
        screenshot(windows);
    }

    /**
     * Plays the system settings where the user allows access.
     */
    private static void allow(Application app, List<String> allow) {
        if (allow.contains("usage")) {
            LockTestSupport.grantUsageAccess();
        }
        // Passing false when "overlay" is absent denies the access outright.
        ShadowSettings.setCanDrawOverlays(allow.contains("overlay"));
        if (allow.contains("accessibility")) {
            // putString replaces the whole setting, so only this one service ends up enabled.
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                    new ComponentName(app, ForceSaveAccessibilityService.class).flattenToString());
        }
        if (allow.contains("notifications")) {
            Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                    new ComponentName(app, NotificationMonitorService.class).flattenToString());
            // Once allowed, the system binds the listener.
            Robolectric.setupService(NotificationMonitorService.class).onListenerConnected();
        }
    }

    /**
     * The current screen's window and the dialogs and popups shown over it since, bottom to top.
     */
    private List<View> windows() {
        List<View> all = WindowManagerGlobal.getInstance().getWindowViews();
        List<View> windows = new ArrayList<>();
        // The current activity's decor view always comes first, even when other windows sit
        // beneath it.
        windows.add(current.getWindow().getDecorView());
        // Only views added after that decor view are kept, so windows of earlier activities are
        // left out. If the decor view is missing, indexOf gives -1 and every window is scanned.
        for (View window : all.subList(all.indexOf(windows.get(0)) + 1, all.size())) {
            // Hidden windows and other activities' base windows are skipped. What remains are
            // dialogs, popups and the like.
            if (window.isShown() && ((WindowManager.LayoutParams) window.getLayoutParams()).type
                    != WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
                windows.add(window);
            }
        }
        return windows;
    }

    /**
     * Lets the screen run (its clock in half-second steps, so endless animations can't hold it) and builds
     * each activity the app starts, until nothing new has started for longer than the app's longest timed
     * step (the boost's 12 s).
     */
    private void follow(Application app) throws InterruptedException {
        // Stops after 26 quiet half-second steps (13 s, just over the 12 s boost). In any case it
        // stops after 240 steps, which is 120 s of screen clock.
        for (int quiet = 0, step = 0; quiet < 26 && step < 240; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // Robolectric hands the started intents back newest first.
            LinkedList<Intent> started = new LinkedList<>();
            for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
                // addFirst undoes the newest-first order, so activities are built in the order
                // they were started.
                started.addFirst(next);
            }
            // Any start resets the count, so the 13 s quiet window begins again after each new
            // screen.
            quiet = started.isEmpty() ? quiet + 1 : 0;
            // A short real-time pause lets worker threads post their results before the next step.
            Thread.sleep(50);
            for (Intent next : started) {
                // An intent without a component, or naming a class that does not load, gives null
                // and is only printed.
                Class<? extends Activity> cls = next.getComponent() == null ? null : load(next.getComponent().getClassName());
                // Only a reorder start of a class already built returns to that instance. Any
                // other start builds a fresh instance, which replaces the earlier one in opened.
                if (opened.containsKey(cls) && (next.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
                    System.out.println("back to " + cls.getName());
                    current = opened.get(cls);
                    continue;
                }
                System.out.println("started " + (cls == null ? next : cls.getName()));
                if (cls != null) {
                    current = Robolectric.buildActivity(cls, next).setup().get();
                    opened.put(cls, current);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> load(String name) {
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static void print(View view) {
        // A hidden view is skipped together with everything under it.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out. Texts print depth-first, in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }

    /**
     * Draws the windows bottom to top on a 1080x1920 screen, each sized and placed as its layout params ask,
     * with the dim a dialog asks for behind it.
     */
    private static void screenshot(List<View> windows) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View window : windows) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) window.getLayoutParams();
            // An explicit size is measured exactly and MATCH_PARENT fills the screen. WRAP_CONTENT
            // may grow up to the screen size.
            window.measure(spec(lp.width, 1080), spec(lp.height, 1920));
            window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
            Rect at = new Rect();
            // A gravity of 0 is taken as top-left. With CENTER, a 900 px wide window lands at left
            // (1080 - 900) / 2 = 90.
            Gravity.apply(lp.gravity == 0 ? Gravity.TOP | Gravity.LEFT : lp.gravity, window.getWidth(), window.getHeight(),
                    new Rect(0, 0, 1080, 1920), lp.x, lp.y, at);
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                // The dim covers everything drawn so far, so the windows below a dialog darken. A
                // dimAmount of 0.6 gives alpha 153.
                canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            }
            canvas.save();
            canvas.translate(at.left, at.top);
            window.draw(canvas);
            canvas.restore();
        }
        // The path is relative to the working directory. The target directory must already exist
        // or opening the stream fails.
        File out = new File("target/screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }

    private static int spec(int size, int screen) {
        // Any negative size other than MATCH_PARENT, such as WRAP_CONTENT, becomes AT_MOST the
        // screen size.
        return size >= 0 ? View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(screen, size == ViewGroup.LayoutParams.MATCH_PARENT
                ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST);
    }

    private static void seed(String dir) throws IOException {
        // Without -Dseed nothing is copied.
        if (dir.isEmpty()) {
            return;
        }
        Path from = new File(dir).toPath();
        Path to = Environment.getExternalStorageDirectory().toPath();
        try (Stream<Path> paths = Files.walk(from)) {
            // Files.walk lists a directory before its contents, so parent directories exist before
            // files are copied into them.
            for (Path p : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    // A file already in storage with the same path is overwritten.
                    Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    private static String[] list(String value) {
        // Splitting "" would give one empty item. Returning an empty array means no items instead.
        return value.isEmpty() ? new String[0] : value.split(",");
    }
}
