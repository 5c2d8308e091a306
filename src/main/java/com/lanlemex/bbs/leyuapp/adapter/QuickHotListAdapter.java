/*
 * Binds MyList posts to items_hotlist rows and chooses one of three picture layouts per post.
 * convert first collects the post's non-GIF images, then, unless the adapter was built with
 * noimage true, shows them as a nine-grid when there are three or more, as one thumbnail when
 * there are one or two, and as text only when there are none. Pinned posts get a colored prefix on
 * the title, and the footer texts and tid are set last.
 */
package com.lanlemex.bbs.leyuapp.adapter;

import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanlemex.bbs.leyuapp.R;
import com.lanlemex.bbs.leyuapp.myclass.MyList;
import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.lzy.ninegrid.preview.NineGridViewClickAdapter;

import java.util.ArrayList;
import java.util.List;

public class QuickHotListAdapter extends BaseQuickAdapter<MyList, BaseViewHolder> {
    /**
     * Fixed at construction; when true every row is text only, whatever images the post has.
     */
    private Boolean noimage;
    public QuickHotListAdapter(List<MyList> data, Boolean noimage){
        super(R.layout.items_hotlist, data);
        this.noimage = noimage;
    }
    @Override
    protected void convert(BaseViewHolder helper, MyList item) {
        TextView titleText = helper.getView(R.id.mytitle);
        TextView briefText = helper.getView(R.id.brief);
        TextView tidText = helper.getView(R.id.mytid);
        TextView rightText = helper.getView(R.id.right);
        ImageView imageView = helper.getView(R.id.image);
        TextView leftText = helper.getView(R.id.left);
        NineGridView nineGridView = helper.getView(R.id.nineGrid);

        // GIF images are left out of the preview
        List<ImageInfo> imageInfo = new ArrayList<>();
        // Each entry keeps both URLs, the thumbnail for the grid or single image and the big one
        // for the click preview; the lowercase check on bigImage drops both "A.GIF" and
        // "a.gif?x=1".
        for (int i = 0; i < item.images.size(); i++) {
            if(!item.images.get(i).bigImage.toLowerCase().contains(".gif")) {
                ImageInfo info = new ImageInfo();
                info.setThumbnailUrl(item.images.get(i).thumbImage);
                info.setBigImageUrl(item.images.get(i).bigImage);
                imageInfo.add(info);
            }
        }
        // Each branch below sets the visibility of the grid, the single image and the brief, since
        // a recycled row may still show another post's layout.
        titleText.setMaxLines(2);
        if(this.noimage){
            nineGridView.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            titleText.setText(item.subject);
            briefText.setVisibility(View.VISIBLE);
            // Only this mode runs brief through Html.fromHtml; the image modes below set it as
            // plain text.
            briefText.setText(Html.fromHtml(item.brief));
            briefText.setMaxLines(2);
        }else {

            // Four images with one GIF leave three entries, enough for the grid; two images that
            // are both GIFs leave none and fall to the text-only case.
            if (imageInfo.size() >= 3) {
                imageView.setVisibility(View.GONE);
                nineGridView.setVisibility(View.VISIBLE);
                titleText.setText(item.subject);
                briefText.setVisibility(View.GONE);
                nineGridView.setAdapter(new NineGridViewClickAdapter(mContext, imageInfo));
            } else if (imageInfo.size() == 0) {
                nineGridView.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                titleText.setText(item.subject);
                briefText.setVisibility(View.VISIBLE);
                briefText.setText(item.brief);
                briefText.setMaxLines(2);
            } else {
                nineGridView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                RequestOptions imgOptions = new RequestOptions();
                // fitCenter scales the first non-GIF thumbnail into the view, and the brief is cut
                // to one line here against two in the text-only case.
                imgOptions.fitCenter();
                Glide.with(mContext)
                        .applyDefaultRequestOptions(imgOptions)
                        .load(imageInfo.get(0).getThumbnailUrl())
                        .into(imageView);
                titleText.setText(item.subject);
                briefText.setVisibility(View.VISIBLE);
                briefText.setText(item.brief);
                briefText.setMaxLines(1);
            }
        }
        if(item.top == 1){
            // Replaces the title set above; the prefix "置顶·" is three chars, so the span from 0 to
            // 3 colors exactly the prefix and leaves the subject in the normal color.
            SpannableStringBuilder ss = new SpannableStringBuilder("置顶·"+item.subject);
            ForegroundColorSpan mColorSpan = new ForegroundColorSpan(Color.parseColor("#ff00ddff"));
            ss.setSpan(mColorSpan, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleText.setText(ss);
        }
        helper.setText(R.id.author, item.author).setText(R.id.bankuai, item.bbsname);
        leftText.setText(item.author + " " + item.last_date);
        // posts is followed directly by 回复, so 12 posts shows as "12回复".
        rightText.setText(item.bbsname + " " + item.posts + "回复");
        tidText.setText(Integer.toString(item.tid));
    }
}
