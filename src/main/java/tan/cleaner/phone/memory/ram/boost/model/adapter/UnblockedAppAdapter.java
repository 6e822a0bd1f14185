/*
 * Builds list rows for a list of ProcessItem entries, each showing the item's bitmap icon, its
 * name and the none_select check image. The adapter never changes the list itself: a tap on a
 * row's check area only passes that row's item to the OnAppBlockedListener given at construction,
 * so the row stays shown until the wrapped list is changed and the list view refreshed.
 */
package tan.cleaner.phone.memory.ram.boost.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.model.bean.ProcessItem;

public class UnblockedAppAdapter extends BaseAdapter {

    private Context context;
    private List<ProcessItem> apps;
    private OnAppBlockedListener listener;

    public UnblockedAppAdapter(Context context,  List<ProcessItem> apps, OnAppBlockedListener listener) {
        this.context = context;
        this.apps = apps;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no rows and the direct list
        // indexing below is not reached.
        return apps == null ? 0 : apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; every view below is set again on each call, so
        // nothing from the row's earlier item stays visible.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_unblock_app, null);
        }
        ProcessItem process = apps.get(position);

        ImageView processIcon = convertView.findViewById(R.id.app_icon);
        processIcon.setImageBitmap(process.icon);

        TextView processName = convertView.findViewById(R.id.app_name);
        processName.setText(process.name);

        ImageView checked = convertView.findViewById(R.id.iv_checked);
        checked.setImageResource(R.drawable.none_select);

        View checkLayout = convertView.findViewById(R.id.check_layout);
        // The item rides on the view's tag, so the click handler reads whichever item was bound to
        // this row last.
        checkLayout.setTag(process);
        checkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProcessItem item = (ProcessItem) view.getTag();
                listener.onAppBlocked(item);
            }
        });

        return convertView;
    }

    public interface OnAppBlockedListener {
        void onAppBlocked(ProcessItem app);
    }
}
