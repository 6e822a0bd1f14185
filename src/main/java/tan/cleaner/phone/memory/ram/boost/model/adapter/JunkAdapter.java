/*
 * The adapter reads its rows from the JunkListModel list it is given and keeps no copy, so changes
 * made through cleanSelectedJunk or check reach the caller's groups. SectionedAdapter turns the
 * flat list positions into a section and an in-section index, and calls getSectionHeaderView or
 * getItemView. Clicks on a check mark only notify OnCheckChangedListener; the listener is expected
 * to call check or uncheck and then refresh the list. Header sizes are summed from all of a
 * group's items, while the rows come from its display items.
 */
package tan.cleaner.phone.memory.ram.boost.model.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.c.a.junk.CheckableItem;
import com.c.a.junk.JunkBean;
import com.c.a.junk.JunkListModel;
import com.c.a.junk.JunkSummary;

import java.util.ArrayList;
import java.util.List;

import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.model.bean.CheckState;
import tan.cleaner.phone.memory.ram.boost.util.AppUtils2;
import tan.cleaner.phone.memory.ram.boost.view.SubPinnedHeaderListView;

/**
 * The scan result: one section per junk group, with the group's displayed items as rows. The check
 * marks report to OnCheckChangedListener; the header's child position is -1.
 */
public class JunkAdapter extends SectionedAdapter {

    public interface OnCheckChangedListener {
        /**
         * checkState is the state the item would change to, the opposite of its current one.
         */
        void onCheckChanged(View v, JunkAdapter adapter, int groupPosition, int childPosition, boolean checkState);

        /**
         * Called for a header's check mark, with childPosition always -1.
         */
        void onCheckTitleChanged(View v, JunkAdapter adapter, int groupPosition, int childPosition);
    }

    private final Context context;
    private final List<JunkListModel> groups;
    private OnCheckChangedListener onCheckChangedListener;
    /**
     * Kept through setListView; none of the code in this class reads it.
     */
    private SubPinnedHeaderListView listView;

    public JunkAdapter(Context context, List<JunkListModel> groups) {
        this.context = context;
        this.groups = groups;
    }

    public void setOnCheckChangedListener(OnCheckChangedListener listener) {
        this.onCheckChangedListener = listener;
    }

    public void setListView(SubPinnedHeaderListView listView) {
        this.listView = listView;
    }

    @Override
    public int getSectionCount() {
        return groups.size();
    }

    @Override
    public int getCountForSection(int section) {
        // Rows come from getDisplayItems, which may hold fewer entries than the group's items.
        return groups.get(section).getDisplayItems().size();
    }

    @Override
    public Object getItem(int section, int position) {
        // Position -1 is the header row and returns the group model itself rather than an item.
        return position == -1 ? groups.get(section) : groups.get(section).getDisplayItems().get(position);
    }

    @Override
    public View getSectionHeaderView(final int section, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.junk_group_item, parent, false);
        }
        JunkListModel group = groups.get(section);
        JunkSummary summary = group.getContent();
        long size = groupSize(group);
        ((TextView) convertView.findViewById(R.id.junk_group_title)).setText(context.getString(summary.count));
        ((TextView) convertView.findViewById(R.id.junk_group_size)).setText(AppUtils2.valueToDiskSize(size));
        ImageView check = convertView.findViewById(R.id.junk_group_check);
        // The header icon follows the stored checkType, which setChecked keeps up to date.
        check.setImageResource(checkDrawable(group.checkType));
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCheckChangedListener != null) {
                    // The adapter does not change any state itself; it reports the header click
                    // with position -1.
                    onCheckChangedListener.onCheckTitleChanged(v, JunkAdapter.this, section, -1);
                }
            }
        });
        return convertView;
    }

    @Override
    public View getItemView(final int section, final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.junk_child_item, parent, false);
        }
        final CheckableItem<JunkBean> item = groups.get(section).getDisplayItems().get(position);
        JunkBean bean = item.getContent();
        ((TextView) convertView.findViewById(R.id.junk_child_name)).setText(bean.appName);
        ((TextView) convertView.findViewById(R.id.junk_child_label)).setText(TextUtils.equals(bean.label, bean.appName) ? "" : bean.label);
        ((TextView) convertView.findViewById(R.id.junk_child_size)).setText(AppUtils2.valueToDiskSize(bean.size));
        ImageView check = convertView.findViewById(R.id.junk_child_check);
        // An item has only two states, so it maps to either the all or the none icon.
        check.setImageResource(checkDrawable(item.isCheckStatus() ? CheckState.STATE_ALL : CheckState.STATE_NONE));
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCheckChangedListener != null) {
                    // Passes the toggled state; the listener has to apply it, since the item is
                    // not changed here.
                    onCheckChangedListener.onCheckChanged(v, JunkAdapter.this, section, position, !item.isCheckStatus());
                }
            }
        });
        return convertView;
    }

    private int checkDrawable(int checkType) {
        if (checkType == CheckState.STATE_ALL) {
            return R.drawable.all_select;
        }
        // STATE_ALL and STATE_NOT_ALL get their own icons; every other value shows the none icon.
        return checkType == CheckState.STATE_NOT_ALL ? R.drawable.not_all_select : R.drawable.none_select;
    }

    private long groupSize(JunkListModel group) {
        long size = 0;
        // Sums every item in group.items, not only the displayed ones; for example, sizes 1024 and
        // 2048 give 3072 before formatting.
        for (CheckableItem<JunkBean> item : group.items) {
            size += item.getContent().size;
        }
        return size;
    }

    /**
     * The checked items of every group, in a new list the caller may change.
     */
    public List<CheckableItem<JunkBean>> getSelectedModel() {
        List<CheckableItem<JunkBean>> selected = new ArrayList<CheckableItem<JunkBean>>();
        for (JunkListModel group : groups) {
            selected.addAll(group.getSelectedItem());
        }
        return selected;
    }

    /**
     * Takes a cleaned item out of its group.
     */
    public void cleanSelectedJunk(CheckableItem<JunkBean> item) {
        for (JunkListModel group : groups) {
            // Stops at the first group whose remove succeeds, so an item is removed from one group
            // at most.
            if (group.remove(item)) {
                return;
            }
        }
    }

    /**
     * A child position of -1 checks the whole group; the group's check type then follows its items.
     */
    public void check(int groupPosition, int childPosition) {
        setChecked(groupPosition, childPosition, true);
    }

    public void uncheck(int groupPosition, int childPosition) {
        setChecked(groupPosition, childPosition, false);
    }

    private void setChecked(int groupPosition, int childPosition, boolean checked) {
        JunkListModel group = groups.get(groupPosition);
        // With a child position, the items are left as they are and only the group's check type is
        // recomputed. The item itself must already hold its new state.
        if (childPosition == -1) {
            for (CheckableItem<JunkBean> item : group.items) {
                item.setCheckStatus(checked);
            }
        }
        int count = 0;
        for (CheckableItem<JunkBean> item : group.items) {
            if (item.isCheckStatus()) {
                count++;
            }
        }
        // With three items: none checked gives STATE_NONE, one checked gives STATE_NOT_ALL, and
        // all three give STATE_ALL. An empty group matches count == 0 first, so it is STATE_NONE.
        if (count == 0) {
            group.setCheckType(CheckState.STATE_NONE);
        } else if (count == group.items.size()) {
            group.setCheckType(CheckState.STATE_ALL);
        } else {
            group.setCheckType(CheckState.STATE_NOT_ALL);
        }
    }
}
