package com.ixvoro.clean.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.regex.Pattern;

public class PathPatterns {

    // packages whose whole cache folder holds data the app still needs
    private static final Collection<String> UNDELETE_SYSTEM_CACHE = Arrays.asList(
            "com.google.android.apps.maps", "com.android.providers.downloads", "com.android.vending");

    // packages whose whole files folder holds only downloaded cache
    private static final String[] COMMON_CACHE_PATTERNS = {"com.outfit7(.*)", "com.kiloo(.*)"};

    // folders, relative to a storage root, where APK files are kept on purpose
    private static final Collection<String> APK_WHITE_LIST = Arrays.asList(
            "/backups/apps", "/AppBackup", "/ApkBackup");

    /**
     * True when the whole of s matches regex; a bad regex gives false.
     */
    public static boolean isCommonPattern(String regex, String s) {
        if (regex == null || s == null) {
            return false;
        }
        try {
            // Compiles the pattern on every call. The whole string must match, so "x.com.kiloo"
            // fails "com.kiloo(.*)".
            return Pattern.compile(regex).matcher(s).matches();
        } catch (Exception e) {
            // A PatternSyntaxException gives false.
            return false;
        }
    }

    /**
     * True when dir is the folder path itself or lies inside it, e.g. ("tencent",
     * "tencent/MicroMsg").
     */
    public static boolean isChildDir(String path, String dir) {
        if (path == null || dir == null) {
            return false;
        }
        // Adding "/" keeps ("tencent", "tencentx") false. A path already ending in "/" is used as
        // it is.
        return dir.equals(path) || dir.startsWith(path.endsWith("/") ? path : path + "/");
    }

    public static Collection<String> getUndeleteSystemCache() {
        return UNDELETE_SYSTEM_CACHE;
    }

    public static boolean isCommonCachePattern(String packageName) {
        for (String pattern : COMMON_CACHE_PATTERNS) {
            if (isCommonPattern(pattern, packageName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isMobiCommonCachePattern(String packageName) {
        return isCommonPattern("com.mobisystems(.*)", packageName);
    }

    public static Collection<String> getWhiteListforApk() {
        return APK_WHITE_LIST;
    }

    /**
     * True when dir, an absolute folder, ends with one of the white-listed folders.
     */
    public static boolean isDefaultWhilteListforApk(String dir) {
        if (dir == null) {
            return false;
        }
        for (String whiteDir : APK_WHITE_LIST) {
            // Case-insensitive, so "/sdcard/appbackup" matches "/AppBackup". A dir with a trailing
            // "/" does not match.
            if (dir.toLowerCase().endsWith(whiteDir.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when dir is white-listed, or lies below a white-listed folder when subFolders is set.
     */
    public static boolean isWhiteListforApk(Context context, String dir, ArrayList<String> validObb,
                                            boolean subFolders) {
        if (isDefaultWhilteListforApk(dir)) {
            return true;
        }
        if (subFolders && dir != null) {
            for (String whiteDir : APK_WHITE_LIST) {
                // With subFolders, any depth below counts, e.g. "/sdcard/AppBackup/old/x". Without
                // it, only the folder itself counts.
                if (dir.toLowerCase().contains(whiteDir.toLowerCase() + "/")) {
                    return true;
                }
            }
        }
        return false;
    }
}
