/*
 * Binds ConetntListGif items to items_xiaohua rows: the image URL as text, the picture itself
 * through Sketch with animation, and the title, with the time view hidden.
 */
package com.lanlemex.bbs.leyuapp.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanlemex.bbs.leyuapp.R;
import com.lanlemex.bbs.leyuapp.myclass.ConetntListGif;

import java.util.List;

import me.panpf.sketch.SketchImageView;
import me.panpf.sketch.request.DisplayOptions;

public class QuickGifListAdapter extends BaseQuickAdapter<ConetntListGif, BaseViewHolder> {

    public QuickGifListAdapter(List<ConetntListGif> data) {
        super(R.layout.items_xiaohua, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ConetntListGif item) {
        // pic is made visible and time hidden on every bind, so these rows never depend on the
        // layout's default visibility for those views.
        helper.getView(R.id.pic).setVisibility(View.VISIBLE);
        helper.setText(R.id.picText, item.img);
        SketchImageView imageView = (SketchImageView) helper.getView(R.id.pic);
        // A new DisplayOptions is built per bind, carrying the loading placeholder and GIF
        // decoding, and is set before displayImage so the request uses them.
        DisplayOptions options = new DisplayOptions();
        options.setLoadingImage(R.drawable.image_loading); // 显示正在加载中的图片
        options.setDecodeGifImage(true);// 设置解码GIF
        imageView.setOptions(options);
        imageView.setShowDownloadProgressEnabled(true);
        imageView.displayImage(item.img);
        helper.setText(R.id.content, item.title);
        helper.getView(R.id.time).setVisibility(View.GONE);
    }
}
