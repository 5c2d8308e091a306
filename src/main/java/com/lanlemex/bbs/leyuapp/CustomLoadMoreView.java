package com.lanlemex.bbs.leyuapp;

import com.chad.library.adapter.base.loadmore.LoadMoreView;

/**
 * The load-more row of the paged lists (layout view_load_more): loading, failed (tap to retry) or
 * no more.
 */
public class CustomLoadMoreView extends LoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.view_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.load_more_loading;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.load_more_fail;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.load_more_end;
    }
}
