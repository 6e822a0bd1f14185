/*
 * Plain record of a typed, named item with a size; it starts out selected.
 */
package com.c.a.junk;

public class ItemInfo {
    public int type;
    public String name;

    public long size;


    public boolean selected = true;
}
