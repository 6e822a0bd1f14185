package com.android.apps.cleanrules;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Measures folders. stopsize aborts the walks running at that moment; later walks are not
 * affected.
 */
public class Rulesio {

    private static final Rulesio instance = new Rulesio();

    private final AtomicInteger generation = new AtomicInteger();

    public static Rulesio getInstance() {
        return instance;
    }

    /**
     * Total length of the files at or below dir; throws once stopsize is called during the walk.
     */
    public long sizeofpath(String dir) {
        // Captures the generation at the start; stopsize bumps it, so only walks already running
        // see a mismatch.
        return sizeOf(new File(dir), generation.get());
    }

    public void stopsize() {
        generation.incrementAndGet();
    }

    private long sizeOf(File file, int started) {
        // Checked once per file and folder, so a stopped walk throws at the next entry it visits.
        if (generation.get() != started) {
            throw new IllegalStateException("size walk stopped");
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        // listFiles gives null for an unreadable folder, which then counts as 0 bytes.
        if (files != null) {
            for (File child : files) {
                size += sizeOf(child, started);
            }
        }
        return size;
    }
}
