/*
 * Shows followed users: each Follow row gets a Picasso-loaded avatar and its follow_id, time,
 * username and subject as text.
 */
package com.lanlemex.bbs.leyuapp.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanlemex.bbs.leyuapp.R;
import com.lanlemex.bbs.leyuapp.myclass.Follow;
import com.squareup.picasso.Picasso;

import java.util.List;

public class QuickFollowListAdapter extends BaseQuickAdapter<Follow, BaseViewHolder> {

    public QuickFollowListAdapter(List<Follow> data){
        super(R.layout.items_follows, data);
    }
    @Override
    protected void convert(BaseViewHolder helper, Follow item) {
        Picasso.get().load(item.avatar).into((ImageView) helper.getView(R.id.avatar));
        // follow_id is an int turned into a String first, so setText shows the number instead of
        // looking it up as a resource id.
        helper.setText(R.id.follow_id, Integer.toString(item.follow_id))
                .setText(R.id.time, item.time)
                .setText(R.id.username, item.username)
                .setText(R.id.subject, item.subject);
    }
}
