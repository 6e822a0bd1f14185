/*
 * Keeps a full list of checkable rows and a second list of the rows currently shown. While opened,
 * each add and remove is applied to both lists. close empties the shown list, and open copies all
 * rows back into it.
 */
package com.c.a.junk;

import java.util.ArrayList;
import java.util.List;

public class ToggleList<T, E> extends CheckableItem<T> {

    public boolean opened = true;
    public List<CheckableItem<E>> items = new ArrayList<>();
    protected List<CheckableItem<E>> displayItems = new ArrayList<>();

    private void setOpened(boolean opened) {
        this.opened = opened;
    }

    public void add(CheckableItem<E> obj) {
        items.add(obj);
        if (opened) {
            displayItems.add(obj);
        }
    }

    public void add(CheckableItem<E> obj, int position) {
        // The same position indexes both lists, which only works while the shown list mirrors the
        // full one.
        items.add(position, obj);
        if (opened) {
            displayItems.add(position, obj);
        }
    }

    public void close() {
        setOpened(false);
        displayItems.clear();
    }


    public List<CheckableItem<E>> getDisplayItems() {
        return displayItems;
    }

    public List<CheckableItem<E>> getItems() {
        return items;
    }

    public void open() {
        setOpened(true);
        // Appends to whatever is already shown, so the two lists match only when the shown list
        // was empty, as it is after close.
        displayItems.addAll(items);
    }

    public boolean remove(CheckableItem<E> obj) {
        if (opened) {
            displayItems.remove(obj);
        }
        // The result reflects the full list; a row removed while closed still stays hidden after
        // reopening, because open copies from items.
        return items.remove(obj);
    }
}
