/*
 * Pager adapter over a fixed list of fragments and tab titles, filled by addFragment before it is
 * set on a pager.
 */
package com.valrizo.weatherinfo2;

import android.app.FragmentManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

class TabPagerAdapter extends FragmentPagerAdapter {
    /**
     * Kept parallel to titles: index i in both lists belongs to the same page, which addFragment
     * keeps by adding to both.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the stored instance instead of creating one, so each page is the fragment given
        // to addFragment.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }
}
