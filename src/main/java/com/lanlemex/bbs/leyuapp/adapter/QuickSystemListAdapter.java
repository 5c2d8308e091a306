/*
 * Binds system notices: the time is set as plain text, and the note is rendered by RichText as
 * clickable HTML whose link taps open FunctionTool's web activity.
 */
package com.lanlemex.bbs.leyuapp.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanlemex.bbs.leyuapp.R;
import com.lanlemex.bbs.leyuapp.myclass.SystemNote;
import com.lanlemex.bbs.leyuapp.utils.FunctionTool;
import com.zzhoujay.richtext.RichText;

import java.util.List;

/**
 * 系统通知列表
 * */
public class QuickSystemListAdapter extends BaseQuickAdapter<SystemNote, BaseViewHolder> {

    public QuickSystemListAdapter(List<SystemNote> data) {
        super(R.layout.items_system_note, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SystemNote item) {
        // The note is first set as plain text. The RichText call below then renders the HTML into
        // the same view, replacing that text.
        helper.setText(R.id.note, item.note)
                .setText(R.id.time, item.time);

        TextView msgTitle = (TextView) helper.getView(R.id.note);
        RichText.fromHtml(item.note)
                .clickable(true)
                .urlClick(s -> {
                    FunctionTool.startX5WebActivity(mContext, s);
                    // Returning true marks the link click as handled by this callback.
                    return true;
                })
                .into(msgTitle);
    }
}
