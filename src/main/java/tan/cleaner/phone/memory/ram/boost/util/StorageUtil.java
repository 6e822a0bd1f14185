package tan.cleaner.phone.memory.ram.boost.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

/**
 * Size of the internal storage (the data partition) and how much of it is used.
 */
public class StorageUtil {

    private static StatFs getStatFs() {
        return new StatFs(Environment.getDataDirectory().getPath());
    }

    public static long getTotalSize() {
        return getStatFs().getTotalBytes();
    }

    public static long getUsedSize() {
        StatFs statFs = getStatFs();
        // Available bytes leave out blocks reserved for the system, so those blocks count here as
        // used.
        return statFs.getTotalBytes() - statFs.getAvailableBytes();
    }

    /**
     * Used storage as a whole percentage of the total; 0 when the size is unknown.
     */
    public static int getTotalAndUsedProportion(Context context) {
        long total = getTotalSize();
        if (total <= 0) {
            return 0;
        }
        // Takes two StatFs reads. For example, 24 GB used of 64 GB gives 37.5, which rounds to 38.
        return (int) Math.round(getUsedSize() * 100.0d / total);
    }

    /**
     * A size in whole units: 1536 MB gives "2GB", 300 KB gives "300KB".
     */
    public static String getAppSizeByFormatInt(long size) {
        // Rounds instead of flooring: 1.4 GB gives "1GB", 1023 KB stays "1023KB", and 600 bytes
        // gives "1KB".
        if (size >= 1073741824L) {
            return Math.round(size / 1073741824.0d) + "GB";
        } else if (size >= 1048576L) {
            return Math.round(size / 1048576.0d) + "MB";
        }
        return Math.round(size / 1024.0d) + "KB";
    }
}
