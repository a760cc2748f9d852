/*
 * Builds a three-tab pager whose pages are a custom background fragment, a custom background list
 * fragment and an unsupported-placeholder fragment. The selected page index is kept in
 * currentPage. The pager listener and onResume both use that index to make the page's list adapter
 * redraw: once scrolling stops, and again each time the screen comes back.
 */
package me.renberia.colorqq.activity.theme;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import me.renberia.colorqq.R;
import me.renberia.colorqq.activity.BaseActivity;
import me.renberia.colorqq.adapter.MainPagerAdapter;
import me.renberia.colorqq.colorpref.BaseColorFragment;
import me.renberia.colorqq.colorpref.CustomBackgroundFragment;
import me.renberia.colorqq.colorpref.CustomBackgroundListFragment;
import me.renberia.colorqq.colorpref.UnsupportedFragment;

public class ThemeIconSettingActivity extends BaseActivity {
    /**
     * These titles are passed both to the hand-added tabs and to the pager adapter, so their order
     * must match the order of the fragments list built below.
     */
    private String[] tabTitles = {"已修改", "常用", "全部"};
    private List<Fragment> fragments;
    /**
     * Starts at 0, so a resume before any page change refreshes the first page.
     */
    private int currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_icon_setting);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles[0]));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles[1]));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles[2]));

        MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager(), tabTitles);
        fragments = new ArrayList<>();
        fragments.add(new CustomBackgroundFragment());
        fragments.add(new CustomBackgroundListFragment());
        fragments.add(new UnsupportedFragment());
        adapter.setFragments(fragments);
        viewPager.setAdapter(adapter);
        // ViewPager treats any limit below 1 as 1, so the neighbouring page is still kept alive.
        viewPager.setOffscreenPageLimit(0);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                currentPage=i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // refresh the current page's list once scrolling has settled
                if (i==0){
                    // The cast requires every entry in fragments to extend BaseColorFragment;
                    // getAdapter can return null, and that case is simply skipped.
                    BaseAdapter adapter = ((BaseColorFragment)fragments.get(currentPage)).getAdapter();
                    if (adapter!=null){
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }
        });
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first resume as well, right after onCreate has filled fragments, so the list
        // is never empty here.
        BaseAdapter adapter = ((BaseColorFragment)fragments.get(currentPage)).getAdapter();
        if (adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }
}
