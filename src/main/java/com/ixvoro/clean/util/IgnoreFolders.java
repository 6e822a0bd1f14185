package com.ixvoro.clean.util;

import java.util.Arrays;
import java.util.List;

public class IgnoreFolders {

    // empty folders that the system or common apps create and expect to find
    private static final List<String> IGNORE_FOLDERS = Arrays.asList(
            "/DCIM", "/Pictures", "/Music", "/Movies", "/Download", "/Documents", "/Alarms",
            "/Notifications", "/Ringtones", "/Podcasts", "/.android_secure", "/LOST.DIR");

    /**
     * Path parts, compared case-insensitively, that keep an empty folder from being reported.
     */
    public static Iterable<String> getIgnoreFolderList() {
        // Returns a fixed-size list, and callers only iterate over it.
        return IGNORE_FOLDERS;
    }
}
