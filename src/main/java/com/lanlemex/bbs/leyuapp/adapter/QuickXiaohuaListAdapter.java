/*
 * Binds entries in one of two forms, chosen by whether pic is non-empty. Image rows show the
 * picture through Sketch with GIF decoding on, a badge when a gif URL exists, and the title and
 * time. Text rows hide the picture and show the trimmed content and time. picText holds the URL
 * tied to the row: the gif URL when present, otherwise the pic URL, and empty for text rows. The
 * label badge is built fresh on each bind.
 */
package com.lanlemex.bbs.leyuapp.adapter;

import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.nekocode.badge.BadgeDrawable;

import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanlemex.bbs.leyuapp.R;
import com.lanlemex.bbs.leyuapp.myclass.XiaohuaList;

import java.util.List;

import me.panpf.sketch.SketchImageView;
import me.panpf.sketch.request.DisplayOptions;

/**
 * 描述:  图文列表适配器
 */

public class QuickXiaohuaListAdapter extends BaseQuickAdapter<XiaohuaList, BaseViewHolder> {

    public QuickXiaohuaListAdapter(List<XiaohuaList> data) {
        super(R.layout.items_xiaohua, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, XiaohuaList item) {
        // A null or empty pic selects the text form.
        if (item.pic != null && !item.pic.isEmpty()) {
            TextView picLabel = (TextView) helper.getView(R.id.picLabel);
            helper.getView(R.id.pic).setVisibility(View.VISIBLE);
            // When gif is set, picText holds the gif URL while the view still displays pic, and
            // only then is the badge label shown.
            if (StringUtils.isEmpty(item.gif)) {
                helper.setText(R.id.picText, item.pic);
                picLabel.setVisibility(View.GONE);
            } else {
                helper.setText(R.id.picText, item.gif);
                picLabel.setVisibility(View.VISIBLE);
                // A fixed opaque badge colour, parsed as a long because it exceeds
                // Integer.MAX_VALUE; the int cast keeps the ARGB bits.
                long color = Long.parseLong("FF656565", 16);
                BadgeDrawable.Builder badgeBuilder = new BadgeDrawable.Builder()
                        .type(BadgeDrawable.TYPE_ONLY_ONE_TEXT)
                        .badgeColor((int) color)
                        .text1(" GIF动图 ");
                SpannableString badge = badgeBuilder.build().toSpannable();
                picLabel.setText(badge);
            }
            SketchImageView imageView = (SketchImageView) helper.getView(R.id.pic);
            DisplayOptions options = new DisplayOptions();
            options.setLoadingImage(R.drawable.image_loading);
            // GIF decoding is on so animated pictures play, and the loading drawable with download
            // progress shows until the image arrives.
            options.setDecodeGifImage(true);
            imageView.setOptions(options);
            imageView.setShowDownloadProgressEnabled(true);
            imageView.displayImage(item.pic);

            // Image rows show the title, text rows show the content, and both append the same
            // suffix to the time.
            helper.setText(R.id.content, item.title)
                    .setText(R.id.time, item.time + "更新");
        } else {
            helper.getView(R.id.pic).setVisibility(View.GONE);
            // Clearing picText stops a recycled row from keeping the earlier item's URL.
            helper.setText(R.id.picText, "");

            String title = item.content;
            // Null or empty content becomes an empty string; any other content is trimmed of
            // surrounding whitespace.
            if (!TextUtils.isEmpty(title)) {
                title = title.trim();
            } else {
                title = "";
            }
            helper.setText(R.id.content, title)
                    .setText(R.id.time, item.time + "更新");
        }
    }
}
