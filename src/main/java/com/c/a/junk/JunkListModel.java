/*
 * Keeps the junk rows under one JunkSummary header and adds each accepted size to the summary's
 * totalSize. Each add variant first looks for an existing row that the new entry duplicates or
 * extends. Plain rows are matched by path, app name or package name depending on junk type;
 * package groups are matched through JunkBean.match and then by child path or subtitle. A
 * duplicate adds nothing. An extension adds its size to the row or bean and to the total together.
 * Anything unmatched is appended through ToggleList. remove subtracts the size again. The header
 * content must be set before any add, because every path writes totalSize.
 */
package com.c.a.junk;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class JunkListModel extends ToggleList<JunkSummary, JunkBean> {

    /**
     * Builds a package group's child row from an incoming bean. The checked state comes from
     * fromCache, and the label falls back to the app name when the bean label is empty.
     */
    private JunkBean.JunkChild toChildItem(JunkBean bean) {
        JunkBean.JunkChild child = new JunkBean.JunkChild();
        child.icon = bean.appIcon;
        child.pinned = true;
        child.size = bean.size;
        child.checked = bean.fromCache;
        child.hasSubItems = bean.hasSubItems;
        // Only children with sub-items get a subtitle and a sub-path list here; the merge logic
        // below fills that list.
        if (child.hasSubItems) {
            child.initList();
            child.subtitle = bean.subtitle;
        }
        child.label = TextUtils.isEmpty(bean.label) ? bean.appName : bean.label;
        child.path = bean.path;
        return child;

    }

    // items of type 1 are kept at the head of the list
    private boolean isFirstItemPinned() {
        return items.size() > 0 && items.get(0).getContent().itemType == 1;
    }

    @Override
    public void add(CheckableItem<JunkBean> obj) {
        // The scan stops at the first match; only unmatched entries have their size counted and
        // are appended.
        boolean match = false;

        for (CheckableItem<JunkBean> checkableItem : items) {
            // junk type 1: one entry per path
            if (obj.getContent().junkType == 1) {
                // Null or empty paths never compare equal, so a type-1 entry without a path is
                // always appended.
                if (!TextUtils.isEmpty(checkableItem.getContent().path) && !TextUtils.isEmpty(obj.getContent().path)) {
                    if (checkableItem.getContent().path.equals(obj.getContent().path)) {
                        match = true;
                    }
                }
            } else if (obj.getContent().junkType == 5) {
                // junk type 5: entries with the same app name collect their paths
                if (!TextUtils.isEmpty(obj.getContent().path) && obj.getContent().appName != null && checkableItem.getContent().appName != null) {
                    if (checkableItem.getContent().appName.equals(obj.getContent().appName)) {
                        // The cast assumes any row whose app name matches here is a JunkPathItem;
                        // any other row type throws ClassCastException.
                        JunkPathItem item = (JunkPathItem) checkableItem;
                        List<String> list = item.getPathList();

                        // Example: a row holds path A with size 10. Adding B with size 5 makes the
                        // row size 15, raises the total by 5 and makes the list [A, B]. Adding A
                        // again changes nothing but still counts as a match.
                        if (!list.contains(obj.getContent().path)) {
                            item.getContent().size += obj.getContent().size;
                            this.getContent().totalSize += obj.getContent().size;
                            list.add(obj.getContent().path);
                        }
                        match = true;
                    }
                }
            } else {
                // Other junk types: with no package name, entries are matched by app name;
                // otherwise they are matched by package name.
                if (obj.getContent().packageName == null) {
                    if (obj.getContent().appName != null && obj.getContent().appName.equals(checkableItem.getContent().appName)) {
                        JunkBean bean = checkableItem.getContent();
                        // item type 4 merges the path sets of entries with the same app name
                        if (bean.itemType == 4 && obj.getContent().mergedPaths != null
                                && !bean.mergedPaths.containsAll(obj.getContent().mergedPaths)) {
                            // The whole incoming set and its full size are added whenever at least
                            // one path is new, even if part of the set was already present. The
                            // existing row's mergedPaths must be non-null.
                            bean.mergedPaths.addAll(obj.getContent().mergedPaths);
                            getContent().totalSize += obj.getContent().size;
                            bean.size += obj.getContent().size;
                        }
                        match = true;
                    }
                } else if (obj.getContent().packageName.equals(checkableItem.getContent().packageName)) {
                    // A row with the same package name absorbs the entry silently, and its size is
                    // not counted.
                    match = true;
                }
            }

            if (match) break;
        }

        if (!match) {
            getContent().totalSize += obj.getContent().size;
            super.add(obj);
        }
    }

    @Override
    public void add(CheckableItem<JunkBean> obj, int position) {
        // Inserts without any duplicate check and always counts the size; position must lie within
        // both lists, or ArrayList throws.
        getContent().totalSize += obj.getContent().size;
        super.add(obj, position);
    }

    /**
     * Merges a package group into an existing group for the same package when there is one. In
     * that case only the child derived from the group's bean is used. Otherwise the passed group
     * itself is appended.
     */
    public void add(JunkPackageGroup obj) {

        JunkBean bean = obj.getContent();

        if (bean.itemType == 1) {
            // A type-1 group goes to the head only when the head is not already type 1; otherwise
            // both the group and its size are ignored.
            if (!isFirstItemPinned()) {
                getContent().totalSize += bean.size;
                super.add(obj, 0);
            }
            return;
        } else {
            JunkBean.JunkChild child = toChildItem(bean);
            // Only JunkPackageGroup rows are candidates; other row types in items are skipped.
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) instanceof JunkPackageGroup) {
                    JunkPackageGroup old = (JunkPackageGroup) items.get(i);
                    JunkBean existingBean = old.getContent();
                    if (existingBean.match(bean)) {

                        // If no existing child absorbs or rejects the new child, the loop ends and
                        // the child is added as a new row of the matched group.
                        for (JunkBean.JunkChild entry : old.getExpandableContent()) {

                            if (child.hasSubItems) {
                                if (!TextUtils.isEmpty(entry.path) &&
                                        !TextUtils.isEmpty(child.path)) {
                                    if (!TextUtils.isEmpty(child.subtitle) && !TextUtils.isEmpty(entry.subtitle)) {
                                        if (child.subtitle.equals(entry.subtitle)) {
                                            if (entry.subPaths != null) {
                                                // The path joins the first entry with the same
                                                // subtitle that lacks it; the size goes to the
                                                // total, that entry and the group bean. A path
                                                // already listed there adds nothing.
                                                if (!entry.subPaths.contains(child.path)) {
                                                    entry.subPaths.add(child.path);
                                                    getContent().totalSize += bean.size;
                                                    entry.size += bean.size;
                                                    existingBean.size += bean.size;
                                                }
                                                return;
                                            }
                                        }
                                    }
                                }
                            } else {
                                // A flat child whose path some entry already holds adds
                                // nothing; otherwise it joins after the loop.
                                if (!TextUtils.isEmpty(entry.path) && entry.path.equals(child.path)) {
                                    return;
                                }

                            }
                        }

                        if (child.hasSubItems) {
                            // Reached only when no entry with the same subtitle took the path; the
                            // new child starts its own sub-path list holding its path.
                            child.initList();
                            getContent().totalSize += bean.size;
                            existingBean.size += bean.size;
                            child.subPaths.add(child.path);
                            old.add(child);
                        } else if (child.path != null) {
                            getContent().totalSize += bean.size;
                            existingBean.size += bean.size;
                            old.add(child);
                        }

                        return;
                    }
                }
            }

            // No group matched: the child is added to the passed group, which is appended with the
            // bean's size counted once.
            if (child.hasSubItems) {
                child.initList();
                child.subPaths.add(child.path);
            }
            obj.add(child);
            getContent().totalSize += bean.size;
            super.add(obj);
        }
    }

    public List<CheckableItem<JunkBean>> getSelectedItem() {
        // Builds a new list of the checked top-level rows in order; the checked state of nested
        // children is not consulted.
        List<CheckableItem<JunkBean>> list = new ArrayList<CheckableItem<JunkBean>>();
        for (CheckableItem<JunkBean> obj : items) {
            if (obj.isCheckStatus()) {
                list.add(obj);
            }
        }
        return list;
    }

    @Override
    public boolean remove(CheckableItem<JunkBean> obj) {
        boolean ret = super.remove(obj);
        // The size is subtracted only when the row was present, so removing an absent row leaves
        // the total unchanged.
        if (ret) getContent().totalSize -= obj.getContent().size;
        return ret;
    }
}
