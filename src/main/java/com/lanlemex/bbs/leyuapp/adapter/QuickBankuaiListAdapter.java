/*
 * Shows each BankuaiList entry as a row with its nickname, its bid as text and an image loaded
 * through Picasso.
 */
package com.lanlemex.bbs.leyuapp.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanlemex.bbs.leyuapp.R;
import com.lanlemex.bbs.leyuapp.myclass.BankuaiList;
import com.squareup.picasso.Picasso;

import java.util.List;

public class QuickBankuaiListAdapter extends BaseQuickAdapter<BankuaiList, BaseViewHolder> {

    public QuickBankuaiListAdapter(List<BankuaiList> data){
        super(R.layout.item_list_bankuai, data);
    }
    @Override
    protected void convert(BaseViewHolder helper, BankuaiList item) {
        helper.setText(R.id.name, item.nickname).setText(R.id.bid, Integer.toString(item.bid));
        // A non-empty img is loaded by Picasso as given; an empty one falls back to the bundled
        // icon_focus drawable.
        if(!item.img.isEmpty()){
            Picasso.get().load(item.img).into((ImageView) helper.getView(R.id.img));
        }else {
            Picasso.get().load(R.drawable.icon_focus).into((ImageView) helper.getView(R.id.img));
        }
    }
}
