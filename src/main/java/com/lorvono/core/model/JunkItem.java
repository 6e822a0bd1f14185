/*
 * Adds no state or behaviour of its own: the one constructor passes each argument, in the same
 * order, straight to the JunkBean constructor.
 */
package com.lorvono.core.model;

import android.graphics.Bitmap;

import com.c.a.junk.JunkBean;

/**
 * A JunkBean built by the residual scan.
 */
public class JunkItem extends JunkBean {

    public JunkItem(int junkType, Bitmap appIcon, long totalSize, String packageName, int source,
                    boolean fromCache, String label, String appName, String path, Bitmap fileIcon) {
        super(junkType, appIcon, totalSize, packageName, source, fromCache, label, appName, path, fileIcon);
    }
}
