/*
 * Shows the chosen images in a RecyclerView grid and adds one add cell at the end while fewer than
 * maxImgCount images are held. Each image is loaded through ImagePicker's shared image loader. The
 * constructor goes through setImages, so mData is set before the grid first asks for its size.
 * Clicks reach the listener with the adapter position read at click time, or ITEM_ADD for the add
 * cell.
 */
package com.lanlemex.bbs.leyuapp.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlemex.bbs.leyuapp.R;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid of chosen images, followed by an "add" cell while fewer than maxImgCount are chosen.
 * A click reports the image's position, or -1 for the add cell.
 */
public class ImagePickerAdapter extends RecyclerView.Adapter<ImagePickerAdapter.ViewHolder> {
    /**
     * Value reported for the add cell. It can't clash with an image index, since those start at 0.
     */
    private static final int ITEM_ADD = -1;
    private final Activity mActivity;
    private final int maxImgCount;
    private ArrayList<ImageItem> mData;
    private OnRecyclerViewItemClickListener listener;

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
    }

    public ImagePickerAdapter(Activity activity, List<ImageItem> data, int maxImgCount) {
        this.mActivity = activity;
        this.maxImgCount = maxImgCount;
        setImages(data);
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    public void setImages(List<ImageItem> data) {
        // The list is copied, so later changes to the caller's list don't reach the grid until
        // setImages runs again. getImages returns this internal copy. A null argument throws here.
        mData = new ArrayList<>(data);
        notifyDataSetChanged();
    }

    public List<ImageItem> getImages() {
        return mData;
    }

    @Override
    public int getItemCount() {
        // Example: with maxImgCount 9 and 3 images there are 4 cells, the last being add. With 9
        // images there are 9 cells and no add cell.
        return mData.size() < maxImgCount ? mData.size() + 1 : mData.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.list_item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A position equal to the image count can only be the trailing add cell, because
        // getItemCount adds that cell only when there is room.
        if (position == mData.size()) {
            holder.image.setScaleType(ImageView.ScaleType.CENTER);
            holder.image.setImageResource(android.R.drawable.ic_menu_add);
        } else {
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImagePicker.getInstance().getImageLoader().displayImage(mActivity, mData.get(position).path, holder.image, 0, 0);
        }
        holder.itemView.setOnClickListener(v -> {
            // The position is read on click rather than captured at bind time, so a holder that
            // has moved reports its current slot. NO_POSITION, which occurs while a layout change
            // is pending, is ignored.
            int clicked = holder.getAdapterPosition();
            if (listener != null && clicked != RecyclerView.NO_POSITION) {
                listener.onItemClick(v, clicked == mData.size() ? ITEM_ADD : clicked);
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            // The cast requires the root of list_item_image to be an ImageView. Any other root
            // throws ClassCastException when the holder is created.
            image = (ImageView) itemView;
        }
    }
}
