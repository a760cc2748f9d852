/*
 * Builds a three-tab pager for text colours, holding a modified-items fragment, a colour settings
 * fragment and an all-items fragment. As on the icon screen, the selected page index is stored in
 * currentPage. That index lets the listener and onResume make the page's list adapter redraw once
 * scrolling stops and on every resume.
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
import me.renberia.colorqq.colorpref.ColorSettingsFragment;
import me.renberia.colorqq.colorpref.TextAllFragment;
import me.renberia.colorqq.colorpref.TextModifiedFragment;

public class ThemeTextColorSettingActivity extends BaseActivity {
    /**
     * The order of these titles must match the order of the fragments added below, since both are
     * handed to the same pager adapter.
     */
    private String[] tabTitles = {"已修改", "常用", "全部"};
    private List<Fragment> fragments;
    /**
     * Starts at 0, so until a page is selected every refresh targets the TextModifiedFragment.
     */
    private int currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_text_setting);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles[0]));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles[1]));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles[2]));
        MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager(), tabTitles);
        fragments = new ArrayList<>();
        fragments.add(new TextModifiedFragment());
        fragments.add(new ColorSettingsFragment());
        fragments.add(new TextAllFragment());
        adapter.setFragments(fragments);
        viewPager.setAdapter(adapter);
        // A limit of 2 with three pages keeps every fragment alive, so switching tabs does not
        // rebuild them; their lists change only through the adapter refreshes.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                currentPage=i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // refresh the current page's list once scrolling has settled
                if (i==0){
                    // The cast requires each entry in fragments to extend BaseColorFragment; a
                    // null adapter is skipped rather than refreshed.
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
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs on the first resume after onCreate, when fragments already holds all three
        // pages and currentPage is still 0.
        BaseAdapter adapter = ((BaseColorFragment)fragments.get(currentPage)).getAdapter();
        if (adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }
}
