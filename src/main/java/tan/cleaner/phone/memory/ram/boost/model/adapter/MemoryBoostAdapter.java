/*
 * RecyclerView adapter for the boost list: each row shows an app icon, name and select mark, and
 * the last row also shows the raise view. Tapping a row flips its selected flag, rebinds the whole
 * list and reports the position to the click listener. startAnimator swaps the select mark for a
 * progress bar and disables rows. removeData removes one row and keeps the last-row view on the
 * right item.
 */
package tan.cleaner.phone.memory.ram.boost.model.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.model.bean.ResultItem;
import tan.cleaner.phone.memory.ram.boost.util.AppUtils2;

public class MemoryBoostAdapter extends RecyclerView.Adapter<MemoryBoostAdapter.MemoryBoostViewHolder> {
    private boolean animating = false;
    private ItemClickListener clickListener;
    private Context context;
    private ArrayList<ResultItem> items;

    public MemoryBoostAdapter(Context context,ArrayList<ResultItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(final MemoryBoostViewHolder memoryBoostViewHolder, final int position) {
        ResultItem resultItem = this.items.get(position);
        // When the icon exists it is looked up twice; a package with no icon gets the system
        // default app icon.
        if (AppUtils2.getPackageIcon(this.context, resultItem.packageName) != null) {
            memoryBoostViewHolder.icon.setImageDrawable(AppUtils2.getPackageIcon(this.context, resultItem.packageName));
        } else {
            memoryBoostViewHolder.icon.setImageDrawable(this.context.getResources().getDrawable(android.R.drawable.sym_def_app_icon));
        }
        // An empty app name falls back to the package name; appending an empty string shows a null
        // package name as the text null.
        if (TextUtils.isEmpty(resultItem.appName)) {
            memoryBoostViewHolder.nameText.setText(resultItem.packageName + "");
        } else {
            memoryBoostViewHolder.nameText.setText(resultItem.appName);
        }
        // While animating, rows show progress instead of the select mark and are disabled, so taps
        // are ignored. Both branches set every property because views are recycled.
        if (this.animating) {
            memoryBoostViewHolder.progressBar.setVisibility(View.VISIBLE);
            memoryBoostViewHolder.selectIcon.setVisibility(View.GONE);
            memoryBoostViewHolder.itemView.setEnabled(false);
        } else {
            memoryBoostViewHolder.progressBar.setVisibility(View.GONE);
            memoryBoostViewHolder.selectIcon.setVisibility(View.VISIBLE);
            memoryBoostViewHolder.itemView.setEnabled(true);
        }
        if (resultItem.selected) {
            memoryBoostViewHolder.selectIcon.setImageResource(R.drawable.all_select);
        } else {
            memoryBoostViewHolder.selectIcon.setImageResource(R.drawable.none_select);
        }
        // Only the last row shows the raise view, e.g. with 4 items just position 3; this is why
        // removals must rebind the new last row.
        if (position == this.items.size() - 1) {
            memoryBoostViewHolder.raiseView.setVisibility(View.VISIBLE);
        } else {
            memoryBoostViewHolder.raiseView.setVisibility(View.GONE);
        }
        memoryBoostViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int adapterPosition = memoryBoostViewHolder.getAdapterPosition();
                if (adapterPosition >= 0 && adapterPosition < MemoryBoostAdapter.this.items.size()) {
                    ResultItem resultItem = MemoryBoostAdapter.this.items.get(adapterPosition);
                    resultItem.selected = !resultItem.selected;
                    MemoryBoostAdapter.this.notifyDataSetChanged();
                }
                // The listener is called on every tap, even when the position is -1 from a removed
                // row, and it has no null check, so setMemoryAdapterItemOnClick must be called
                // before rows can be tapped.
                MemoryBoostAdapter.this.clickListener.onClick(adapterPosition);
            }
        });
    }

    @Override
    public MemoryBoostViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new MemoryBoostViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_memory_boost, viewGroup, false));
    }

    /**
     * position must be within the list or remove throws. notifyItemChanged then rebinds the item
     * that moved into slot position, or the new last item when the last one was removed.
     */
    public void removeData(int position) {
        this.items.remove(position);
        notifyItemRemoved(position);
        // For example, removing position 2 of 3 items leaves 2, so position equals size and row 1
        // is rebound to show the raise view; removing position 0 of 3 rebinds the new row 0.
        notifyItemChanged(position > 0 && position == this.items.size() ? position - 1 : position);
    }

    public void setMemoryAdapterItemOnClick(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    /**
     * Rebinds every row so each one picks up the new mode.
     */
    public void startAnimator(boolean animating) {
        this.animating = animating;
        notifyDataSetChanged();
    }

    public class MemoryBoostViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView nameText;
        private View raiseView;
        private ImageView selectIcon;
        private ProgressBar progressBar;

        public MemoryBoostViewHolder(View view) {
            super(view);
            this.icon = view.findViewById(R.id.iv_app);
            this.nameText = view.findViewById(R.id.tv_app_name);
            this.raiseView = view.findViewById(R.id.v_raise);
            this.selectIcon = view.findViewById(R.id.iv_select);
            this.progressBar = view.findViewById(R.id.boost_adapter_progress);
        }
    }

    public interface ItemClickListener {
        void onClick(int position);
    }
}
