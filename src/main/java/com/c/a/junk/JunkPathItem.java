/*
 * List row for a JunkBean that also keeps the paths merged into it; JunkListModel appends
 * junk-type-5 paths through the live list that getPathList returns.
 */
package com.c.a.junk;

import java.util.ArrayList;
import java.util.List;

public class JunkPathItem extends CheckableItem<JunkBean> {

    List<String> pathList = null;

    public JunkPathItem() {

        pathList = new ArrayList<String>();
    }

    public List<String> getPathList() {
        return pathList;
    }
}
