/*
 * List adapter that shows each process item's icon, name, memory size and selection mark in the
 * app_manager_item row, reusing recycled row views.
 */
package tan.cleaner.phone.memory.ram.boost.model.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.model.bean.ProcessItem;

public class AppListAdapter extends BaseAdapter {

	private Context context;
	private List<ProcessItem> items;
	/**
	 * While true, every row shows the calculation text instead of a size. setCalculation only
	 * changes the flag, so rows update on the next getView or notifyDataSetChanged.
	 */
	private boolean calculating;

	public AppListAdapter(Context context, List<ProcessItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public ProcessItem getItem(int position) {
		// Not null-guarded; it is only reached through getView for positions below getCount, which
		// is 0 for a null list.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ProcessItem item = getItem(position);

		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.app_manager_item, null);
		}

		ImageView imageView = view.findViewById(R.id.app_icon);
		imageView.setImageBitmap(item.icon);

		TextView textView = view.findViewById(R.id.app_name_text);
		textView.setText(item.name);

		textView = view.findViewById(R.id.app_size_text);
		// A size of zero or less counts as not yet known, so 0 shows the calculation text. A
		// positive size such as 1048576 is formatted as a readable size in megabytes.
		if (calculating || item.memorySize <= 0) {
			textView.setText(context.getResources().getString(R.string.calculation));
		} else {
			textView.setText(Formatter.formatFileSize(context, item.memorySize));
		}

		ImageView selectIcon = view.findViewById(R.id.iv_select);
		selectIcon.setImageResource(item.selected ? R.drawable.all_select : R.drawable.none_select);

		return view;
	}

	public void setCalculation(boolean calculating) {
		this.calculating = calculating;
	}
}
