package com.ixvoro.clean.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class AppVersions {

    /**
     * Label of an installed package, or "" when it is not installed.
     */
    public static String getNameByPackage(Context context, String packageName) {
        return getNameByPackage(context, packageName, false);
    }

    /**
     * Like getNameByPackage, but with orPackageName set a missing package gives its own name.
     */
    public static String getNameByPackage(Context context, String packageName, boolean orPackageName) {
        try {
            PackageManager pm = context.getPackageManager();
            // An uninstalled package throws NameNotFoundException; this and any other exception
            // give the fallback.
            return pm.getApplicationInfo(packageName, 0).loadLabel(pm).toString();
        } catch (Exception e) {
            // A null packageName gives "" even when orPackageName is set.
            return orPackageName && packageName != null ? packageName : "";
        }
    }

    /**
     * The part of fullPath below the first root it starts with, e.g. "/Download/a" for root
     * "/sdcard" and "/sdcard/Download/a". A path under no root is returned unchanged.
     */
    public static String getAppRootDirFromFullPath(List<String> roots, String fullPath) {
        if (roots != null && fullPath != null) {
            for (String root : roots) {
                // Adding "/" keeps root "/sdcard" from matching "/sdcard1/x". A path equal to a
                // root is returned unchanged, and the first matching root wins.
                if (fullPath.startsWith(root + "/")) {
                    return fullPath.substring(root.length());
                }
            }
        }
        return fullPath;
    }

    /**
     * Label of the app inside an APK file, or "" when the archive cannot be read.
     */
    public static String getApkName(Context context, String apkPath) {
        try {
            PackageManager pm = context.getPackageManager();
            // Null for an unparsable archive; the NullPointerException that follows is caught and
            // gives "".
            PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
            ApplicationInfo appInfo = info.applicationInfo;
            // loadLabel reads the label from these paths, so they must point at the archive.
            appInfo.sourceDir = apkPath;
            appInfo.publicSourceDir = apkPath;
            return appInfo.loadLabel(pm).toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Version name of an installed package, or "" when it is not installed.
     */
    public static String getAppVersion(Context context, String packageName) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
            // versionName may be null in the manifest data; this gives "" for it.
            return versionName == null ? "" : versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
