/*
 * Shows search results of AlimamaSearchBean page entries in the shared shop-item row layout. For
 * each bound row, convert computes the after-coupon price itself from the discounted price and the
 * coupon amount. It takes the item link ready-made from the bean, colors the store label chosen by
 * user type, and loads a half-screen square picture with Glide.
 */
package com.lanlemex.bbs.leyuapp.shop.adapter;

import android.graphics.Color;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanlemex.bbs.leyuapp.R;
import com.lanlemex.bbs.leyuapp.shop.beans.AlimamaSearchBean;
import com.lanlemex.bbs.leyuapp.utils.ScreenUtils;

import java.util.List;

public class QuickSearchListAdapter extends BaseQuickAdapter<AlimamaSearchBean.DataBean.PageListBean, BaseViewHolder> {

    public QuickSearchListAdapter(List<AlimamaSearchBean.DataBean.PageListBean> data) {
        super(R.layout.item_list_shop, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, AlimamaSearchBean.DataBean.PageListBean item) {
        // price after coupon, rounded to cents
        double afterCouponCents = (item.getZkPrice() - item.getCouponAmount()) * 100;
        helper.setText(R.id.size, "原价 ¥ " + item.getZkPrice());
        helper.setText(R.id.volume, item.getBiz30day() + "月销");
        // Math.round returns a long, and dividing by 100.0 gives a double. 1490 prints as 14.9,
        // and a whole amount such as 1500 prints as 15.0.
        helper.setText(R.id.quanhou_jiage, "券后 ¥ " + Math.round(afterCouponCents) / 100.0);
        helper.setText(R.id.coupon_info_money, " 领" + item.getCouponAmount() + "元券 ");
        String title = "淘宝";
        // Only a user type of 1 changes the label. Unlike the other adapters, the link is not
        // built from an id here.
        if (item.getUserType() == 1)
        title = "天猫";
        helper.setText(R.id.itemUrl, item.getAuctionUrl());
        SpannableStringBuilder span = new SpannableStringBuilder(title + " " + Html.fromHtml(item.getTitle()));
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#e74737")), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        helper.setText(R.id.title, span);
        ImageView img = helper.getView(R.id.img);
        int width = ScreenUtils.getScreenWidth(mContext);
        ViewGroup.LayoutParams layoutParams = img.getLayoutParams();
        // The picture is square and half the screen width wide; for example, 720 gives 360 by 360.
        layoutParams.height = width / 2;
        layoutParams.width = layoutParams.height;
        img.setLayoutParams(layoutParams);
        String imgUrl = item.getPictUrl();
        // protocol-relative image links need a scheme
        if(null != imgUrl && imgUrl.startsWith("//")){
            imgUrl = "https:" + imgUrl;
        }
        Glide.with(mContext).load(imgUrl).centerCrop()
                .placeholder(R.drawable.image_shop_loading)
                .into(img);


    }
}
