/*
 * Feeds a ViewPager the fragments passed to setFragments, and takes page titles by position from
 * the array given at construction. The page count follows the fragment list, so titles needs at
 * least as many entries, or getPageTitle goes out of bounds. Until setFragments is called, the
 * pager has no pages.
 */
package me.renberia.colorqq.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面的页面，每页一个 Fragment，标题与页面一一对应
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    private final String[] titles;
    private List<Fragment> fragments = new ArrayList<>();

    public MainPagerAdapter(FragmentManager fm, String[] titles) {
        super(fm);
        this.titles = titles;
    }

    public void setFragments(List<Fragment> fragments) {
        this.fragments = fragments;
        // Makes the pager query the count and items again after the list is replaced.
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
