/*
 * RecyclerView adapter that lists result items by app icon and name, with a select mark on each
 * row. Icons are looked up once per package and kept in iconCache. Tapping a row's right container
 * flips the item's selected flag, rebinds that row and reports the new state to the optional
 * callback. setClean switches to a mode where the mark, completion and loading views are hidden
 * and taps are ignored.
 */
package tan.cleaner.phone.memory.ram.boost.model.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.model.bean.ResultItem;
import tan.cleaner.phone.memory.ram.boost.util.AppUtils2;

public class BatterySaveAdapter extends RecyclerView.Adapter<BatterySaveAdapter.BatterySaveViewHolder> {

    private Context context;
    private ArrayList<ResultItem> items;
    private ItemClickListener callback;
    /**
     * When true, rows hide their select, completion and loading views and clicks do nothing; the
     * change takes effect on the next bind.
     */
    private boolean cleanMode;

    public BatterySaveAdapter(ArrayList<ResultItem> items, Context context) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public BatterySaveViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.item_battery_save, viewGroup, false);
        return new BatterySaveViewHolder(contentView);
    }

    /**
     * Maps package name to icon and is created on first bind. The default app icon is cached too
     * for packages with no icon, so failed lookups are not repeated.
     */
    private HashMap<String, Drawable> iconCache;
    @Override
    public void onBindViewHolder(final BatterySaveViewHolder viewHolder, final int position) {
        final ResultItem item = items.get(position);
        if(iconCache == null){
            iconCache = new HashMap<>();
        }

        if(iconCache.containsKey(item.packageName)){
            Drawable drawable = iconCache.get(item.packageName);
            viewHolder.appIcon.setImageDrawable(drawable);
        }else{
            Drawable drawable = AppUtils2.getPackageIcon(context, item.packageName);
            if(drawable == null){
                drawable = context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
            }
            iconCache.put(item.packageName, drawable);
            viewHolder.appIcon.setImageDrawable(drawable);
        }

        // The name is looked up on every bind. An empty result falls back to the package name, and
        // appending an empty string turns a null package name into the text null.
        String appName = AppUtils2.getNameByPackage(context, item.packageName);
        if(TextUtils.isEmpty(appName)){
            viewHolder.appName.setText(item.packageName + "");
        }else{
            viewHolder.appName.setText(appName);
        }

        if(item.selected){
            viewHolder.selectIcon.setImageResource(R.drawable.all_select);
        }else{
            viewHolder.selectIcon.setImageResource(R.drawable.none_select);
        }

        if(cleanMode){
            viewHolder.selectIcon.setVisibility(View.GONE);
            viewHolder.completeIcon.setVisibility(View.GONE);
            viewHolder.loadingView.setVisibility(View.GONE);
        }

        viewHolder.rightContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!cleanMode){
                    // The position is read at click time because the one passed to
                    // onBindViewHolder goes stale after inserts or removals; the range check drops
                    // clicks on rows already removed, which report -1.
                    final int pos = viewHolder.getAdapterPosition();
                    if(pos >= 0 && pos < items.size()) {
                        ResultItem item = items.get(pos);
                        item.selected = !item.selected;
                        // Only this row is rebound, so the change shows without redrawing the rest
                        // of the list.
                        notifyItemChanged(pos);

                        if(callback != null){
                            callback.clickAction(item.selected);
                        }
                    }
                }
            }
        });
    }

    /**
     * May be null; clicks then only toggle the item.
     */
    public void setCallback(ItemClickListener listener){
        callback = listener;
    }

    public void setClean(boolean clean){
        cleanMode = clean;
    }

    public class BatterySaveViewHolder extends RecyclerView.ViewHolder{

        private ImageView appIcon;
        private ImageView selectIcon;
        private TextView appName;
        private View rightContainer;
        private ImageView completeIcon;
        private View loadingView;

        public BatterySaveViewHolder(View view){
            super(view);
            rightContainer = view.findViewById(R.id.rl_right);
            appIcon = view.findViewById(R.id.iv_app);
            selectIcon = view.findViewById(R.id.iv_select);
            appName = view.findViewById(R.id.tv_app);
            completeIcon = view.findViewById(R.id.iv_complete);
            loadingView = view.findViewById(R.id.v_loading);
        }
    }

    public interface ItemClickListener{
        void clickAction(boolean selected);
    }
}
