/*
 * Fills the shared shop-item row layout from ZheTaoKeShopList entries, whose prices and types
 * arrive as strings. For each bound row, convert writes the price texts as given and trims the
 * coupon amount. It builds the item URL from the item id and a string user type, colors the
 * two-character store label, and loads a half-screen square picture with Glide.
 */
package com.lanlemex.bbs.leyuapp.shop.adapter;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanlemex.bbs.leyuapp.R;
import com.lanlemex.bbs.leyuapp.shop.beans.ZheTaoKeShopList;
import com.lanlemex.bbs.leyuapp.utils.ScreenUtils;

import java.util.List;

public class QuickShopListAdapter extends BaseQuickAdapter<ZheTaoKeShopList.DataBean, BaseViewHolder> {

    public QuickShopListAdapter(List<ZheTaoKeShopList.DataBean> data) {
        super(R.layout.item_list_shop, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ZheTaoKeShopList.DataBean item) {
        helper.setText(R.id.size, "原价 ¥ " + item.getSize());
        helper.setText(R.id.volume, item.getVolume() + "月销");
        helper.setText(R.id.quanhou_jiage, "券后 ¥ " + item.getQuanhou_jiage());
        // Every ".00" in the coupon text is removed. "5.00" shows as 5, while "5.50" stays
        // unchanged. A null coupon value would throw here.
        helper.setText(R.id.coupon_info_money, " 领" + item.getCoupon_info_money().replace(".00", "") + "元券 ");
        String url = "https://item.taobao.com/item.htm?id=" + item.getTao_id();
        String title = "淘宝";
        // The user type is compared as the string "1"; any other string keeps the first URL form
        // and label.
        if (item.getUser_type().equals("1")){
            url = "https://detail.tmall.com/item.htm?id=" + item.getTao_id();
            title = "天猫";
        }
        helper.setText(R.id.itemUrl, url);

        SpannableStringBuilder span = new SpannableStringBuilder(title + " " + item.getTitle() );
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#e74737")), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        helper.setText(R.id.title, span);
        ImageView img = helper.getView(R.id.img);
        int width = ScreenUtils.getScreenWidth(mContext);
        ViewGroup.LayoutParams layoutParams = img.getLayoutParams();
        // A screen width of 1080, for example, gives a 540 by 540 picture.
        layoutParams.height = width / 2;
        layoutParams.width = layoutParams.height;
        img.setLayoutParams(layoutParams);
        // The picture URL goes to Glide as given, with no https: prefix added for // links as the
        // other adapters do.
        Glide.with(mContext).load(item.getPict_url()).centerCrop()
                .placeholder(R.drawable.image_shop_loading)
                .into(img);


    }
}
