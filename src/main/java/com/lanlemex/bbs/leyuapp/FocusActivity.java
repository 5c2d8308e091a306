/*
 * Shows a paged list of posts by the users that the signed-in user follows, fetched as JSON from
 * the forum API into a quick adapter inside a pull-to-refresh layout. initData loads the first
 * page with no page parameter. It moves posts marked top and the notices into a header built by
 * getHeaderView, and hands the remaining posts to the adapter. The adapter's load-more listener
 * then asks for page 1, 2 and so on and appends them, sharing the page counter and the last parsed
 * reply in lm with initData. Tapping a row writes it to the local history table and opens the
 * thread screen.
 */
package com.lanlemex.bbs.leyuapp;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.lanlemex.bbs.leyuapp.adapter.QuickListAdapter;
import com.lanlemex.bbs.leyuapp.database.HistoryBean;
import com.lanlemex.bbs.leyuapp.database.HistoryDao;
import com.lanlemex.bbs.leyuapp.myclass.ListMsg;
import com.lanlemex.bbs.leyuapp.myclass.MyList;
import com.lanlemex.bbs.leyuapp.utils.FunctionTool;
import com.lanlemex.bbs.leyuapp.utils.ThemeUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class FocusActivity extends AppCompatActivity {
    LeyuApp myapp;
    Toolbar toolbar;
    RecyclerView recyclerview;
    SmartRefreshLayout refreshLayout;
    QuickListAdapter adapter;
    /**
     * Last parsed reply; each successful first-page or load-more response overwrites it, so it
     * holds whichever of them arrived last.
     */
    ListMsg lm;
    /**
     * Posts of the first page only, as received before the split into top and ordinary posts;
     * pages added by load-more are not put here.
     */
    List<MyList> mydata;
    View emptyView;
    View errorView;
    /**
     * Index of the last page asked for: 0 stands for the first request, which sends no page
     * parameter, so the first load-more asks for page=1.
     */
    int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so the views inflated from the layout take the chosen theme.
        setTheme(ThemeUtil.getMyTheme(getApplicationContext()));
        setContentView(R.layout.activity_focus);
        myapp = (LeyuApp) getApplication();
        initToolBar();
        page=0;

        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // Pull-up loading in the refresh layout stays off; further pages come only from the
        // adapter's own load-more footer.
        refreshLayout.setEnableLoadMore(false);

        //线性管理器
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        recyclerview.setLayoutManager(mLinearLayoutManager);
        recyclerview.setHasFixedSize(true);


        // Used as the adapter's empty view when the first request fails; a tap swaps in a loading
        // view and repeats the first request. The adapter is created further down, but the
        // listener reads it only when tapped.
        errorView = getLayoutInflater().inflate(R.layout.error_retry_view, null);
        errorView.setOnClickListener(v -> {
            adapter.setEmptyView(FunctionTool.getLoadingView(this, null));
            initData();
        });

        emptyView = getLayoutInflater().inflate(R.layout.empty_view, null);
        TextView emptyWords = (TextView) emptyView.findViewById(R.id.emptyWords);
        // Default hint, replaced below by the sign-in hint or, after an empty first reply, by the
        // follow hint.
        emptyWords.setText("暂时没有发现相关帖子");

        adapter = new QuickListAdapter(null, FunctionTool.noimage(this), getApplicationContext(),myapp.is_moon);
        // The next page is requested once the list scrolls to within five items of its end.
        adapter.setPreLoadNumber(5);
        adapter.setLoadMoreView(new CustomLoadMoreView());
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                        String lytoken=FunctionTool.search_string(myapp.bbstoken,"lytoken=",";");
                        // 更新页码
                        page++;
                        // page was just increased, so after initData has reset it to 0 the first
                        // footer request carries page=1, the next page=2.
                        OkGo.<String>get(myapp.appdomain + "/index/api/appfocuslist?userid=" + myapp.userid + "&lytoken=" + lytoken + "&page=" +page+"&v="+myapp.version).execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                Gson gson = new Gson();
                                lm = gson.fromJson(response.body(), ListMsg.class);
                                // An empty page marks paging as finished, so the footer stops
                                // requesting further pages.
                                if (lm.data.size() == 0) {
                                    adapter.loadMoreEnd();
                                } else {
                                    adapter.addData(lm.data);
                                    adapter.loadMoreComplete();
                                }
                            }

                            @Override
                            public void onError(Response<String> response) {
                                // a retry from the footer asks for the failed page again
                                page--;
                                adapter.loadMoreFail();
                                super.onError(response);
                            }
                        });
            }
        }, recyclerview);

        recyclerview.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                // A pull reloads from the first page; initData resets page to 0 and replaces the
                // list.
                initData();
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Values are read back from the tapped row's views rather than from the adapter's
                // data, so the history entry and the URL use exactly what the row shows.
                TextView mytid = (TextView) view.findViewById(R.id.mytid);
                TextView author=(TextView) view.findViewById(R.id.author);
                TextView mytitle=(TextView) view.findViewById(R.id.mytitle);
                TextView bankuai=(TextView) view.findViewById(R.id.bankuai);

                // If the id text is not a number, Long.valueOf throws, the catch drops only the
                // history entry, and the thread is still opened with that text in the URL.
                try{
                    // The visit time is stored in whole seconds: for example 12,345 ms divided by
                    // 1000 gives 12.
                    HistoryBean histbean = new  HistoryBean(Long.valueOf(mytid.getText().toString()),
                            System.currentTimeMillis()/1000,
                            mytitle.getText().toString(),bankuai.getText().toString(),author.getText().toString());
                    HistoryDao.insert(histbean);
                } catch (Exception e) {e.printStackTrace();}

                Intent intent =new Intent(FocusActivity.this,ThreadActivity.class);
                Bundle bundle=new Bundle();
                bundle.putString("url",myapp.appdomain+"/t/"+mytid.getText().toString());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // A user id above zero counts as signed in; otherwise no request is made, refresh and
        // load-more are both switched off and the sign-in hint is the only content.
        if (myapp.userid > 0) {
            adapter.setEmptyView(FunctionTool.getLoadingView(FocusActivity.this, null));
            initData();
        }else{
            emptyWords.setText("您还没有登录，建议您登录后再刷新此页");
            adapter.setEmptyView(emptyView);
            adapter.setEnableLoadMore(false);
            refreshLayout.setEnableRefresh(false);
        }
    }

    private void initData() {
        // Reset first so that load-more after a refresh continues from page 1 again.
        page = 0;
        String lytoken = FunctionTool.search_string(myapp.bbstoken, "lytoken=", ";");
        // Unlike the load-more request, this one sends no page parameter.
        OkGo.<String>get(myapp.appdomain + "/index/api/appfocuslist?userid=" + myapp.userid + "&lytoken=" + lytoken + "&v="+myapp.version).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                refreshLayout.finishRefresh(true);

                Gson gson = new Gson();
                lm = gson.fromJson(response.body(), ListMsg.class);
                mydata = lm.data;
                // An empty first page shows the follow hint and turns off load-more and
                // pull-to-refresh; the return skips the header and list steps below.
                if (lm.data.isEmpty()) {
                    TextView emptyWords = (TextView) emptyView.findViewById(R.id.emptyWords);
                    emptyWords.setText("您关注的用户还没有发表帖子\n快多去关注一些用户吧!");
                    adapter.setEmptyView(emptyView);
                    adapter.setEnableLoadMore(false);
                    refreshLayout.setEnableRefresh(false);
                    return;
                }
                // 处理后的数据
                List<MyList> dataList_old = new ArrayList<>();
                List<MyList> dataList_add_top = new ArrayList<>();
                List<MyList> dataList_add_notice = new ArrayList<>();

                // Posts with top == 1 go to the header and all others, whatever their top value,
                // fill the list; for example top values 1, 0, 1, 2 put two posts in the header and
                // two in the list.
                for (MyList post : mydata) {
                    if (post.top == 1) {
                        dataList_add_top.add(post);
                    } else {
                        dataList_old.add(post);
                    }
                }

                for (MyList notice: lm.gonggao) {
                    dataList_add_notice.add(notice);
                }

                // A header is built only when there is at least one top post or notice, so a note
                // with neither is not shown.
                if (dataList_add_top.size() > 0 || dataList_add_notice.size() > 0) {
                    adapter.setHeaderView(getHeaderView(dataList_add_top, dataList_add_notice,lm.note));
                }
                // setNewData replaces the list contents, so a refresh drops pages that load-more
                // had appended.
                adapter.setNewData(dataList_old);

                if (lm.data.size() == 0) {
                    TextView emptyWords = (TextView) emptyView.findViewById(R.id.emptyWords);
                    emptyWords.setText("您关注的用户还没有发表帖子\n快多去关注一些用户吧!");
                    adapter.setEmptyView(emptyView);
                    adapter.setEnableLoadMore(false);
                    refreshLayout.setEnableRefresh(false);
                    Toast.makeText(FocusActivity.this, "已全部加载完成！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // A failed first request leaves the retry view as the only content and stops
                // load-more; tapping it calls initData again.
                adapter.setEmptyView(errorView);
                refreshLayout.finishRefresh(false);
                adapter.setEnableLoadMore(false);
            }
        });
    }

    private void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.thread_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setBackgroundColor(getResources().getColor(ThemeUtil.getThemeColor(getApplicationContext(), true)));
        toolbar.setTitle("关注者动态");
        toolbar.setNavigationIcon(R.drawable.icon_left_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void startLoginActivity(){
        Intent intent =new Intent(FocusActivity.this,LoginActivity.class);
        Bundle bundle=new Bundle();
        bundle.putString("url",myapp.appdomain+"/signin");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Builds the list header: an optional HTML note, then one row per notice, then top posts while
     * the running row count allows. Each row opens its thread by id.
     */
    private View getHeaderView(List<MyList> data,List<MyList> data_notice,String mynote){
        View view = getLayoutInflater().inflate(R.layout.layout_list_top, null);
        LinearLayout mlayout = (LinearLayout) view.findViewById(R.id.layout);

        LinearLayout noteLayout = (LinearLayout) view.findViewById(R.id.noteLayout);
        HtmlTextView noteText = (HtmlTextView) view.findViewById(R.id.noteText);

        // A null or empty note hides its block, so only the notice and top rows remain.
        if (mynote == null || mynote.isEmpty()) {
            noteLayout.setVisibility(View.GONE);
            noteText.setHtml("");
        } else {
            noteLayout.setVisibility(View.VISIBLE);
            // Images referenced in the note's HTML are loaded over HTTP by HtmlHttpImageGetter
            // into the same view.
            noteText.setHtml(mynote, new HtmlHttpImageGetter(noteText));
        }
        // A long press copies the note's displayed text to the clipboard.
        noteText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // 获取剪切板管理器
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // 设置内容到剪切板
                cm.setText(noteText.getText());
                Toast.makeText(getApplicationContext(), "该内容已成功复制到剪切板", Toast.LENGTH_LONG).show();
                // Returning false reports the long press as not consumed.
                return false;
            }
        });

        // Counts header rows across both loops: every notice is added, top posts only while the
        // count is at most 5. With 2 notices, top posts are added at counts 2, 3, 4 and 5, giving
        // 4 tops and 6 rows; with 6 or more notices no top post appears.
        int dataNumber = 0;
        for (final MyList notice : data_notice) {
            dataNumber++;
            View itemView = getLayoutInflater().inflate(R.layout.list_layout_header, null);
            TextView frontTV = (TextView) itemView.findViewById(R.id.title);
            String frontText = "公告  ";
            SpannableStringBuilder style = new SpannableStringBuilder(frontText + notice.subject);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FE9800"));
            // 只给前两个字上色
            style.setSpan(colorSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            frontTV.setText(style);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(FocusActivity.this, ThreadActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", myapp.appdomain + "/t/" + notice.tid);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            mlayout.addView(itemView);
        }
        for (final MyList post : data) {
            if (dataNumber > 5) {
                break;
            }
            dataNumber++;
            View itemView = getLayoutInflater().inflate(R.layout.list_layout_header, null);
            TextView frontTV = (TextView) itemView.findViewById(R.id.title);
            String frontText = "置顶  ";
            SpannableStringBuilder style = new SpannableStringBuilder(frontText + post.subject);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#ff00ddff"));
            // Colours only the first two characters, the label before the two spaces.
            style.setSpan(colorSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            frontTV.setText(style);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(FocusActivity.this, ThreadActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", myapp.appdomain + "/t/" + post.tid);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });

            mlayout.addView(itemView);
        }
        return view;
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        // Result code 0 shows the returned msg extra as a toast and reloads from the first page.
        if(resultCode==0) {
            Toast.makeText(this, data.getStringExtra("msg"), Toast.LENGTH_SHORT).show();
            initData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //友盟统计
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //友盟统计
        MobclickAgent.onPause(this);
    }
}
