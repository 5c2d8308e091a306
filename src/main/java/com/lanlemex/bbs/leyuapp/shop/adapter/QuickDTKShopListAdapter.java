/*
 * Fills the shared shop-item row layout from DaTaoKeShopListBean entries. For each bound row,
 * convert writes the prices, monthly sales and the numeric id into dtkId, and passes the coupon
 * amount through FunctionTool.rvZeroAndDot. It then picks the item URL and store label from the
 * numeric shop type, colors the label, sizes the picture as a square and loads it with Glide.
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
import com.lanlemex.bbs.leyuapp.shop.beans.DaTaoKeShopListBean;
import com.lanlemex.bbs.leyuapp.utils.FunctionTool;
import com.lanlemex.bbs.leyuapp.utils.ScreenUtils;

import java.util.List;

public class QuickDTKShopListAdapter extends BaseQuickAdapter<DaTaoKeShopListBean.DataBean, BaseViewHolder> {

    public QuickDTKShopListAdapter(List<DaTaoKeShopListBean.DataBean> data) {
        super(R.layout.item_list_shop, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DaTaoKeShopListBean.DataBean item) {
        helper.setText(R.id.size, "原价 ¥ " + item.getOriginalPrice());
        // The id is turned into a String so that the text overload is used and the digits are
        // shown.
        helper.setText(R.id.dtkId, Integer.toString(item.getId()));
        helper.setText(R.id.volume, item.getMonthSales() + "月销");
        helper.setText(R.id.quanhou_jiage, "券后 ¥ " + item.getActualPrice());
        helper.setText(R.id.coupon_info_money, " 领" + FunctionTool.rvZeroAndDot(item.getCouponPrice()) + "元券");
        String url = "https://item.taobao.com/item.htm?id=" + item.getGoodsId();
        String title = "淘宝";
        // A shop type of 1 selects the second URL form and label; every other number keeps the
        // first pair.
        if (item.getShopType() == 1){
            url = "https://detail.tmall.com/item.htm?id=" + item.getGoodsId();
            title = "天猫";
        }
        helper.setText(R.id.itemUrl, url);

        // The title is concatenated as is, with no HTML parsing, unlike the two search adapters.
        SpannableStringBuilder span = new SpannableStringBuilder(title + " " + item.getTitle() );
        // The span covers characters 0 to 2, which is exactly the two-character store label.
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#e74737")), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        helper.setText(R.id.title, span);
        ImageView img = helper.getView(R.id.img);
        int width = ScreenUtils.getScreenWidth(mContext);
        ViewGroup.LayoutParams layoutParams = img.getLayoutParams();
        // The picture becomes a square half the screen width; for example, 1080 gives 540 by 540.
        layoutParams.height = width / 2;
        layoutParams.width = layoutParams.height;
        img.setLayoutParams(layoutParams);
        String imgUrl = item.getMainPic();
        // protocol-relative image links need a scheme
        if(null != imgUrl && imgUrl.startsWith("//")){
            imgUrl = "https:" + imgUrl;
        }
        Glide.with(mContext).load(imgUrl).centerCrop()
                .placeholder(R.drawable.image_shop_loading)
                .into(img);


    }
}
