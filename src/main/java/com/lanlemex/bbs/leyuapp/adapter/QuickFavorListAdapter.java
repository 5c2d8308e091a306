/*
 * Binds each FavorList entry to an items_list_favor row that shows its title and its tid, with no
 * images and no click wiring of its own.
 */
package com.lanlemex.bbs.leyuapp.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanlemex.bbs.leyuapp.R;
import com.lanlemex.bbs.leyuapp.myclass.FavorList;

import java.util.List;

public class QuickFavorListAdapter extends BaseQuickAdapter<FavorList, BaseViewHolder> {

    public QuickFavorListAdapter(List<FavorList> data){
        super(R.layout.items_list_favor, data);
    }
    @Override
    protected void convert(BaseViewHolder helper, FavorList item) {
        helper.setText(R.id.title, item.title).setText(R.id.tid, item.tid);
    }
}
