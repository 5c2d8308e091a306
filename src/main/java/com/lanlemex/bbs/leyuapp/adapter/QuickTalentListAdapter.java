/*
 * Binds each talent entry: username, uk and desc are set as text, and Picasso loads the avatar URL
 * into a circular image view.
 */
package com.lanlemex.bbs.leyuapp.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanlemex.bbs.leyuapp.R;
import com.lanlemex.bbs.leyuapp.myclass.TalentList;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * 达人列表适配器
 * */
public class QuickTalentListAdapter extends BaseQuickAdapter<TalentList, BaseViewHolder> {


    public QuickTalentListAdapter(List<TalentList> data) {
        super(R.layout.items_list_talent, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, TalentList item) {
        helper.setText(R.id.username, item.username)
                .setText(R.id.uk, item.uk)
                .setText(R.id.desc, item.desc)
        ;
        // The cast requires the avatar view in items_list_talent to be a CircleImageView.
        Picasso.get().load(item.avatar).into((CircleImageView) helper.getView(R.id.avatar));
    }
}
