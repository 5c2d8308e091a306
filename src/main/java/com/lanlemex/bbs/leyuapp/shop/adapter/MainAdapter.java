/*
 * Serves pages straight from the list passed in; the adapter keeps that list reference, so the
 * list's order and size decide which fragment sits at which page.
 */
package com.lanlemex.bbs.leyuapp.shop.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the shop screen, one per fragment in the given list.
 */
public class MainAdapter extends FragmentPagerAdapter {
    private List<Fragment> mList;

    public MainAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        mList = list;
    }

    @Override
    public Fragment getItem(int position) {
        // Position runs from 0 to getCount() - 1, and each index maps to the list entry at the
        // same index.
        return mList.get(position);
    }

    @Override
    public int getCount() {
        return mList.size();
    }
}
