/*
 * Binds search-result beans to rows of the shared shop-item layout in a BaseQuickAdapter list. The
 * base adapter calls convert for each bound row. convert fills the price, sales and coupon texts,
 * builds an item link from the goods id and shop type, and loads a square picture with Glide.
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
import com.lanlemex.bbs.leyuapp.shop.beans.CXXSearchBean;
import com.lanlemex.bbs.leyuapp.utils.ScreenUtils;

import java.util.List;

public class QuickCXXSearchListAdapter extends BaseQuickAdapter<CXXSearchBean.DataBean, BaseViewHolder> {

    /**
     * The list goes straight to the base adapter, and each row inflates R.layout.item_list_shop,
     * the same layout and view ids the other adapters here fill.
     */
    public QuickCXXSearchListAdapter(List<CXXSearchBean.DataBean> data) {
        super(R.layout.item_list_shop, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CXXSearchBean.DataBean item) {
        helper.setText(R.id.size, "原价 ¥ " + item.getPrice());
        helper.setText(R.id.volume, item.getVolume() + "月销");
        helper.setText(R.id.quanhou_jiage, "券后 ¥ " + item.getDiscount_price());
        helper.setText(R.id.coupon_info_money, " 领" + item.getCoupon_price() + "元券 ");
        String url = "https://item.taobao.com/item.htm?id=" + item.getGoods_id();
        String title = "淘宝";
        // Only a shop type of exactly "B" switches to the second URL form and label; any other
        // value keeps the defaults. equals is called on the shop type, so it must be non-null.
        if (item.getShop_type().equals("B")){
            url = "https://detail.tmall.com/item.htm?id=" + item.getGoods_id();
            title = "天猫";
        }
        helper.setText(R.id.itemUrl, url);

        // Concatenating the Html.fromHtml result calls its toString, so markup tags are dropped
        // and only the plain title text follows the label.
        SpannableStringBuilder span = new SpannableStringBuilder(title + " " + Html.fromHtml(item.getTitle()) );
        // Both store labels are two characters long, so the range 0 to 2 colors the label and
        // never the title.
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#e74737")), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        helper.setText(R.id.title, span);
        ImageView img = helper.getView(R.id.img);
        int width = ScreenUtils.getScreenWidth(mContext);
        ViewGroup.LayoutParams layoutParams = img.getLayoutParams();
        // The picture becomes a square half the screen width wide; for example, a width of 1080
        // gives 540 by 540.
        layoutParams.height = width / 2;
        layoutParams.width = layoutParams.height;
        img.setLayoutParams(layoutParams);
        String imgUrl = item.getImg();
        // protocol-relative image links need a scheme
        if(null != imgUrl && imgUrl.startsWith("//")){
            imgUrl = "https:" + imgUrl;
        }
        Glide.with(mContext).load(imgUrl).centerCrop()
                .placeholder(R.drawable.image_shop_loading)
                .into(img);


    }
}
