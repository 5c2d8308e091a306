/*
 * Binds article rows: Picasso loads the cover image URL, and the date, title, link and account
 * name are set as text.
 */
package com.lanlemex.bbs.leyuapp.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanlemex.bbs.leyuapp.R;
import com.lanlemex.bbs.leyuapp.myclass.WeixinList;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 描述:  微信资讯列表适配器
 */

public class QuickWeixinListAdapter extends BaseQuickAdapter<WeixinList, BaseViewHolder> {

    public QuickWeixinListAdapter(List<WeixinList> data) {
        super(R.layout.items_weixin, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, WeixinList item) {
        ImageView view = (ImageView) helper.getView(R.id.pic);
        Picasso.get().load(item.contentImg).into(view);
        // The link is also placed in a text view, so it is part of the row's visible or stored
        // content.
        helper.setText(R.id.time, item.date)
                .setText(R.id.title, item.title)
                .setText(R.id.url, item.url)
                .setText(R.id.weixinname, item.userName);
    }
}
