/*
 * Reports progress paths and item completion for one junk id.
 */
package com.lorvono.junk;

public interface JunkCleanListener {

    void onJunkCleanItemEnd(int junkId);

    void onJunkDeletePath(int junkId, String path);
}
