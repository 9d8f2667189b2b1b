package com.valrizo.weatherinfo2;

import android.support.v4.app.Fragment;
import android.support.v4.app.ag;
import android.support.v4.app.aq;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragments and titles are kept in two parallel lists; addFragment adds to both, so one index fits
 * both lists.
 */
class TabPagerAdapter extends aq {
    private final List fragments = new ArrayList();
    private final List titles = new ArrayList();

    public TabPagerAdapter(ag fm) {
        super(fm);
    }

    @Override
    public Fragment a(int position) {
        return (Fragment) fragments.get(position);
    }

    @Override
    public int b() {
        return fragments.size();
    }

    @Override
    public CharSequence c(int position) {
        return (CharSequence) titles.get(position);
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }
}
