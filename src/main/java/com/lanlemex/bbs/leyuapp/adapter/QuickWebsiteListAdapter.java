/*
 * Binds saved website entries: the name, id, colour string, category and URL are set as text, and
 * the name is tinted when a colour is stored.
 */
package com.lanlemex.bbs.leyuapp.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanlemex.bbs.leyuapp.R;
import com.lanlemex.bbs.leyuapp.database.WebsiteBean;

import java.util.List;

public class QuickWebsiteListAdapter extends BaseQuickAdapter<WebsiteBean, BaseViewHolder> {

    public QuickWebsiteListAdapter(List<WebsiteBean> data) {
        super(R.layout.item_list_website, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, WebsiteBean item) {
        helper.setText(R.id.webName, item.getWebName())
                .setText(R.id.id, Long.toString(item.getId()))
                .setText(R.id.color, item.getColor())
                .setText(R.id.catName, item.getCategory())
                .setText(R.id.url, item.getUrl());

        TextView webName = (TextView) helper.getView(R.id.webName);
        // The colour is stored without the hash, so "ff0000" becomes "#ff0000". A string that
        // Color.parseColor rejects is caught and printed, and the current text colour stays.
        if(!TextUtils.isEmpty(item.getColor())){
            try {
                webName.setTextColor(Color.parseColor("#" + item.getColor()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
