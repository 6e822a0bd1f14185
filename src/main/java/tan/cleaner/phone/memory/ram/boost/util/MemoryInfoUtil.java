/*
 * Asks the ActivityManager for a fresh memory snapshot on each call and returns either its total
 * or its available RAM in bytes.
 */
package tan.cleaner.phone.memory.ram.boost.util;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Total and available RAM in bytes, as the ActivityManager reports them.
 */
public class MemoryInfoUtil {

    private static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    public static long getTotalMemory(Context context) {
        return getMemoryInfo(context).totalMem;
    }

    /**
     * Runs its own query, separate from getTotalMemory, so the two values come from different
     * snapshots.
     */
    public static long getAvailMemory(Context context) {
        return getMemoryInfo(context).availMem;
    }
}
