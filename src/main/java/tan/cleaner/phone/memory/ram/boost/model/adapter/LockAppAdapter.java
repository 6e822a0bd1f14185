/*
 * List adapter for choosing apps, where each item's system flag serves as its selected state.
 * getView fills a row with a Glide-loaded package icon, the title and a select mark. A tap flips
 * the flag, updates the mark and calls addApp or removeApp on the listener with the package name.
 * Top and bottom spacer views are shown only at the ends of the list.
 */
package tan.cleaner.phone.memory.ram.boost.model.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.List;

import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.model.bean.CleanItem;
import tan.cleaner.phone.memory.ram.boost.model.glide.PackageIconModel;

public class LockAppAdapter extends BaseAdapter {

	private  Context context;
	private List<CleanItem> apps;
	private AppLockListener listener;
	public interface AppLockListener{
		void addApp(String packageName);
		void removeApp(String packageName);
	}
	public LockAppAdapter(Context context, List<CleanItem> apps, AppLockListener listener){
		this.context = context;
		this.apps = apps;
		// listener is called on every tap without a null check, so it must not be null.
		this.listener = listener;
	}
	@Override
	public int getCount() {
		return apps == null? 0 : apps.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_lock_app, null);
		}

		// A single row gets both spacers. Otherwise the first row gets only the top one, the last
		// row only the bottom one and middle rows neither; with three rows, positions 0, 1 and 2
		// show top, none and bottom.
		if (getCount() == 1) {
			convertView.findViewById(R.id.top_view).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.bottom_view).setVisibility(View.VISIBLE);
		} else {
			if (position == 0) {
				convertView.findViewById(R.id.top_view).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.bottom_view).setVisibility(View.GONE);
			} else if (position == getCount() - 1) {
				convertView.findViewById(R.id.top_view).setVisibility(View.GONE);
				convertView.findViewById(R.id.bottom_view).setVisibility(View.VISIBLE);
			} else {
				convertView.findViewById(R.id.top_view).setVisibility(View.GONE);
				convertView.findViewById(R.id.bottom_view).setVisibility(View.GONE);
			}
		}

		CleanItem item = apps.get(position);
		ImageView imageView = convertView.findViewById(R.id.appIcon);
		Glide.with(context).load(new PackageIconModel(item.packageName)).transition(DrawableTransitionOptions.withCrossFade()).into(imageView);
		TextView textView = convertView.findViewById(R.id.appName);
		textView.setText(item.title);
		final ImageView select = convertView.findViewById(R.id.select_btn);
		if(item.system){
			select.setImageResource(R.drawable.all_select);
		}else{
			select.setImageResource(R.drawable.none_select);
		}
		// The item is stored as the tag so the click handler acts on the item this view currently
		// shows. A fresh listener is set on each bind because recycled views change items.
		convertView.setTag(item);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CleanItem item = (CleanItem) view.getTag();
				if(item.system) {
					select.setImageResource(R.drawable.none_select);
					item.system = false;
					listener.removeApp(item.packageName);
				}else{
					select.setImageResource(R.drawable.all_select);
					item.system = true;
					listener.addApp(item.packageName);
				}
			}
		});
		return convertView;
	}
}
