/*
 * Binds forum post rows in a RecyclerView and forwards row taps to an OnItemClickListener. For
 * each post it chooses between text only, a single thumbnail or a nine-grid of images. Each row
 * view is tagged with its adapter position during binding, and the shared onClick reads that tag
 * back to report the position. setData replaces the list and addData appends to the current one;
 * both redraw every row.
 */
package com.lanlemex.bbs.leyuapp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lanlemex.bbs.leyuapp.R;
import com.lanlemex.bbs.leyuapp.myclass.MyList;
import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.lzy.ninegrid.preview.NineGridViewClickAdapter;

import java.util.ArrayList;
import java.util.List;

public class HotListAdapter extends RecyclerView.Adapter implements View.OnClickListener{
    private List<MyList> mydata;
    private Context context;
    /**
     * When true, every row is text only and the brief is rendered as HTML.
     */
    private boolean noimage;
    Bitmap bmp;
    @Override
    public void onClick(View view) {
        if (mOnItemClickListener != null) {
            //注意这里使用getTag方法获取数据
            mOnItemClickListener.onItemClick(view,(int)view.getTag());
        }
    }
    public HotListAdapter(List<MyList> data, Context context, boolean noimage) {
        this.mydata = data;
        this.context = context;
        this.noimage = noimage;
    }
    public  void setData(List<MyList> list){
        this.mydata=list;
        notifyDataSetChanged();
    }
    /**
     * Appends into the list passed in last, so the caller's list object is changed too.
     */
    public  void addData(List<MyList> list){
        this.mydata.addAll(list);
        notifyDataSetChanged();
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_hotlist, parent, false);
        ListViewHolder viewHolder = new ListViewHolder(view);
        // One listener, the adapter itself, serves every row view.
        view.setOnClickListener(this);
        return viewHolder;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyList post = mydata.get(position);
        ListViewHolder listHolder = (ListViewHolder) holder;

        //生成九宫格上图列表
        List<ImageInfo> imageInfo = new ArrayList<>();
        // GIFs are skipped by checking the big image URL, so a post whose only images are GIFs is
        // shown as text only.
        for (int i = 0; i < post.images.size(); i++) {
            if(!post.images.get(i).bigImage.toLowerCase().contains(".gif")){
                ImageInfo info = new ImageInfo();
                info.setThumbnailUrl(post.images.get(i).thumbImage);
                info.setBigImageUrl(post.images.get(i).bigImage);
                imageInfo.add(info);
            }
        }
        listHolder.mytitle.setMaxLines(2);
        // Only this branch parses brief as HTML; the other branches show it as raw text.
        if(noimage){
            listHolder.nineGrid.setVisibility(View.GONE);
            listHolder.imageView.setVisibility(View.GONE);
            listHolder.mytitle.setText(post.subject);
            listHolder.brief.setVisibility(View.VISIBLE);
            listHolder.brief.setText(Html.fromHtml(post.brief));
            listHolder.brief.setMaxLines(2);
        }else{
            // Three or more images use the nine-grid, and one or two show only the first
            // thumbnail. With none, the row falls back to the title and two lines of brief.
            if(imageInfo.size()>=3){
                listHolder.imageView.setVisibility(View.GONE);
                listHolder.nineGrid.setVisibility(View.VISIBLE);
                listHolder.mytitle.setText(post.subject);
                listHolder.brief.setVisibility(View.GONE);
                NineGridViewClickAdapter adapter = new NineGridViewClickAdapter(context, imageInfo);
                listHolder.nineGrid.setAdapter(adapter);
            }else if(imageInfo.size()==0){
                listHolder.nineGrid.setVisibility(View.GONE);
                listHolder.imageView.setVisibility(View.GONE);
                listHolder.mytitle.setText(post.subject);
                listHolder.brief.setVisibility(View.VISIBLE);
                listHolder.brief.setText(post.brief);
                listHolder.brief.setMaxLines(2);
            }else{
                listHolder.nineGrid.setVisibility(View.GONE);
                listHolder.imageView.setVisibility(View.VISIBLE);
                RequestOptions options = new RequestOptions();
                options.fitCenter();
                Glide.with(context).applyDefaultRequestOptions(options)
                        .load(imageInfo.get(0).getThumbnailUrl())
                        .into(listHolder.imageView);
                listHolder.mytitle.setText(post.subject);
                listHolder.brief.setVisibility(View.VISIBLE);
                listHolder.brief.setText(post.brief);
                listHolder.brief.setMaxLines(1);
            }
        }

        // Replaces the title set above with a prefixed copy. The span covers indices 0 to 3,
        // exactly the three characters of the prefix, so only the prefix is colored. This applies
        // in every layout branch.
        if (post.top==1){
            SpannableStringBuilder builder = new SpannableStringBuilder("置顶·" + post.subject);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#ff00ddff"));
            builder.setSpan(colorSpan, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            listHolder.mytitle.setText(builder);
        }
        String left = post.author + " " + post.last_date;
        listHolder.mleft.setText(left);
        String right = post.bbsname + " " + Integer.toString(post.posts) + "回复";
        listHolder.mright.setText(right);
        listHolder.mtid.setText(Integer.toString(post.tid));
        // onClick reads this bind-time position. Since setData and addData call
        // notifyDataSetChanged, every row is rebound and its tag refreshed.
        holder.itemView.setTag(position);
    }
    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }
    @Override
    public int getItemCount() {
        return mydata.size();
    }
    /**
     * Looks up the row's views once per inflated layout so that binding does not search the view
     * tree again.
     */
    class ListViewHolder extends RecyclerView.ViewHolder {
        public TextView mytitle;
        public TextView brief;
        public TextView mtid;
        public TextView mright;
        public ImageView imageView;
        public TextView mleft;
        public NineGridView nineGrid;
        public ListViewHolder(View itemView) {
            super(itemView);
            mytitle = (TextView) itemView.findViewById(R.id.mytitle);
            brief = itemView.findViewById(R.id.brief);
            mtid = (TextView) itemView.findViewById(R.id.mytid);
            mright = (TextView) itemView.findViewById(R.id.right);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            mleft = (TextView) itemView.findViewById(R.id.left);
            nineGrid = itemView.findViewById(R.id.nineGrid);
        }
    }


    private OnItemClickListener mOnItemClickListener = null;

    //define interface
    public static interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

}
