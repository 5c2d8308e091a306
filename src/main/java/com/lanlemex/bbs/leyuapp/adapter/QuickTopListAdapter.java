/*
 * Inflates list_layout_header for each post model but binds no data, so every row shows the layout
 * as inflated.
 */
package com.lanlemex.bbs.leyuapp.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanlemex.bbs.leyuapp.R;
import com.lanlemex.bbs.leyuapp.myclass.MyList;

import java.util.List;

/**
 * 置顶精华帖子列表适配器
 * */
public class QuickTopListAdapter extends BaseQuickAdapter<MyList, BaseViewHolder> {


    public QuickTopListAdapter(List<MyList> data) {
        super(R.layout.list_layout_header, data);

    }

    @Override
    protected void convert(BaseViewHolder helper, MyList item) {
    }
}
