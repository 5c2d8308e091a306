/*
 * Builds a tabbed screen with one WeixinFragment per entry in mTitles, all created together in
 * onCreate and kept in mFragments. MyPagerAdapter serves pages straight from that list, and
 * SlidingTabLayout is bound to the same ViewPager, titles and fragments, so tab index and page
 * index match. Tab taps come back through the OnTabSelectListener callbacks.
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
import com.lanlemex.bbs.leyuapp.fragment.WeixinFragment;
import com.lanlemex.bbs.leyuapp.utils.ThemeUtil;
import com.lanlemex.bbs.leyuapp.utils.ViewFindUtils;

import java.util.ArrayList;

public class WeixinActivity extends AppCompatActivity implements OnTabSelectListener {
    private MyPagerAdapter mAdapter;
    private Context mContext = this;
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    /**
     * The order here fixes tab order and each fragment's title argument; the fragment count equals
     * this array's length because onCreate creates one fragment per entry.
     */
    private final String[] mTitles = {"\u70ed\u95e8", "\u516b\u5366", "\u6bb5\u5b50", "\u79d1\u6280", "\u8d22\u7ecf",
            "\u519b\u4e8b", "\u4f53\u80b2", "\u517b\u751f", "\u65c5\u884c", "\u7f8e\u98df", "\u661f\u5ea7",
            "\u6c7d\u8f66", "\u6f6e\u4eba"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(ThemeUtil.getMyTheme(getApplicationContext()));
        setContentView(R.layout.activity_weixin);
        for (String title : mTitles) {
            mFragments.add(WeixinFragment.getInstance(title));
        }
        View decorView = getWindow().getDecorView();
        ViewPager pager = ViewFindUtils.find(decorView, R.id.vp);
        mAdapter = new MyPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(mAdapter);
        SlidingTabLayout layout = ViewFindUtils.find(decorView, R.id.tl_8);
        layout.setBackgroundColor(getResources()
                .getColor(ThemeUtil.getThemeColor(getApplicationContext(), true)));
        // Passing the activity as listener routes tab taps to onTabSelect and onTabReselect.
        layout.setViewPager(pager, mTitles, this, mFragments);
        pager.setCurrentItem(0);
    }

    @Override
    public void onTabSelect(int position) {
        // Shows the tapped position as a toast; the page switch itself is done by the tab layout.
        Toast.makeText(mContext, "onTabSelect&position--->" + position, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onTabReselect(int position) {
        Toast.makeText(mContext, "onTabReselect&position--->" + position, Toast.LENGTH_SHORT).show();
    }

    /**
     * Pages come from the prebuilt list rather than being created in getItem, so the adapter never
     * builds fragments on demand.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public int getCount() {
            return WeixinActivity.this.mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return WeixinActivity.this.mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return WeixinActivity.this.mFragments.get(position);
        }
    }
}
