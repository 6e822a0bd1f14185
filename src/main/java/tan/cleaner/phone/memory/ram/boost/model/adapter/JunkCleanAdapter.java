/*
 * RecyclerView adapter that shows each junk entry's app icon, or a directory image when none is
 * found, and its app name. The icon is resolved through the package manager on first bind and
 * stored on the JunkBean. removeData drops an entry and animates its removal.
 */
package tan.cleaner.phone.memory.ram.boost.model.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import com.c.a.junk.CheckableItem;
import com.c.a.junk.JunkBean;
import tan.cleaner.phone.memory.ram.boost.R;

public class JunkCleanAdapter extends RecyclerView.Adapter<JunkCleanAdapter.JunkViewHolder> {
    private List<CheckableItem<JunkBean>> items;
    private Context context;
    public JunkCleanAdapter(List<CheckableItem<JunkBean>> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns null for an empty name or for any failure, such as a package that is not installed,
     * since every exception is caught. GET_UNINSTALLED_PACKAGES also lets it find packages that
     * were removed but whose data was kept.
     */
    protected Drawable getPackageIcon(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }

        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            if (info == null) {
                return null;
            }

            return info.loadIcon(pm);
        } catch (Exception e) {
        }

        return null;
    }

    @Override
    public void onBindViewHolder(JunkViewHolder viewHolder, final int position){
        CheckableItem<JunkBean> item = items.get(position);
        JunkBean content = item.getContent();
        // Caching on the bean means the lookup runs once per entry; a null result is not cached,
        // so entries without an icon repeat the lookup on every bind.
        if(content.iconDrawable == null){
            content.iconDrawable = getPackageIcon(content.packageName);
        }
        if(content.iconDrawable != null){
            viewHolder.icon.setImageDrawable(content.iconDrawable);
        }else{
            viewHolder.icon.setImageResource(R.drawable.directory);
        }
        viewHolder.nameText.setText(item.getContent().appName);
    }

    @Override
    public JunkViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.junk_item_clean, viewGroup, false);
        return new JunkViewHolder(rootView);
    }

    public class JunkViewHolder extends RecyclerView.ViewHolder{

        private ImageView icon;
        private TextView nameText;

        public JunkViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.item_icon);
            nameText = view.findViewById(R.id.item_name);
        }
    }

    /**
     * position must be in range or remove throws. The item is removed from the list before
     * notifyItemRemoved so the adapter count matches what RecyclerView expects.
     */
    public void removeData(int position) {
        items.remove(position);
        notifyItemRemoved(position);
        notifyItemChanged(position);
    }
}
