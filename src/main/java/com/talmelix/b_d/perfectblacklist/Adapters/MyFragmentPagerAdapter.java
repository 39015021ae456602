package com.talmelix.b_d.perfectblacklist.Adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.talmelix.b_d.perfectblacklist.Fragments.TabFragment;

import java.util.ArrayList;

/**
 * Pages over the given tabs, in their order. Every tab must be a TabFragment, whose title names
 * its page.
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> tabs;

    public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> tabs) {
        super(fm);
        this.tabs = tabs;
    }

    @Override
    public Fragment getItem(int position) {
        return tabs.get(position);
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return ((TabFragment) tabs.get(position)).getTitle();
    }
}
