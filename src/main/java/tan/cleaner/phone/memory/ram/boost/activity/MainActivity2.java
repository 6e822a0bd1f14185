/*
 * Builds the two-page main screen and keeps the tab bar and the pager in step in both directions.
 * A tab click sets the pager page. A page change, by swipe or by click, calls selectTab, which
 * marks exactly one tab as selected. The order of the tabs array must match the order of the
 * fragment list, since both are indexed by page position.
 */
package tan.cleaner.phone.memory.ram.boost.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.fragment.HomeFragment;
import tan.cleaner.phone.memory.ram.boost.fragment.MoreFragment;
import tan.cleaner.phone.memory.ram.boost.model.adapter.FragmentTabAdapter;

/**
 * The main screen: a pager over the Home and More tabs, with a tab bar that follows and sets the
 * page.
 */
public class MainActivity2 extends BaseActivity implements View.OnClickListener {

    /**
     * Created in onCreate; onClick and the page listener rely on it being set.
     */
    private ViewPager viewPager;
    /**
     * Index i here is page i of the pager: Home at 0, More at 1.
     */
    private View[] tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        setStatusBarUpperAPI21(getResources().getColor(R.color.shell_header));

        // The list order fixes page positions, which onClick and the tabs array assume.
        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(HomeFragment.newInstance());
        fragments.add(MoreFragment.newInstance());
        viewPager = findViewById(R.id.main_view_pager);
        viewPager.setAdapter(new FragmentTabAdapter(getSupportFragmentManager(), fragments, this));

        tabs = new View[]{findViewById(R.id.tab_home), findViewById(R.id.tab_more)};
        for (View tab : tabs) {
            tab.setOnClickListener(this);
        }
        // Fires on swipes and on setCurrentItem calls that change the page, so tab state follows
        // both.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // The listener does not fire for the initial page, so page 0's tab is marked here.
        selectTab(0);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == position);
        }
    }

    @Override
    public void onClick(View v) {
        // Any view other than tab_more maps to page 0. If the page is already current, no change
        // event fires, and selection stays as it was.
        viewPager.setCurrentItem(v.getId() == R.id.tab_more ? 1 : 0);
    }
}
