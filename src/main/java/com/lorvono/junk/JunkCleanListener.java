package com.lorvono.junk;

/**
 * JunkDeleter invokes both methods on the UI thread.
 */
public interface JunkCleanListener {

    void onJunkCleanItemEnd(int id);

    void onJunkDeletePath(int id, String path);
}
