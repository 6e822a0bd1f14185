package tan.cleaner.phone.memory.ram.boost;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;
import java.util.stream.Stream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: plays the host's part for the app under Robolectric. It seeds external storage
 * (-Dseed=DIR), installs packages (-Dapps=pkg1,pkg2), starts the launcher activity, follows every activity
 * the app starts, taps the views named by id (-Dtaps=id1,id2), then prints the visible texts of the current
 * screen and writes target/screen.png. No app logic here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    private Activity current;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        seed(System.getProperty("seed", ""));
        // The device's data partition: 64 GB, 40 GB free.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 16_000_000, 10_000_000, 10_000_000);
        for (String pkg : list(System.getProperty("apps", ""))) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            info.applicationInfo.name = pkg;
            info.applicationInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
            shadowOf(app.getPackageManager()).installPackage(info);
            ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcherFilter());
        }
        // The user allows storage access when the app asks.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        Class<? extends Activity> first = found.isEmpty() ? null : load(found.get(0).activityInfo.name);
        if (first == null) {
            System.out.println("No launcher activity is in the build yet.");
            return;
        }
        launcher.setClassName(app, first.getName()).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        current = Robolectric.buildActivity(first, launcher).setup().get();
        follow(app);
        // The battery reports 57 %, unplugged (a plain broadcast: Robolectric hands a sticky one to a receiver
        // inside registerReceiver, before the screen that registers it has its views).
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_SCALE, 100));
        follow(app);
        for (String tap : list(System.getProperty("taps", ""))) {
            int id = app.getResources().getIdentifier(tap, "id", app.getPackageName());
            View view = id == 0 ? null : current.findViewById(id);
            System.out.println("tap " + tap + (view == null ? ": not on this screen" : ""));
            if (view != null) {
                view.performClick();
                follow(app);
            }
        }
        System.out.println("== " + current.getClass().getName());
        print(current.getWindow().getDecorView());
        screenshot(current.getWindow().getDecorView());
    }

    /**
     * Lets the screen run (its clock in half-second steps, so endless animations can't hold it) and builds
     * each activity the app starts, until nothing new has started for a few seconds.
     */
    private void follow(Application app) throws InterruptedException {
        for (int quiet = 0, step = 0; quiet < 8 && step < 60; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(current).getNextStartedActivity();
            }
            if (next == null) {
                quiet++;
                Thread.sleep(50);
                continue;
            }
            quiet = 0;
            Class<? extends Activity> cls = next.getComponent() == null ? null : load(next.getComponent().getClassName());
            System.out.println("started " + (cls == null ? next : cls.getName()));
            if (cls != null) {
                current = Robolectric.buildActivity(cls, next).setup().get();
            }
        }
    }

    private static IntentFilter launcherFilter() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        return filter;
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
        if (!view.isShown()) {
            return;
        }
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

    private static void screenshot(View root) throws IOException {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }

    private static void seed(String dir) throws IOException {
        if (dir.isEmpty()) {
            return;
        }
        Path from = new File(dir).toPath();
        Path to = Environment.getExternalStorageDirectory().toPath();
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    private static String[] list(String value) {
        return value.isEmpty() ? new String[0] : value.split(",");
    }
}
