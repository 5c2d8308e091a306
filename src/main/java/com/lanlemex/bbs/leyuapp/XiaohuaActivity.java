/*
 * Hosts a two-tab joke browser: a ViewPager backed by one prebuilt fragment per title in mTitles,
 * linked to a SlidingTabLayout that uses the same titles and fragments. The fragment list is
 * filled before the adapter is attached. The adapter reads page count, titles and pages straight
 * from the activity's fields, so mFragments and mTitles must keep the same length and order.
 */
package com.lanlemex.bbs.leyuapp;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.lanlemex.bbs.leyuapp.fragment.GifFragment;
import com.lanlemex.bbs.leyuapp.fragment.XiaohuaFragment;
import com.lanlemex.bbs.leyuapp.utils.ThemeUtil;
import com.lanlemex.bbs.leyuapp.utils.ViewFindUtils;

import java.util.ArrayList;

public class XiaohuaActivity extends AppCompatActivity implements OnTabSelectListener {

    private Context mContext = this;

    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private MyPagerAdapter mAdapter;

    private final String[] mTitles = {"纯文", "纯图" };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(ThemeUtil.getMyTheme(getApplicationContext()));

        setContentView(R.layout.activity_xiaohua);
        // A title equal to "GIF动图" would get a GifFragment. Every other title, including both
        // current ones, gets a XiaohuaFragment built with that title.
        for (String title :  mTitles) {
            if(title.equals("GIF动图")){
                mFragments.add(GifFragment.getInstance());
            }else{
                mFragments.add(XiaohuaFragment.getInstance(title));
            }
        }

        View decorView = getWindow().getDecorView();
        ViewPager vp = ViewFindUtils.find(decorView, R.id.vp);
        mAdapter = new MyPagerAdapter(getSupportFragmentManager());
        vp.setAdapter(mAdapter);
        SlidingTabLayout tabLayout = ViewFindUtils.find(decorView, R.id.tl_8);
        // getThemeColor yields a color resource id that getColor resolves, so the tab bar follows
        // the current theme.
        tabLayout.setBackgroundColor(getResources().getColor(ThemeUtil.getThemeColor(getApplicationContext(), true)));
        tabLayout.setViewPager(vp, mTitles, this, mFragments);

        vp.setCurrentItem(0);
    }

    @Override
    public void onTabSelect(int position) {
        // Only shows the tapped tab's index in a toast; the tab layout itself switches the pager
        // page.
        Toast.makeText(mContext, "onTabSelect&position--->" + position, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onTabReselect(int position) {
        Toast.makeText(mContext, "onTabReselect&position--->" + position, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns the instances already held in mFragments rather than building a new fragment per
     * position.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }

}
