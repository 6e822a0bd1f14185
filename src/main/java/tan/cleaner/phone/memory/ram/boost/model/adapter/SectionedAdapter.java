/*
 * Subclasses describe their sections through getSectionCount and getCountForSection. This class
 * maps each flat ListView position to a section and an in-section index, and dispatches getView
 * and getItem on that pair. The mapping is recomputed by walking the sections on every call, so it
 * always matches the current counts without any cached state.
 */
package tan.cleaner.phone.memory.ram.boost.model.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import tan.cleaner.phone.memory.ram.boost.view.SubPinnedHeaderListView;

/**
 * A list of sections, each a header row followed by its item rows. Positions are flat list
 * positions; the in-section position of a header row is -1.
 */
public abstract class SectionedAdapter extends BaseAdapter implements SubPinnedHeaderListView.PinnedHeaderAdapter {

    /**
     * The two view types keep ListView from recycling a header view as an item row or the other
     * way round.
     */
    private static final int HEADER_VIEW_TYPE = 0;
    private static final int ITEM_VIEW_TYPE = 1;

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract Object getItem(int section, int position);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        // Each section adds one header row plus its items; sections of 2 and 0 items give 3 + 1 =
        // 4 rows.
        int count = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            count += 1 + getCountForSection(section);
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        int section = getSectionForPosition(position);
        return getItem(section, getPositionInSectionForPosition(position));
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so an id changes whenever rows above it are added or
        // removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeader(position) ? HEADER_VIEW_TYPE : ITEM_VIEW_TYPE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int section = getSectionForPosition(position);
        int item = getPositionInSectionForPosition(position);
        // An in-section index of -1 marks the header row of the section.
        if (item == -1) {
            return getSectionHeaderView(section, convertView, parent);
        }
        return getItemView(section, item, convertView, parent);
    }

    @Override
    public boolean isSectionHeader(int position) {
        return getPositionInSectionForPosition(position) == -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // With section sizes 2 and 3, position 4: section 0 takes 3 rows, leaving 1, which falls
        // inside section 1's 4 rows, so the result is 1.
        for (int section = 0; section < getSectionCount(); section++) {
            int rows = 1 + getCountForSection(section);
            if (position < rows) {
                return section;
            }
            position -= rows;
        }
        // A position past the end maps to the last section, or to -1 when there are no sections.
        return getSectionCount() - 1;
    }

    public int getPositionInSectionForPosition(int position) {
        for (int section = 0; section < getSectionCount(); section++) {
            int rows = 1 + getCountForSection(section);
            if (position < rows) {
                // Subtracting 1 skips the header; in the example above the remaining 1 gives index
                // 0, the first item of section 1, and position 3 gives -1, its header.
                return position - 1;
            }
            position -= rows;
        }
        // Positions past the end also return -1, so isSectionHeader reports them as headers.
        return -1;
    }

    /**
     * Rows here have no sub items, so this is always -1.
     */
    public int getSubitemPositionInSectionAndItemForPosition(int position) {
        return -1;
    }

    @Override
    public int getSectionHeaderViewType(int section) {
        // A pinned header uses the same view type as the header rows in the list.
        return HEADER_VIEW_TYPE;
    }

    @Override
    public int getClickSubViewResId() {
        // -1 and a null listener below mean no sub-view inside a row handles clicks.
        return -1;
    }

    @Override
    public SubPinnedHeaderListView.SubViewClickListener getOnSubViewClickListener() {
        return null;
    }
}
