/*
 * Adapts a list of apps into an expandable list with one group header holding a three-state
 * select-all check and one child row per AppBean. Tapping a row flips that bean's checked flag,
 * and tapping the header check sets every bean at once. Both paths refresh the shared CheckState
 * and report the checked count through CheckListener. coolling() switches to a locked mode:
 * unchecked beans are removed from the list, check icons are hidden, and all clicks are ignored.
 * The list is held by reference, so the caller sees these removals and flag changes.
 */
package tan.cleaner.phone.memory.ram.boost.model.adapter.cooler;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.util.AppUtils2;
import tan.cleaner.phone.memory.ram.boost.model.bean.AppBean;
import tan.cleaner.phone.memory.ram.boost.model.bean.CheckState;

public class CoolerAppAdapter extends BaseExpandableListAdapter {
    /**
     * Icon cache keyed by package name, created on the first child bind, so each package's icon is
     * looked up once.
     */
    private HashMap<String, Drawable> map;
    private Context context;
    private CheckState checkState;
    private CheckListener listener;
    private List<AppBean> list;
    /**
     * Once set by coolling() it is never cleared, so the adapter stays read-only for the rest of
     * its life.
     */
    private boolean iscoolling = false;

    public CoolerAppAdapter(Context context, List<AppBean> list) {
        this.context = context;
        this.list = list;
        checkState = new CheckState();
        // Derives the header state from the flags the beans already carry, so a list that arrives
        // pre-checked shows the right icon.
        updateCheckState();
    }

    /**
     * Counts checked beans and maps the count to a state; for example, 5 beans with 3 checked
     * gives STATE_NOT_ALL. A null or empty list leaves the state as it was, which is STATE_NONE
     * for a new CheckState.
     */
    private void updateCheckState() {
        if (list != null && list.size() > 0) {
            int n = 0;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).isChecked()) {
                    n++;
                }
            }
            if (n == list.size()) {
                checkState.setState(CheckState.STATE_ALL);
            } else if (n == 0) {
                checkState.setState(CheckState.STATE_NONE);
            } else {
                checkState.setState(CheckState.STATE_NOT_ALL);
            }
        }
    }

    /**
     * Collects unchecked indices in ascending order, then removes from the highest down so earlier
     * indices stay valid. For example, with unchecked beans at 1 and 3, it removes 3 and then 1.
     */
    public void coolling() {
        iscoolling = true;
        List<Integer> indexs = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (!list.get(i).isChecked()) {
                indexs.add(i);
            }
        }
        if (indexs.size() > 0) {
            for (int i = indexs.size() - 1; i >= 0; i--) {
                list.remove(list.get(indexs.get(i)));
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the package name of every bean still in the list, whether or not it is checked;
     * after coolling() only checked beans remain.
     */
    public HashSet<String> getCheckPkg() {
        HashSet<String> set = new HashSet<>();
        for (int i = 0; i < list.size(); i++) {
            set.add(list.get(i).getPackageName());
        }
        return set;
    }

    /**
     * Uses the cached state to skip the loop in the all and none cases; only STATE_NOT_ALL counts
     * flags one by one.
     */
    public int getCheckSize() {
        if (checkState.getState() == CheckState.STATE_ALL) {
            return list.size();
        }
        if (checkState.getState() == CheckState.STATE_NONE) {
            return 0;
        }
        int n = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isChecked()) {
                n++;
            }
        }
        return n;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // There is only one group, so groupPosition is ignored and the child index maps straight
        // into the list.
        return list.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Inflates a new row on every call rather than reusing convertView.
        View view = LayoutInflater.from(context).inflate(R.layout.item_cpu_cooler, null);
        ImageView iv_check = view.findViewById(R.id.iv_check);
        TextView tv_app_name = view.findViewById(R.id.tv_app_name);
        ImageView app_img = view.findViewById(R.id.app_img);

        iv_check.setImageResource(list.get(childPosition).isChecked() ? R.drawable.all_select : R.drawable.none_select);
        tv_app_name.setText(list.get(childPosition).getAppName());
        if (map == null) {
            map = new HashMap<>();
        }
        Drawable drawable;
        if (map.containsKey(list.get(childPosition).getPackageName())) {
            drawable = map.get(list.get(childPosition).getPackageName());
        } else {
            drawable = AppUtils2.getPackageIcon(context, list.get(childPosition).getPackageName());
            // Falls back to the platform's default app icon, and that fallback is cached too, so
            // the lookup is not retried for that package.
            if (drawable == null) {
                drawable = context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
            }
            map.put(list.get(childPosition).getPackageName(), drawable);
        }
        app_img.setImageDrawable(drawable);

        if (iscoolling) {
            iv_check.setVisibility(View.GONE);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iscoolling) {
                    return;
                }
                // Uses the captured childPosition, so the row must still match its index when
                // tapped; notifyDataSetChanged rebinds every row so positions stay current.
                list.get(childPosition).setChecked(!list.get(childPosition).isChecked());
                updateCheckState();
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onCheckSize(getCheckSize());
                }
            }
        });
        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return list.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // The group item is the shared CheckState that the header icon reflects.
        return checkState;
    }

    @Override
    public int getGroupCount() {
        // Exactly one group, whose header stands for the whole list.
        return 1;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.cpu_cooler_group, null);
        ImageView iv_check = view.findViewById(R.id.iv_check);
        FrameLayout fm_check = view.findViewById(R.id.fm_check);

        if (iscoolling) {
            iv_check.setVisibility(View.GONE);
        }

        switch (checkState.getState()) {
            case CheckState.STATE_NONE:
                iv_check.setImageResource(R.drawable.none_select);
                break;
            case CheckState.STATE_NOT_ALL:
                iv_check.setImageResource(R.drawable.not_all_select);
                break;
            case CheckState.STATE_ALL:
                iv_check.setImageResource(R.drawable.all_select);
                break;
        }
        fm_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iscoolling) {
                    return;
                }
                // Only a fully checked list is cleared; from STATE_NONE or STATE_NOT_ALL a tap
                // checks everything. The state is set directly here, so updateCheckState is not
                // needed.
                if (checkState.getState() == CheckState.STATE_ALL) {
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setChecked(false);
                    }
                    checkState.setState(CheckState.STATE_NONE);
                } else {
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setChecked(true);
                    }
                    checkState.setState(CheckState.STATE_ALL);
                }
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onCheckSize(getCheckSize());
                }
            }
        });
        // Tapping the header outside its check area is passed to the listener's onGroupClick,
        // which is where the caller can handle it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iscoolling) {
                    return;
                }
                if (listener != null) {
                    listener.onGroupClick();
                }
            }
        });
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable by the list; rows handle taps through their own click
        // listeners.
        return false;
    }

    public void setGroupClickListener(CheckListener listener) {
        this.listener = listener;
    }

    public interface CheckListener {
        void onGroupClick();

        void onCheckSize(int n);
    }
}
