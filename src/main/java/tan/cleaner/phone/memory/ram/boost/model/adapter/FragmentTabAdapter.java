/*
 * Pager adapter that serves pages from a fixed list of fragments by position; the count and each
 * page come straight from that list, and the context argument is not kept.
 */
package tan.cleaner.phone.memory.ram.boost.model.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;

import java.util.List;

public class FragmentTabAdapter extends androidx.fragment.app.FragmentPagerAdapter {

	private List<Fragment> fragments;

	public FragmentTabAdapter(androidx.fragment.app.FragmentManager fm, List<Fragment> fragments, Context context) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE: pages are recreated on every data change
		return POSITION_NONE;
	}
}
