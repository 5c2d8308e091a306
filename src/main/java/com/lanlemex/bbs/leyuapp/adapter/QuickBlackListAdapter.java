/*
 * Binds blacklist entries to rows showing username, blocked uid and avatar, with a cancel view
 * whose taps are passed on to the adapter as child clicks.
 */
package com.lanlemex.bbs.leyuapp.adapter;

import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanlemex.bbs.leyuapp.R;
import com.lanlemex.bbs.leyuapp.myclass.BlackListBean;
import com.lanlemex.bbs.leyuapp.utils.ThemeUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class QuickBlackListAdapter extends BaseQuickAdapter<BlackListBean.DataBean, BaseViewHolder> {

    public QuickBlackListAdapter(List<BlackListBean.DataBean> data){
        super(R.layout.items_list_black, data);
    }
    @Override
    protected void convert(BaseViewHolder helper, BlackListBean.DataBean item) {
        // addOnClickListener registers R.id.cancel so taps on it reach the adapter's item-child
        // click listener, which the caller must set for a tap to do anything.
        helper.setText(R.id.username, item.getUsername())
                .setText(R.id.blackuid, Integer.toString(item.getBlackuid()))
                .addOnClickListener(R.id.cancel);
        TextView textView = helper.getView(R.id.cancel);
        // ThemeUtil.getThemeColor returns a color resource id that getColor resolves, so the
        // cancel text follows the current theme.
        textView.setTextColor(this.mContext.getResources().getColor(ThemeUtil.getThemeColor(this.mContext, false)));
        // The default avatar drawable is shown while Glide fetches item.getAvatar().
        Glide.with(mContext)
                .load(item.getAvatar())
                .placeholder(R.drawable.icon_avatar_default)
                .into((CircleImageView) helper.getView(R.id.avatar));
    }

}
