/*
 * Serves a fixed list of home-screen fragments to a ViewPager. The list given to the constructor
 * is held by reference, and each position returns its fragment.
 */
package com.obtetro.coloringbynumber.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.obtetro.coloringbynumber.fragment.BaseFragment;

import java.util.ArrayList;

/**
 * The pages of the home screen, one fragment each.
 */
public class AdapterViewPager extends FragmentPagerAdapter {

    private ArrayList<BaseFragment> fragmentList;

    public AdapterViewPager(@NonNull FragmentManager fm, int behavior, ArrayList<BaseFragment> fragmentList) {
        super(fm, behavior);
        this.fragmentList = fragmentList;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Returns the stored instance rather than a new fragment, so each page keeps its own
        // fragment object.
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        // The page count follows the list size at the moment the pager asks for it.
        return fragmentList.size();
    }
}
