/*
 * Finds non-system apps, other than this one, that look like they are running, and asks the system
 * to kill their background processes. scanCooler walks the installed packages on a worker thread
 * and filters them with isSystemApp, isRunningApp and isSelf. It then posts a map of package name
 * to label to the listener on the main thread. On Android N and later, running means the package
 * is not in the stopped state; on earlier versions it means ps lists a process for it. closeApp
 * takes whichever package names the caller picks from that map.
 */
package tan.cleaner.phone.memory.ram.boost.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import tan.cleaner.phone.memory.ram.boost.util.AppUtils2;

public class RunningAppCleaner {

    private Context context;
    private ActivityManager activityManager;
    private final String psCommand = "ps";
    private PackageManager packageManager;
    private final String whitespaceRegex = "\\s+";

    public RunningAppCleaner(Context context) {
        this.context = context;
        this.packageManager = context.getPackageManager();
        this.activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * Runs ps and keeps each line whose process name ends with the package name or contains it
     * followed by a colon, which covers the app's named sub-processes. It then parses the PID from
     * each kept line. Any failure gives an empty or partial list instead of throwing.
     */
    private List<Integer> findPids(String packageName){
        List<Integer> pids = new ArrayList<>();
        List<String> lines = new ArrayList<>();
        DataOutputStream outputStream = null;
        BufferedReader reader = null;
        Process process;

        // break execFailed leads to process being set to null, while break processStarted keeps
        // the process. Either way, control falls through to the reading code below.
        processStarted: {
            execFailed: {
                try {
                    process = Runtime.getRuntime().exec(psCommand);
                } catch (Exception e) {
                    break execFailed;
                }

                try {
                    outputStream = new DataOutputStream(process.getOutputStream());
                    reader = null;
                } catch (Exception e) {
                    break execFailed;
                }

                try {
                    // If wrapping the stream fails, reader stays null. readLine below then throws,
                    // the catch swallows it, and finally destroys the process.
                    reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                } catch (Exception e) {
                    break processStarted;
                }

                try {
                    outputStream.flush();
                } catch (Exception e) {
                }
                break processStarted;
            }

            // Reached only after exec or the output wrapper failed, so the finally block skips
            // destroy.
            process = null;
        }

        String line;
        try {
            if (outputStream != null) {
                outputStream.close();
            }

            while ((line = reader.readLine()) != null) {
                if (line.endsWith(packageName) || line.contains(packageName + ":")) {
                    lines.add(line);
                }
            }

            // Waited for only after the output is read, so ps never blocks on a full pipe.
            process.waitFor();
        } catch (Exception e) {
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
            }
            if (process != null) {
                process.destroy();
            }
        }

        // Example: "u0_a12   1234  567 ... com.x" collapses to single spaces, so columns[1] is
        // "1234". A line that fails to parse ends the loop, and the PIDs found before it are kept.
        try {
            Iterator<String> iterator = lines.iterator();

            // the second column of a ps line is the PID
            while(iterator.hasNext()) {
                line = iterator.next().replaceAll(whitespaceRegex, " ");
                String[] columns = line.split(" ");
                pids.add(Integer.parseInt(columns[1]));
            }
        } catch (Exception e) {
        }

        return pids;
    }

    private boolean isRunningApp(String packageName) {
        // API 24 and later use the stopped flag; older devices fall back to scanning ps output.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? !isStoppedPackage(packageName) : this.findPids(packageName).size() > 0;
    }

    private boolean isSelf(String packageName) {
        return this.context.getPackageName().equals(packageName);
    }

    private boolean isSystemApp(String packageName) {
        boolean systemApp = false;
        PackageInfo packageInfo = null;

        // A failed lookup leaves packageInfo null, so an unknown package counts as non-system.
        try {
            packageInfo = this.packageManager.getPackageInfo(packageName, 0);
        } catch (Exception e) {
        }

        if (packageInfo != null && (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM)
            systemApp = true;

        return systemApp;
    }

    /**
     * Defaults to stopped, so a package that cannot be looked up counts as not running. Masking
     * with the single FLAG_STOPPED bit gives 0 or a positive value, so "<= 0" means the bit is
     * clear.
     */
    private boolean isStoppedPackage(String packageName) {
        boolean stopped = true;
        try {
            ApplicationInfo info = this.packageManager.getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            if (info != null && (info.flags & ApplicationInfo.FLAG_STOPPED) <= 0) {
                stopped = false;
            }
        } catch (Exception e) {
        }
        return stopped;
    }

    /**
     * killBackgroundProcesses needs the KILL_BACKGROUND_PROCESSES permission. A failure for one
     * package is logged and the loop moves on to the next.
     */
    public void closeApp(HashSet<String> appSet) {
        for (String packageName : appSet) {
            try {
                activityManager.killBackgroundProcesses(packageName);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void scanCooler(final ScanListener listener) {
        new Thread(new Runnable() {
            public void run() {
                Set<String> packageNames = new HashSet<>();

                try {
                    // If listing packages fails, the set is left empty or partial, and the
                    // listener then gets a smaller or empty map rather than an error.
                    List<PackageInfo> installedPackages = RunningAppCleaner.this.packageManager.getInstalledPackages(0);

                    for(int i = 0; i < installedPackages.size(); ++i) {
                        PackageInfo packageInfo = installedPackages.get(i);
                        packageNames.add(packageInfo.packageName);
                    }
                } catch (Exception e) {
                }
                final HashMap<String, String> map = new HashMap<>();
                Iterator<String> iterator = packageNames.iterator();
                while(iterator.hasNext()) {
                    String packageName = iterator.next();
                    // The map value is the label from AppUtils2. Because keys come from a set,
                    // each package appears at most once.
                    if (!RunningAppCleaner.this.isSystemApp(packageName) && RunningAppCleaner.this.isRunningApp(packageName) && !RunningAppCleaner.this.isSelf(packageName)) {
                        map.put(packageName, AppUtils2.getNameByPackage(RunningAppCleaner.this.context, packageName));
                    }
                }
                // Posting to the main looper delivers the result on the UI thread. With a null
                // listener the scan still runs, but its result is dropped.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        if (listener != null) {
                            listener.onScanComplete(map);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Gets the map from package name to app label built by scanCooler.
     */
    public interface ScanListener {
        void onScanComplete(HashMap<String, String> apps);
    }
}
