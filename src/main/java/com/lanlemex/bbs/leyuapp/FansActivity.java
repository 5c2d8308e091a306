/*
 * Lists the signed-in user's fans from the server's `/index/user/fans` endpoint in a RecyclerView
 * inside a TwinklingRefreshLayout. The first request sends only the token and builds a
 * `QuickFanListAdapter`. After any non-empty response body, it installs a second listener that
 * reloads with `page=0` on pull and appends further pages on load-more. The field `start` holds
 * the page number across those calls. Tapping a row opens `UserActivity` with the username shown
 * in that row. `onResume` and `onPause` report the screen to `MobclickAgent`.
 */
package com.lanlemex.bbs.leyuapp;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lanlemex.bbs.leyuapp.adapter.QuickFanListAdapter;
import com.lanlemex.bbs.leyuapp.myclass.FollowListMsg;
import com.lanlemex.bbs.leyuapp.utils.FunctionTool;
import com.lanlemex.bbs.leyuapp.utils.ThemeUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;
import com.wang.avi.AVLoadingIndicatorView;

public class FansActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private RecyclerView recyclerview;
    private QuickFanListAdapter adapter;
    private TwinklingRefreshLayout refreshLayout;
    /**
     * Page number sent with paged requests. Refresh resets it to 0, each load-more raises it by
     * one before asking, and a failed load-more lowers it again. After a refresh and two
     * successful load-mores it is 2.
     */
    private int start;
    private LeyuApp myapp;
    /**
     * Loading layout, shown until the first response hides it, whether that response succeeds or
     * fails.
     */
    private LinearLayout loading;
    /**
     * Empty-state view, hidden at start and shown whenever a response carries an empty data list.
     */
    private LinearLayout nofollow;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before `setContentView` so the inflated layout picks it up.
        setTheme(ThemeUtil.getMyTheme(getApplicationContext()));
        setContentView(R.layout.activity_fans);
        myapp = (LeyuApp) getApplication();
        loading = findViewById(R.id.loading);
        AVLoadingIndicatorView avLoadingIndicatorView = findViewById(R.id.avLoading);
        TextView loadText = findViewById(R.id.loadText);
        // One theme color is resolved and given to both the loading text and the spinner, so the
        // two match.
        int mcolor = getResources().getColor(ThemeUtil.getThemeColor(getApplicationContext(),false));
        loadText.setTextColor(mcolor);
        avLoadingIndicatorView.setIndicatorColor(mcolor);
        nofollow = findViewById(R.id.nofollow);
        nofollow.setVisibility(View.GONE);
        initToolBar();
        start = 0;
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.setHasFixedSize(true);
        refreshLayout = (TwinklingRefreshLayout) this.findViewById(R.id.refreshLayout);
        // Load-more is on, but this first listener overrides only `onRefresh`, so paging starts
        // only once the second listener replaces it.
        refreshLayout.setEnableLoadmore(true);
        // Until a first page has arrived, a pull asks for it again.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // The pull indicator is closed at once rather than when the request returns.
                refreshLayout.finishRefreshing();
                initData();
            }
        });
        initData();
    }
    private void initToolBar(){
        toolbar = (Toolbar) findViewById(R.id.thread_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setBackgroundColor(getResources().getColor(ThemeUtil.getThemeColor(getApplicationContext(),true)));
        toolbar.setTitle("我的粉丝");
        toolbar.setNavigationIcon(R.drawable.icon_left_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FansActivity.this.finish();
            }
        });
    }
    private void initData(){
        String lytoken = FunctionTool.search_string(myapp.bbstoken,"lytoken=",";");
        // This first request has no `page` parameter, unlike the paged requests below.
        OkGo.<String>get(myapp.appdomain+"/index/user/fans?lytoken="+lytoken).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // The loading layout is hidden on every success, including an empty body.
                loading.setVisibility(View.GONE);
                String resp = response.body();
                // An empty body falls through to the "请求错误" toast at the bottom of this callback.
                if (!resp.isEmpty()) {
                    Gson gson = new Gson();
                    FollowListMsg followListMsg = gson.fromJson(resp, FollowListMsg.class);
                    if (followListMsg.data.size()>0) {
                        // The adapter is built only here. Later refreshes swap its data with
                        // `setNewData`, and load-more appends with `addData`.
                        adapter = new QuickFanListAdapter(followListMsg.data);
                        recyclerview.setAdapter(adapter);
                        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(BaseQuickAdapter adapters, View view, int position) {
                                // The username comes from the clicked row's TextView, not from the
                                // data list, so it is whatever text that row shows.
                                TextView textView = view.findViewById(R.id.username);
                                Intent intent = new Intent(FansActivity.this,UserActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("username",textView.getText().toString());
                                intent.putExtras(bundle);
                                FansActivity.this.startActivity(intent);
                            }
                        });
                    }else{
                        // With no entries, the whole refresh layout is hidden behind the empty
                        // view, so no pull gesture can reach the listener set below.
                        refreshLayout.setEnableLoadmore(false);
                        nofollow.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    }
                    // Pull-to-refresh and load-more are only wired up after a non-empty first
                    // response. Before that, a pull asks for the first page again.
                    refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
                        @Override
                        public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                            start=0;
                            // The token is read from `bbstoken` again on each refresh rather than
                            // reused from the first request.
                            OkGo.<String>get(myapp.appdomain+"/index/user/fans?lytoken="+FunctionTool.search_string(myapp.bbstoken,"lytoken=",";")+"&page="+start).execute(new StringCallback() {
                                @Override
                                public void onSuccess(Response<String> response) {
                                    loading.setVisibility(View.GONE);
                                    String resp = response.body();
                                    if (!resp.isEmpty()) {
                                        Gson gson = new Gson();
                                        FollowListMsg followListMsg = gson.fromJson(resp, FollowListMsg.class);
                                        if (followListMsg.data.size()>0) {
                                            // setNewData replaces the whole list rather than
                                            // appending; paging starts again and the empty view
                                            // of an earlier empty refresh goes.
                                            adapter.setNewData(followListMsg.data);
                                            // Load-more is turned back on because an earlier empty
                                            // refresh or the last page may have switched it off.
                                            refreshLayout.setEnableLoadmore(true);
                                            nofollow.setVisibility(View.GONE);
                                        }else{
                                            refreshLayout.setEnableLoadmore(false);
                                            nofollow.setVisibility(View.VISIBLE);
                                        }
                                    }else{
                                        Toast.makeText(FansActivity.this,"数据获取失败",Toast.LENGTH_SHORT).show();
                                    }
                                    // Reached in every success branch, so the pull indicator
                                    // always closes.
                                    refreshLayout.finishRefreshing();
                                }
                                @Override
                                public void onError(Response<String> response) {
                                    refreshLayout.finishRefreshing();
                                    loading.setVisibility(View.GONE);
                                    // The error toast shows the raw response body as its text.
                                    Toast.makeText(FansActivity.this,response.body(),Toast.LENGTH_SHORT).show();
                                }
                            });

                        }
                        @Override
                        public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                            // The page is raised before the request. Right after a refresh,
                            // `start` is 0, so the first load-more asks for `page=1`.
                            start = start+1;
                            OkGo.<String>get(myapp.appdomain+"/index/user/fans?lytoken="+FunctionTool.search_string(myapp.bbstoken,"lytoken=",";")+"&page="+start).execute(new StringCallback() {
                                    @Override
                                    public void onSuccess(Response<String> response) {
                                    loading.setVisibility(View.GONE);
                                    String resp = response.body();
                                    if (!resp.isEmpty()) {
                                        Gson gson = new Gson();
                                        FollowListMsg followListMsg = gson.fromJson(resp, FollowListMsg.class);
                                        if (followListMsg.data.size()>0) {
                                            // `addData` appends to the end of the existing rows.
                                            adapter.addData(followListMsg.data);
                                        }else{
                                            // An empty page marks the end. Load-more stays off
                                            // until a non-empty refresh turns it back on.
                                            refreshLayout.setEnableLoadmore(false);
                                            Toast.makeText(FansActivity.this,"已全部加载完毕！",Toast.LENGTH_SHORT).show();
                                        }
                                    }else{
                                        Toast.makeText(FansActivity.this,"数据获取失败！",Toast.LENGTH_SHORT).show();
                                    }
                                    // Reached in every success branch, so the load-more indicator
                                    // always closes.
                                    refreshLayout.finishLoadmore();
                                    }

                                    @Override
                                    public void onError(Response<String> response) {
                                        // the failed page is asked for again by the next load-more
                                        start = start-1;
                                        refreshLayout.finishLoadmore();
                                        Toast.makeText(FansActivity.this,"数据获取失败！",Toast.LENGTH_SHORT).show();
                                    }
                            });
                        }
                    });
                }else{
                    loading.setVisibility(View.GONE);
                    Toast.makeText(FansActivity.this,"请求错误",Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onError(Response<String> response) {
                loading.setVisibility(View.GONE);
                Toast.makeText(FansActivity.this,"请求错误",Toast.LENGTH_SHORT).show();
                // The base `onError` runs after the loading view is hidden and the toast is shown.
                super.onError(response);
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // `MobclickAgent` `onResume` and `onPause` are called in pairs, once per resume and pause,
        // for Umeng session statistics.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
