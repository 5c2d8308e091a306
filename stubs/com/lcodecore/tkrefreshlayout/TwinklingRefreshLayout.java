// Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout), on the SmartRefreshLayout stand-in.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class TwinklingRefreshLayout extends SmartRefreshLayout {
    public TwinklingRefreshLayout(Context context) {
        super(context);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(final RefreshListenerAdapter listener) {
        setOnRefreshListener(layout -> listener.onRefresh(this));
        setOnLoadMoreListener(layout -> listener.onLoadMore(this));
    }

    public void setEnableLoadmore(boolean enable) {
        setEnableLoadMore(enable);
    }

    public void finishRefreshing() {
        finishRefresh();
    }

    public void finishLoadmore() {
        finishLoadMore(true);
    }

    /** The spinner of the layout is the header. */
    public void setHeaderView(IHeaderView headerView) {
    }

    /** Load-more starts when the list reaches its end either way. */
    public void setAutoLoadMore(boolean autoLoadMore) {
    }
}
