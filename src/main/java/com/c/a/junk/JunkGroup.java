/*
 * Checkable group whose children go into allItems. Each new child is copied into visibleItems only
 * while showing is true.
 */
package com.c.a.junk;

import java.util.ArrayList;
import java.util.List;

public class JunkGroup<T, E> extends CheckableItem<T> {
    boolean showing = false;
    List<E> allItems = new ArrayList<E>();
    List<E> visibleItems = new ArrayList<E>();

    public void add(E e) {
        allItems.add(e);
        if (showing) {
            visibleItems.add(e);
        }
    }

    public List<E> getExpandableContent() {
        // Returns the live full list rather than the visible subset, so changes made by the caller
        // affect the group.
        return allItems;
    }
}
