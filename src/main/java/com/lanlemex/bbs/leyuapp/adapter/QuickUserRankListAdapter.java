/*
 * Binds ranking rows. The rank number goes on a badge whose background depends on the rank, the
 * username is set as text, and Picasso loads the avatar when its URL is non-empty.
 */
package com.lanlemex.bbs.leyuapp.adapter;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanlemex.bbs.leyuapp.R;
import com.lanlemex.bbs.leyuapp.myclass.UserRankList;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 描述:  人气用户列表适配器
 */

public class QuickUserRankListAdapter extends BaseQuickAdapter<UserRankList, BaseViewHolder> {

    public QuickUserRankListAdapter(List<UserRankList> data) {
        super(R.layout.layout_list_user_top, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserRankList item) {
        TextView num = (TextView) helper.getView(R.id.num);
        TextView username = (TextView) helper.getView(R.id.username);
        // Ranks 1 to 3 get fixed badge backgrounds and any other rank gets grey_accent. Only rank
        // 1 also recolors the username; a recycled row starts from the layout's colour.
        username.setTextColor(mContext.getResources().getColor(R.color.black_white));
        // Only ranks 1, 2 and 3 are matched exactly. Zero, negative and larger ranks all use the
        // grey_accent branch.
        if (item.rank == 1) {
            num.setBackgroundColor(Color.parseColor("#F05353"));
            username.setTextColor(mContext.getResources().getColor(R.color.redPrimaryDark));
            num.setTextColor(mContext.getResources().getColor(R.color.white));
        } else if (item.rank == 2) {
            num.setBackgroundColor(Color.parseColor("#F18E62"));
            num.setTextColor(mContext.getResources().getColor(R.color.white));
        } else if (item.rank == 3) {
            num.setBackgroundColor(Color.parseColor("#FBC357"));
            num.setTextColor(mContext.getResources().getColor(R.color.white));
        } else {
            num.setBackgroundColor(mContext.getResources().getColor(R.color.grey_accent));
            num.setTextColor(mContext.getResources().getColor(R.color.white));
        }
        // item.avatar must be non-null. An empty URL skips the load, so a recycled row keeps the
        // image its view already shows.
        if (!item.avatar.isEmpty()) {
            ImageView imageView = (ImageView) helper.getView(R.id.avatar);
            Picasso.get().load(item.avatar).into(imageView);
        }

        // The rank is turned into text only after the badge is styled; the order has no effect on
        // the result.
        num.setText(Integer.toString(item.rank));
        helper.setText(R.id.username, item.username);
    }
}
