package com.lorvono.core.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class StorageUtils {

    /**
     * Absolute roots of the storage volumes to scan, without a trailing separator: the primary
     * external storage first, then each further volume that has app-specific files.
     */
    public static List<String> getSearchPathList(Context context) {
        Set<String> roots = new LinkedHashSet<String>();
        // Added first, so the primary storage stays first; LinkedHashSet drops the same root when
        // a later volume repeats it.
        roots.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        File[] dirs = context.getExternalFilesDirs(null);
        if (dirs != null) {
            for (File dir : dirs) {
                // An entry is null when its volume is not available.
                if (dir == null) {
                    continue;
                }
                String path = dir.getAbsolutePath();
                int index = path.indexOf("/Android/data/");
                // index > 0 keeps the root non-empty, e.g.
                // "/storage/sdcard1/Android/data/pkg/files" gives "/storage/sdcard1".
                if (index > 0) {
                    roots.add(path.substring(0, index));
                }
            }
        }
        return new ArrayList<String>(roots);
    }
}
