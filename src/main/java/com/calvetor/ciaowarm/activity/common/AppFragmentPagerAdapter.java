/*
 * Pages a fixed list of fragments, where position i maps straight to list index i and a null list
 * counts as an empty pager.
 */
package com.calvetor.ciaowarm.activity.common;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class AppFragmentPagerAdapter extends FragmentPagerAdapter {
    public List<Fragment> fragments;

    public AppFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragmentList){
        // With this mode only the visible page is resumed, and the others stop at the started
        // state.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        fragments = fragmentList;
    }

    @Override
    public Fragment getItem(int i) {
        if (fragments==null)
            return null;
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        if (fragments==null)
            return 0;
        return fragments.size();
    }
}
