/*
 * Pages a caller-supplied list of fragments through FragmentPagerAdapter: the page count is the
 * list size, and each position returns the fragment at that index.
 */
package com.app.huibo.activity.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentViewPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment>  fragments;

    public FragmentViewPagerAdapter( List<Fragment> fragments, FragmentManager fm) {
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
}
