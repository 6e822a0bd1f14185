package tan.cleaner.phone.memory.ram.boost.util;

import android.annotation.TargetApi;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Reads app storage sizes: from O through StorageStatsManager per storage volume, before O through
 * the hidden PackageManager.getPackageSizeInfo with a callback.
 */
public class AppSizeHelper {
    /**
     * Lazily created and not synchronized. Every caller shares the one callback.
     */
    private static AppSizeHelper instance;
    private SizeCallback callback;

    public static AppSizeHelper getInstance() {
        if (instance == null) {
            instance = new AppSizeHelper();
        }
        return instance;
    }

    /**
     * The callback is taken by the next queryPackageSize call, so each query reports to the one set before it.
     */
    public AppSizeHelper setSizeCallback(SizeCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Before O only. The sizes arrive later on a binder thread; a failure reports nothing.
     */
    public void queryPackageSize(Context context, String packageName) {
        // Captured now, so a later setSizeCallback doesn't redirect this query's result.
        final SizeCallback cb = callback;
        try {
            // This is a hidden method reached by reflection. A missing method or refused access
            // lands in the catch and reports nothing.
            Method method = PackageManager.class.getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            method.invoke(context.getPackageManager(), packageName, new IPackageStatsObserver.Stub() {
                @Override
                public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
                    if (cb != null && stats != null) {
                        cb.backData(stats.cacheSize, stats.dataSize, stats.codeSize, stats.packageName);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The internal volume first, then every other volume whose id is a UUID (adopted storage).
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static ArrayList<UUID> getUuidList(Context context) {
        ArrayList<UUID> uuids = new ArrayList<>();
        // Added up front, because the primary volume reports no id.
        uuids.add(StorageManager.UUID_DEFAULT);
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        for (StorageVolume volume : storageManager.getStorageVolumes()) {
            try {
                UUID uuid = UUID.fromString(volume.getUuid());
                // Keeps each volume id only once.
                if (!uuids.contains(uuid)) {
                    uuids.add(uuid);
                }
            } catch (Exception e) {
                // The primary volume has no id and portable volumes have short ids; neither holds apps.
            }
        }
        return uuids;
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static StorageStats getAppSizeO(StorageStatsManager storageStatsManager, UUID uuid, int uid) throws IOException {
        // For another app's uid, this needs usage-stats access.
        return storageStatsManager.queryStatsForUid(uuid, uid);
    }

    public interface SizeCallback {
        void backData(long cache, long dataSize, long codeSize, String packageName);
    }
}
