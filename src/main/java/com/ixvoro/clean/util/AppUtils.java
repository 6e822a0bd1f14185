/*
 * Static helpers that inspect installed packages and running processes. getRunningAppList builds
 * ItemInfo entries from the running-services API or from a ps process's output, sizing each with
 * getProcessPssBytes and filtering with isSystemApp. getPackageInfoFromApk reads an APK's package
 * name, versions and name through the hidden PackageParser class by reflection.
 * execDeleteJunkWithProcess feeds a command to a sh process. Most failures are swallowed, so
 * callers get empty, partial or null results rather than exceptions.
 */
package com.ixvoro.clean.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Debug;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.c.a.junk.ItemInfo;
import com.lorvono.core.log.Logger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class AppUtils {



    /**
     * getTotalPss reports kilobytes, so 2048 KB becomes 2097152 bytes; with no memory info the
     * result is 0.
     */
    private static long getProcessPssBytes(Context context, int pid) {
        Debug.MemoryInfo[] memoryInfos = ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getProcessMemoryInfo(new int[] { pid });
        long pssBytes;
        if ((memoryInfos != null) && (memoryInfos.length > 0) && (memoryInfos[0] != null))
            pssBytes = memoryInfos[0].getTotalPss() * 1024;
        else
            pssBytes = 0L;
        return pssBytes;
    }
    /**
     * Writes the command to a new sh process, followed by a newline and exit, then blocks until
     * the shell ends. A null or empty command does nothing, and failures are logged rather than
     * thrown.
     */
    public static void execDeleteJunkWithProcess(String command)
    {
        if (TextUtils.isEmpty(command))
            return;
        DataOutputStream outputStream = null;
        try {
            Process process =   Runtime.getRuntime().exec("sh");
            outputStream =   new   DataOutputStream(process.getOutputStream());
            outputStream.write(command.getBytes());
            outputStream.writeBytes("\n");
            // The shell ends only after it reads exit, which is what lets waitFor return.
            outputStream.writeBytes("exit\n");
            outputStream.flush();
            process.waitFor();
        }  catch (Exception e) {
            Logger.error(e);
        }
        finally {
            if (outputStream != null)
                try {
                    outputStream.close();
                }  catch (IOException e) {
                    e.printStackTrace();

            } }

    }
    /**
     * Returns a copy of the same length with each character below space, and DEL (127), replaced
     * by a space, so a tab between a and b gives "a b". Null or empty input gives an empty string.
     */
    public static String filter(String text)
    {
        if ((text == null) || (text.length() <= 0))
            return "";
        char[] chars = text.toCharArray();
        int i = 0;
        while (true)
        {
            if (i >= chars.length)
                return new String(chars);
            if ((chars[i] < ' ') || (chars[i] == 127))
                chars[i] = ' ';
            i++;
        }
    }
    /**
     * sourceDir is the text before the last slash, so /data/app/x.apk gives /data/app, and it is
     * the whole path when there is no slash. Returns null if the parser class, constructor or
     * method cannot be found, and a partly filled AppPackageInfo if the failure comes after it is
     * created.
     */
    public static AppPackageInfo getPackageInfoFromApk(Context context, String apkPath) {
        AppPackageInfo pkgInfo = null;
        int pos = apkPath.lastIndexOf("/");
        String sourceDir = pos < 0 ? apkPath : apkPath.substring(0, pos);
        String resName = apkPath;
        try {
            Class<?> PackageParser_class = Class.forName("android.content.pm.PackageParser");

            Class<?>[] paramType = null;
            Object[] paramValue = null;
            Constructor<?> PackageParser_constructor = null;
            Object pkpgParser = null;

            // The hidden PackageParser API differs between API 14-20 and later versions
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH || Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH)
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                    // On these levels parsePackage takes (File, int) and the parser has a
                    // no-argument constructor; 0 is passed as the int.
                    paramType = new Class<?>[] { File.class, int.class };
                    paramValue = new Object[] { new File(resName),
                            Integer.valueOf(0) };
                    PackageParser_constructor = PackageParser_class
                            .getConstructor();
                    pkpgParser = PackageParser_constructor.newInstance();
                } else {
                    paramType = new Class<?>[] { File.class, int.class };
                    paramValue = new Object[] { new File(resName),
                            Integer.valueOf(0) };
                    PackageParser_constructor = PackageParser_class
                            .getConstructor();
                    pkpgParser = PackageParser_constructor.newInstance();
                }
            else {
                // Older signature, parsePackage(File, String, DisplayMetrics, int). The parser is
                // built from the path string, and the method gets default display metrics and
                // GET_ACTIVITIES.
                paramType = new Class<?>[] { File.class, String.class,
                        DisplayMetrics.class, int.class };
                DisplayMetrics localDisplayMetrics = new DisplayMetrics();
                localDisplayMetrics.setToDefaults();
                paramValue = new Object[] { new File(resName), sourceDir,
                        localDisplayMetrics,
                        Integer.valueOf(PackageManager.GET_ACTIVITIES) };
                PackageParser_constructor = PackageParser_class
                        .getConstructor(new Class[] { String.class });
                pkpgParser = PackageParser_constructor
                        .newInstance(new Object[] { resName });
            }

            // getDeclaredMethod throws when no method has this signature instead of returning
            // null, and the catch below then yields a null result.
            Method mPackageParser_parsePackageMethod = PackageParser_class
                    .getDeclaredMethod("parsePackage", paramType);

            if (mPackageParser_parsePackageMethod != null && null != pkpgParser) {
                // Created before parsing, so a failure below still returns the values filled so far
                pkgInfo = new AppPackageInfo();
                Object pkg = mPackageParser_parsePackageMethod.invoke(pkpgParser,
                        paramValue);

                // Fields of the parsed object are read by name, so a missing field throws and ends
                // the fill at that point.
                ApplicationInfo appInfo = (ApplicationInfo) pkg
                        .getClass().getDeclaredField("applicationInfo")
                        .get(pkg);
                pkgInfo.packageName = appInfo.packageName;


                pkgInfo.apkName = AppVersions.getApkName(context, resName);

                pkgInfo.versionName = (String) pkg.getClass()
                        .getDeclaredField("mVersionName").get(pkg);
                pkgInfo.versionCode = (int) pkg.getClass()
                        .getDeclaredField("mVersionCode").get(pkg);

            }

        } catch (Throwable e) {
        }
        return pkgInfo;

    }
    /**
     * The defaults (empty strings, versionCode -1) stay in any field the parser did not reach.
     */
    public static class AppPackageInfo {
        public String packageName = "";
        public String apkName = "";
        public int versionCode = -1;
        public String versionName = "";
    }

    /**
     * Lists running processes with their PSS size. API 24 and later read running services, and
     * older versions parse "ps" output. With userAppsOnly set, system apps are dropped on API 24+, and
     * only "u0" lines not ending in "ps" are kept on older versions.
     */
    public static ArrayList<ItemInfo> getRunningAppList(Context context,
                                                        boolean userAppsOnly) {
        DataOutputStream os = null;
        Process mProcess = null;
        BufferedReader reader = null;
        ArrayList<ItemInfo> tempList = new ArrayList<ItemInfo>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                ActivityManager am = (ActivityManager) context
                        .getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningServiceInfo> procList = am
                        .getRunningServices(Integer.MAX_VALUE);
                if (procList != null) {
                    for (ActivityManager.RunningServiceInfo ps : procList) {
                        // isSystemApp is given the process name. A name that is not an installed
                        // package counts as non-system, so its entry is kept.
                        if ((userAppsOnly) && (isSystemApp(context, ps.process)))
                            continue;
                        ItemInfo appInfo = new ItemInfo();
                        appInfo.type = ps.pid;
                        appInfo.name = ps.process;
                        appInfo.size = getProcessPssBytes(context, ps.pid);
                        // Entries with no PSS reading are dropped on this path only; the ps path
                        // keeps them.
                        if (appInfo.size == 0)
                            continue;
                        tempList.add(appInfo);
                    }
                }
            } catch (Exception e) {
            }
        } else {
            try {
                // The output is read in the finally block below. If this setup fails, reader stays
                // null, the read throws into the outer catch, and the list comes back empty.
                mProcess =   Runtime.getRuntime().exec("ps");
                os =   new   DataOutputStream(mProcess.getOutputStream());
                reader =   new   BufferedReader(new   InputStreamReader(mProcess.getInputStream()));
                os.flush();
            }catch (Exception e) {
            } finally {
                try {
                    if (os != null)
                        os.close();
                    while (true) {
                        String line = reader.readLine();
                        if (line == null)
                            break;
                        try {
                            // Since && binds before ||, a false userAppsOnly lets every line
                            // through. A header line whose second column is not a number then
                            // throws, and the inner catch skips it.
                            if ((!userAppsOnly)
                                    || (line.toLowerCase().startsWith("u0"))
                                    && (!line.endsWith("ps"))) {
                                // Runs of whitespace collapse to one space so split gives columns.
                                // A line such as "u0_a12 1234 ... com.example" yields pid 1234
                                // from column 1 and the name from the last column.
                                line = line.replaceAll("\\s+", " ");
                                ItemInfo ai = new ItemInfo();
                                String[] temp = line.split(" ");
                                ai.name = temp[(temp.length - 1)];
                                ai.type = Integer.valueOf(temp[1]).intValue();
                                ai.size = getProcessPssBytes(context, ai.type);
                                tempList.add(ai);
                            }
                        } catch (Exception e) {
                        }
                    }
                    // Waited for only after the output is read, so ps never blocks on a full pipe.
                    mProcess.waitFor();
                } catch (Exception e) {
                } finally {
                    try {
                        if (reader != null)
                            reader.close();
                    } catch (IOException e) {
                    }
                    // destroy runs on every path, ending ps if it is still running.
                    if (mProcess != null)
                        mProcess.destroy();
                }
            }
        }

        return tempList;
    }
    /**
     * True for null or zero length, but false for a string of only spaces.
     */
    public static boolean isEmpty(String s) {
        return (s == null) ||
                s.isEmpty();
    }
    /**
     * An unknown package or any lookup error gives false.
     */
    public static boolean isSystemApp(Context context, String packageName) {
        try {
            // Masks the package's flags with FLAG_SYSTEM, and any nonzero result means the bit is
            // set.
            return (context.getPackageManager().getPackageInfo(
                    packageName, 0).applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0;
        } catch (Exception e) {
            return false;
        }
    }
}
