package com.ixvoro.clean.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.c.a.junk.FileEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds APK files through the media store, on a thread of its own.
 */
public class FileScanner {

    public interface ScanListener {
        /**
         * Called once per scan; files is null when the media store could not be read.
         */
        void onScanFinish(List<FileEntry> files);
    }

    /**
     * The Context from the first call is kept for the process; later calls' contexts are ignored.
     */
    private static FileScanner instance;

    private final Context context;

    private FileScanner(Context context) {
        this.context = context;
    }

    public static synchronized FileScanner getInstance(Context context) {
        if (instance == null) {
            instance = new FileScanner(context);
        }
        return instance;
    }

    /**
     * Lists the APK files of at least minSize bytes and hands them to the listener.
     */
    public void startScan(final long minSize, final ScanListener listener) {
        // Starts a new thread for each call, and onScanFinish runs on that thread, not the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onScanFinish(queryApkFiles(minSize));
            }
        }).start();
    }

    private List<FileEntry> queryApkFiles(long minSize) {
        Cursor cursor = null;
        try {
            Uri uri = MediaStore.Files.getContentUri("external");
            // SQLite LIKE ignores ASCII case, so ".APK" files match too. The size bound is in
            // bytes and inclusive.
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA},
                    MediaStore.Files.FileColumns.DATA + " LIKE ? AND " + MediaStore.Files.FileColumns.SIZE + " >= ?",
                    new String[]{"%.apk", String.valueOf(minSize)}, null);
            // The resolver may return null; this is reported as null, the same as a failed query.
            if (cursor == null) {
                return null;
            }
            List<FileEntry> files = new ArrayList<FileEntry>();
            while (cursor.moveToNext()) {
                FileEntry entry = new FileEntry();
                // Column indexes follow the projection order: 0 is _ID and 1 is DATA.
                entry.setId(cursor.getLong(0));
                entry.setPath(cursor.getString(1));
                files.add(entry);
            }
            return files;
        } catch (Exception e) {
            // Null means the media store could not be read; an empty list means there are no APKs.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
