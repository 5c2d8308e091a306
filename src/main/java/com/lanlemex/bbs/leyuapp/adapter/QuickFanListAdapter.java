/*
 * Shows each Follow entry of a fans list as a Picasso-loaded avatar beside the username.
 */
package com.lanlemex.bbs.leyuapp.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanlemex.bbs.leyuapp.R;
import com.lanlemex.bbs.leyuapp.myclass.Follow;
import com.squareup.picasso.Picasso;

import java.util.List;

public class QuickFanListAdapter extends BaseQuickAdapter<Follow, BaseViewHolder> {

    public QuickFanListAdapter(List<Follow> data){
        super(R.layout.items_fans, data);
    }
    @Override
    protected void convert(BaseViewHolder helper, Follow item) {
        // Only avatar and username of the Follow are bound here.
        Picasso.get().load(item.avatar).into((ImageView) helper.getView(R.id.avatar));
        helper.setText(R.id.username, item.username);
    }
}
