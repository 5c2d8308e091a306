/*
 * Shows each search suggestion string in the title view of its row.
 */
package com.lanlemex.bbs.leyuapp.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanlemex.bbs.leyuapp.R;

import java.util.List;

/**
 * 搜索关键字适配器
 * */
public class QuickSuggestiListAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public QuickSuggestiListAdapter(List<String> data) {
        super(R.layout.item_list_suggest, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        // The string is shown as is, and this adapter adds no click handling.
        helper.setText(R.id.title, item);
    }
}
