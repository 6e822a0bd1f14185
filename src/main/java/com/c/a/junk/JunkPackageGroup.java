/*
 * Group of JunkChild rows under one JunkBean; add only forwards to JunkGroup.
 */
package com.c.a.junk;

public class JunkPackageGroup extends JunkGroup<JunkBean, JunkBean.JunkChild> {

    @Override
    public void add(JunkBean.JunkChild obj) {
        super.add(obj);
    }
}
