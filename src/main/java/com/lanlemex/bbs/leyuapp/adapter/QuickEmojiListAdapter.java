/*
 * Fills each emoji row with its name and imgName text and loads the item's img into the image view
 * through Picasso.
 */
package com.lanlemex.bbs.leyuapp.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanlemex.bbs.leyuapp.R;
import com.lanlemex.bbs.leyuapp.myclass.EmojiList;
import com.squareup.picasso.Picasso;

import java.util.List;

public class QuickEmojiListAdapter extends BaseQuickAdapter<EmojiList, BaseViewHolder> {

    public QuickEmojiListAdapter(List<EmojiList> data){
        super(R.layout.item_list_emoji, data);
    }
    @Override
    protected void convert(BaseViewHolder helper, EmojiList item) {
        helper.setText(R.id.name, item.name)
                .setText(R.id.imgName, item.imgName);
        // Picasso cancels any earlier request on the same ImageView, so a recycled row ends up
        // with this emoji's image and not an older one.
        Picasso.get().load(item.img).into((ImageView) helper.getView(R.id.img));
    }

}
