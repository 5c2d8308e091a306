/*
 * Lists browsing history: each HistoryBean row shows its subject, a time text from
 * FunctionTool.friendTime, its bankuai, its tid and its author.
 */
package com.lanlemex.bbs.leyuapp.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanlemex.bbs.leyuapp.R;
import com.lanlemex.bbs.leyuapp.database.HistoryBean;
import com.lanlemex.bbs.leyuapp.utils.FunctionTool;

import java.util.List;

public class QuickHistoryListAdapter extends BaseQuickAdapter<HistoryBean, BaseViewHolder> {

    public QuickHistoryListAdapter(List<HistoryBean> data) {
        super(R.layout.item_list_history, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, HistoryBean item) {
        // tid goes through Long.toString so setText receives text rather than a number.
        helper.setText(R.id.subject, item.getSubject())
                .setText(R.id.time, FunctionTool.friendTime(item.getTime()))
                .setText(R.id.bankuai, item.getBankuai())
                .setText(R.id.tid, Long.toString(item.getTid()))
                .setText(R.id.author, item.getAuthor());
    }
}
