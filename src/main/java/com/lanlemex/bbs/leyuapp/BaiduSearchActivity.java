/*
 * Pages through a cloud-drive search for the intent's "keyword". Each load requests the current
 * page from the remote search service and appends the results to a quick adapter. The page counter
 * advances only on success, so a failed page is requested again when the user retries from the
 * load-more row. The adapter's load-more listener calls load each time the list reaches its end.
 * The empty view starts as a loading indicator and is replaced by a message once a reply or a
 * failure arrives. Tapping a row opens its url in X5WebActivity.
 */
package com.lanlemex.bbs.leyuapp;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.lanlemex.bbs.leyuapp.myclass.Yunsou;
import com.lanlemex.bbs.leyuapp.myclass.YunsouListMsg;
import com.lanlemex.bbs.leyuapp.utils.FunctionTool;
import com.lanlemex.bbs.leyuapp.utils.ThemeUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;

/**
 * All cloud-drive results for "keyword" (JuheSearchActivity shows the first five), page by page
 * while fewer than the reply's counts are shown.
 */
public class BaiduSearchActivity extends AppCompatActivity {
    private String keyword;
    /**
     * Next page to request, starting at 1; only a successful reply advances it.
     */
    private int page = 1;
    private BaseQuickAdapter<Yunsou, BaseViewHolder> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(ThemeUtil.getMyTheme(getApplicationContext()));
        setContentView(R.layout.activity_baidu_search);
        // The starting intent must carry extras containing "keyword".
        keyword = getIntent().getExtras().getString("keyword");
        ThreadActivity.initToolBar(this, keyword);
        RecyclerView recyclerview = findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BaseQuickAdapter<Yunsou, BaseViewHolder>(R.layout.item_list_text, new ArrayList<>()) {
            @Override
            protected void convert(BaseViewHolder helper, Yunsou item) {
                // the same row as JuheSearchActivity's
                String type = typeName(item.type);
                SpannableStringBuilder ssb = new SpannableStringBuilder(type);
                // Only the type label, e.g. "[视频]" for type "2", is coloured. The title appended
                // after it is parsed as HTML, so tags inside it render as formatting instead of
                // literal text.
                ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#E64A19")), 0, type.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.append(Html.fromHtml(item.title));
                helper.setText(R.id.title, ssb);
            }
        };
        adapter.setOnItemClickListener((a, view, position) ->
                FunctionTool.startX5WebActivity(this, adapter.getData().get(position).url));
        adapter.setLoadMoreView(new CustomLoadMoreView());
        // Passing the RecyclerView lets the adapter call load when the list is scrolled to its
        // last row.
        adapter.setOnLoadMoreListener(this::load, recyclerview);
        // The list shows this loading view until the first reply; showEmpty replaces it.
        adapter.setEmptyView(FunctionTool.getLoadingView(this, null));
        recyclerview.setAdapter(adapter);
        load();
    }

    private static String typeName(String type) {
        // String.valueOf turns a null type into "null", which falls through to the default label
        // instead of making the switch throw.
        switch (String.valueOf(type)) {
            case "6": return "[种子]";
            case "2": return "[视频]";
            case "5": return "[压缩]";
            case "0": return "[文件夹]";
            case "1": return "[音乐]";
            case "4": return "[文档]";
            default: return "[其他]";
        }
    }

    private void load() {
        // The keyword is URI-encoded so spaces and non-ASCII characters survive in the query;
        // results are ordered by feed time.
        OkGo.<String>get("https://api.search-app.example/pc/app?keyword=" + Uri.encode(keyword) + "&order=feedtime&page=" + page)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        // A body without "errno" is not the expected JSON, so it is treated like a
                        // network failure: the failure text is shown and the load-more row offers
                        // a retry.
                        if (json == null || !json.contains("errno")) {
                            onError(response);
                            return;
                        }
                        YunsouListMsg msg = new Gson().fromJson(json, YunsouListMsg.class);
                        // A non-zero errno ends paging; the server's message is shown only if
                        // nothing is listed yet.
                        if (msg.errno != 0) {
                            showEmpty(msg.msg);
                            adapter.loadMoreEnd();
                            return;
                        }
                        page++;
                        adapter.addData(msg.data);
                        // Paging stops on an empty page or once the list holds at least counts
                        // items. For example, with counts 25 and 20 rows already shown, 5 more
                        // arriving makes 25 and ends paging.
                        if (msg.data.isEmpty() || adapter.getData().size() >= msg.counts)
                            adapter.loadMoreEnd();
                        else
                            adapter.loadMoreComplete();
                        // showEmpty does nothing once rows exist, so this text appears only when
                        // the first successful page is empty.
                        showEmpty("暂时没有找到相关结果，建议更换关键字进行搜索！");
                    }

                    @Override
                    public void onError(Response<String> response) {
                        showEmpty("加载失败，请稍后重试！");
                        // loadMoreFail shows the tap-to-retry row; because page was not
                        // incremented, a retry requests the same page again.
                        adapter.loadMoreFail();
                    }
                });
    }

    /** Replaces the loading view with the text when nothing is listed. */
    private void showEmpty(String text) {
        // Once rows are listed, the list itself stays on screen and no message view is built.
        if (!adapter.getData().isEmpty())
            return;
        TextView tv = new TextView(this);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, 100, 0, 0);
        tv.setText(text);
        adapter.setEmptyView(tv);
    }
}
