/*
 * Binds each forum post model to a list row. The row shows the author with up to three label
 * badges and a title whose colour, line count and prefix depend on the brief, the digest flag and
 * the status. It also shows an avatar and a media area. The media area holds either one scaled
 * image or video poster loaded through Glide, or a nine-grid for any other count. Tapping the
 * single image opens the video in an external player or the big image screen, then sends the
 * thread id to a read endpoint. The night flag given at construction picks the title colours and
 * the placeholder, while the digest prefix colour is read from shared preferences on each bind.
 */
package com.lanlemex.bbs.leyuapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.nekocode.badge.BadgeDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanlemex.bbs.leyuapp.BigImageActivity;
import com.lanlemex.bbs.leyuapp.R;
import com.lanlemex.bbs.leyuapp.myclass.MyList;
import com.lanlemex.bbs.leyuapp.utils.FunctionTool;
import com.lanlemex.bbs.leyuapp.utils.ScreenUtils;
import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.lzy.ninegrid.preview.NineGridViewClickAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 版块帖子列表集合适配器
 * */
public class QuickListAdapter extends BaseQuickAdapter<MyList, BaseViewHolder> {
    private boolean noimage;////无图模式
    /**
     * Kept apart from the base adapter's mContext, and both are used below; this one serves
     * colours, Glide, the screen width and the image intent.
     */
    private Context context;
    /**
     * Fixed at construction, this picks the title colours and the Glide placeholder but not the
     * digest prefix colour, which reads the "moon" preference instead.
     */
    private boolean ismoon = false;


    /**
     * isMoon is unboxed into ismoon, so it must not be null. When true, night colors and the
     * night placeholder are used. When noimage is true, no thumbnails are built.
     */
    public QuickListAdapter(List<MyList> data, boolean noimage, Context context, Boolean isMoon) {
        super(R.layout.items_lists, data);
        this.noimage = noimage;
        this.context = context;
        this.ismoon = isMoon;
    }

    /**
     * 状态1：审核中
     * 状态2：删除
     * 若都不满足以上为普通状态
     * */

    @Override
    protected void convert(BaseViewHolder helper, MyList item) {
        String brief = item.bbsname + " " + item.last_date;
        // The chained setters return the same holder. The brief is rendered as HTML and the counts
        // are turned into text. The plain author text set here is replaced below once badges are
        // appended.
        helper.setText(R.id.brief, Html.fromHtml(item.brief))
                .setText(R.id.thumbs, Integer.toString(item.likes))
                .setText(R.id.replys, Integer.toString(item.posts))
                .setText(R.id.author, item.author)
                .setText(R.id.mytid, Integer.toString(item.tid))
                .setText(R.id.bankuai, item.bbsname)
                .setText(R.id.bbsname, brief);

        TextView level = (TextView) helper.getView(R.id.level);
        TextView authorview = (TextView) helper.getView(R.id.author);

        // Labels are pipe-separated entries of the form text-bid-hexcolour. Each non-empty entry
        // among the first three needs three dash parts, a numeric second part and a hex third
        // part. Example: "Mod-0-ff0000|VIP-5-00ff00" on a post whose bid is 7 keeps Mod (bid 0)
        // and skips VIP (5 is not 7).
        CharSequence authorText = item.author;
        if(!TextUtils.isEmpty(item.label)){
            String[] labels = item.label.split("\\|");
            for (int i = 0; i < labels.length; i++){
                if(i < 3){
                    String label = labels[i];
                    if(!TextUtils.isEmpty(label)){
                        String[] parts = label.split("-");
                        String text = " " + parts[0] + " ";
                        int bid = Integer.parseInt(parts[1]);
                        if(bid <= 0 || bid == item.bid){
                            // The "FF" prefix makes the six-digit colour fully opaque. Parsing as
                            // a long allows values above Integer.MAX_VALUE, and the int cast keeps
                            // the ARGB bits: "FF" + "ff0000" gives 0xFFFF0000.
                            long color = Long.parseLong("FF" + parts[2], 16);
                            BadgeDrawable.Builder badgeBuilder = new BadgeDrawable.Builder()
                                    .type(BadgeDrawable.TYPE_ONLY_ONE_TEXT)
                                    .badgeColor((int) color)
                                    .text1(text);
                            SpannableString badge = badgeBuilder.build().toSpannable();
                            // TextUtils.concat keeps the badge's spans, so each accepted label
                            // adds a space and then its badge after the name.
                            authorText = TextUtils.concat(authorText, " ", badge);
                        }
                    }
                }
            }
        }
        authorview.setText(new SpannableString(authorText));

        // The level view is hidden on every bind, whatever the item holds.
        level.setVisibility(View.GONE);

        TextView title = (TextView) helper.getView(R.id.mytitle);
        // brief is hidden when it is empty, only "&nbsp;", or starts with subject. In that case a
        // non-empty brief overwrites item.subject on the model itself, and the title gets up to 3
        // lines.
        if (TextUtils.isEmpty(item.brief) || TextUtils.isEmpty(item.brief.replace("&nbsp;", "")) || item.brief.startsWith(item.subject)) {
            helper.getView(R.id.brief).setVisibility(View.GONE);
            if (!TextUtils.isEmpty(item.brief) && !TextUtils.isEmpty(item.brief.replace("&nbsp;", ""))) {
                // Once the subject is replaced, the brief starts with the subject on every later
                // bind of this item, so the row keeps taking this branch.
                item.subject = item.brief;
            }
            if (ismoon) {
                title.setTextColor(context.getResources().getColor(R.color.textOrgNight));
            } else {
                title.setTextColor(context.getResources().getColor(R.color.textOrg));
            }
            title.setMaxLines(3);
        } else {
            helper.getView(R.id.brief).setVisibility(View.VISIBLE);
            if (ismoon) {
                title.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                title.setTextColor(context.getResources().getColor(R.color.black));
            }
            title.setMaxLines(2);
        }

        // item.avatar must be non-null. A URL containing default.jpg shows the bundled default
        // icon and is not downloaded.
        if (item.avatar.contains("default.jpg")) {
            Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_avatar_default);
            CircleImageView imageView = (CircleImageView) helper.getView(R.id.avatar);
            // a load still pending from the row's earlier item must not replace the bundled icon
            Picasso.get().cancelRequest(imageView);
            imageView.setImageBitmap(bitmap);
        } else {
            CircleImageView imageView = (CircleImageView) helper.getView(R.id.avatar);
            Picasso.get().load(item.avatar).into(imageView);
        }
        // Digest posts get a two-character prefix. The subject is shown here as plain text and is
        // not parsed as HTML, unlike the other branch.
        if (item.digest == 1) {
            String prefix = "精·";
            String msg = prefix + item.subject;

            SpannableStringBuilder builder = new SpannableStringBuilder(msg);

            // ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
            ForegroundColorSpan foregroundColorSpan;
            // The prefix colour follows the "moon" flag in the "leyu" preferences file, not the
            // ismoon field.
            SharedPreferences preferences = mContext.getSharedPreferences("leyu", Context.MODE_PRIVATE);
            if (preferences.getBoolean("moon", false)) {
                foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#7FFF00"));
            } else {
                foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#008000"));
            }
            // The span covers only the prefix, indexes 0 to 2. EXCLUSIVE_EXCLUSIVE keeps the
            // colour from spreading to text inserted at its edges.
            builder.setSpan(foregroundColorSpan, 0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            helper.setText(R.id.mytitle, builder);
        } else {
            helper.setText(R.id.mytitle, Html.fromHtml(item.subject));
        }

        // This step runs after the digest step and replaces the title set there, so a digest post
        // under review shows only the review prefix. The review check wins over the deleted check.
        // A null status, or one holding neither word, keeps the earlier title.
        if (item.status != null) {
            if (item.status.contains("审核中")) {
                String prefix = "【审核中】";
                String msg = prefix + item.subject;
                SpannableStringBuilder builder = new SpannableStringBuilder(msg);
                ForegroundColorSpan foregroundColorSpan;
                foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#E64A19"));
                builder.setSpan(foregroundColorSpan, 0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                helper.setText(R.id.mytitle, builder);
            } else if (item.status.contains("已删除")) {
                String prefix = "【已删除】";
                String msg = prefix + item.subject;
                SpannableStringBuilder builder = new SpannableStringBuilder(msg);
                ForegroundColorSpan foregroundColorSpan;
                foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#388E3C"));
                builder.setSpan(foregroundColorSpan, 0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                helper.setText(R.id.mytitle, builder);
            }
        }


        //图片
        List<ImageInfo> imageInfo = new ArrayList<>();//图片

        // The model's flag is narrowed in place: it stays true only if it was already true and at
        // least one video exists. The code below and the click handler read this narrowed value.
        item.showVideo = item.showVideo && item.videos != null && item.videos.size() > 0;
        // In no-image mode imageInfo stays empty, so the grid branch below runs with an empty
        // adapter.
        if (!noimage) {
            // Only the first video's poster is used, as both the thumbnail and the big image.
            if (item.showVideo) {
                ImageInfo info = new ImageInfo();
                info.setThumbnailUrl(item.videos.get(0).poster);
                info.setBigImageUrl(item.videos.get(0).poster);
                imageInfo.add(info);
            } else {
                // item.images must be non-null here. Thumbnails whose URL contains ".gif", in any
                // case, are dropped, so only the remaining images count toward the single-image or
                // grid choice.
                for (int i = 0; i < item.images.size(); i++) {
                    if (!item.images.get(i).thumbImage.toLowerCase().contains(".gif")) {
                        ImageInfo info = new ImageInfo();
                        info.setThumbnailUrl(item.images.get(i).thumbImage);
                        info.setBigImageUrl(item.images.get(i).bigImage);
                        imageInfo.add(info);
                    }
                }
            }
        }

        NineGridView nineGridView = (NineGridView) helper.getView(R.id.nineGrid);
        ImageView image = (ImageView) helper.getView(R.id.singleImage);
        TextView picLabel = (TextView) helper.getView(R.id.picLabel);
        ImageView showVideo = (ImageView) helper.getView(R.id.showVideo);
        FrameLayout frameLayout = (FrameLayout) helper.getView(R.id.frameLayout);
        // The frame is reset to full width on every bind, because a recycled row may still carry
        // the wrap-content params set by an earlier single-image load.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        frameLayout.setLayoutParams(layoutParams);

        // Both overlays start hidden and only the load callback shows them, so a recycled row does
        // not keep them from its earlier item.
        picLabel.setVisibility(View.GONE);
        showVideo.setVisibility(View.GONE);
        // Exactly one entry uses the single image view; zero, two or more entries go to the grid.
        if (imageInfo.size() == 1) {
            image.setVisibility(View.VISIBLE);
            nineGridView.setVisibility(View.GONE);

            // The same drawable serves as placeholder and error image, with its night variant when
            // ismoon is set.
            int loadingImage = R.drawable.image_loading;
            if (ismoon) {
                loadingImage = R.drawable.image_loading_night;
            }
            RequestOptions options = new RequestOptions().
                    placeholder(loadingImage).
                    error(loadingImage);
            Glide
                    .with(context)
                    .asBitmap()
                    .load(imageInfo.get(0).getThumbnailUrl())
                    .apply(options)
                    .into(new ImageViewTarget<Bitmap>(image) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            if (resource == null) {
                                return;
                            }
                            int width = resource.getWidth();
                            int height = resource.getHeight();
                            Log.e("width_height", "width " + width + "--------height " + height);
                            Log.e("width_height", "url " + imageInfo.get(0).getThumbnailUrl());
                            int newwidth = 0, newheight;
                            // radio is height over width. A value below 2.0 takes the normal-shape
                            // path, and 2.0 or more takes the tall path.
                            double radio = 1.0 * height / width;
                            Log.e("width_height", "radio " + radio);
                            int window_width = ScreenUtils.getScreenWidth(QuickListAdapter.this.context);

                            if (radio < 2.0) {
                                double tmp = 1.0 * width / height;
                                Log.e("width_height", "tmp " + tmp);
                                // The width fraction grows slowly with width/height and is capped
                                // at 1. Because radio is below 2, tmp is above 0.5, so the
                                // fraction is at least 0.5. Example on a 1080-pixel screen: a
                                // square image gives 0.5 + 0.5/3 = 0.667, so 720x720, and 1000x500
                                // gives 1.0, so 1080x540.
                                double fradio = 0.5 + (tmp - 0.5) / 3;
                                Log.e("width_height", "fradio " + fradio);
                                if (fradio > 1) {
                                    fradio = 1;
                                }
                                newwidth = (int) (fradio * window_width);
                                // The height keeps the source aspect ratio at the new width.
                                newheight = (int) ((1.0 * newwidth / width) * height);
                                resource = Bitmap.createScaledBitmap(resource, newwidth, newheight, true);
                            } else {
                                // Tall images get a box half the screen wide and one screen high,
                                // and FunctionTool.scaleBitmap fits them into it. Example:
                                // 500x1500 has radio 3.0, so on a 1080 screen the box is 540x1080
                                // and, since 3.0 is above 2.3, the label shows unless this is a
                                // video poster.
                                newwidth = (int) (window_width * 0.5);
                                newheight = window_width;
                                resource = FunctionTool.scaleBitmap(resource, newwidth, newheight);
                                if (!item.showVideo && radio > 2.3) {
                                    picLabel.setVisibility(View.VISIBLE);
                                }
                            }
                            // The view's existing params object is changed in place and not
                            // replaced.
                            ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
                            layoutParams.height = newheight;
                            layoutParams.width = newwidth;
                            Log.e("width_height", "width1 " + layoutParams.width + "--------height2 " + layoutParams.height);
                            image.setImageBitmap(resource);

                            /**
                             * 判断是否显示视频标识
                             */
                            if (item.showVideo) {
                                // The play overlay appears only once the poster has loaded.
                                showVideo.setVisibility(View.VISIBLE);
                            }

                            // After a load the frame shrinks to wrap its content. The full-width
                            // reset near the start of the media section undoes this on the row's
                            // next bind.
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            frameLayout.setLayoutParams(params);

                        }

                        // This only delegates to the superclass.
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            super.onResourceReady(resource, transition);
                        }
                    });

            // For a video, an ACTION_VIEW intent with a video MIME type opens the first video's
            // URL. Otherwise the big image screen opens. In both cases a POST carrying the thread
            // id follows, and its response is ignored.
            image.setOnClickListener(view -> {
                if (item.showVideo) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(item.videos.get(0).video);
                    intent.setDataAndType(uri, "video/*");
                    mContext.startActivity(intent);
                } else {
                    startImageActivity(imageInfo.get(0).getBigImageUrl());
                }
                String url = "https://forum.example/index/api/read";
                OkGo.<String>post(url)//
                        .params("tid", item.tid)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                            }
                        });
            });
        } else {
            // This branch also handles the empty list, so no-image rows show an empty grid. A
            // single-image load still pending from the row's earlier item is cleared.
            Glide.with(context).clear(image);
            nineGridView.setVisibility(View.VISIBLE);
            image.setVisibility(View.GONE);
            showVideo.setVisibility(View.GONE);
            // A new click adapter is built on each bind from imageInfo, which may be empty.
            nineGridView.setAdapter(new NineGridViewClickAdapter(mContext, imageInfo));
        }
    }

    //打开图片Activity
    private void startImageActivity(String url) {
        //在此进行图片查看

        Intent intent = new Intent(context, BigImageActivity.class);
        // The URL travels as the "url" extra. The intent is built with context but started through
        // the base adapter's mContext.
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }
}
