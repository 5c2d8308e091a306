/*
 * Lists the users that the signed-in user follows, fetched as JSON from the forum's follows
 * endpoint and shown in a TwinklingRefreshLayout with pull-to-refresh and load-more. onCreate sets
 * up the loading overlay, toolbar and list, then calls initData. initData's first non-empty reply
 * creates the adapter and replaces the refresh listener with one that reloads from page 0 or
 * appends the next page. Those two handlers share the page counter start. Tapping a row opens the
 * user screen for the name shown in that row, and an empty first list swaps the list for the
 * no-follows view.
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
import com.lanlemex.bbs.leyuapp.adapter.QuickFollowListAdapter;
import com.lanlemex.bbs.leyuapp.myclass.FollowListMsg;
import com.lanlemex.bbs.leyuapp.utils.FunctionTool;
import com.lanlemex.bbs.leyuapp.utils.ThemeUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;
import com.wang.avi.AVLoadingIndicatorView;

public class FollowsActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private LeyuApp myapp;
    /**
     * Full-screen loading indicator, hidden as soon as any reply or error arrives.
     */
    private LinearLayout loading;
    private QuickFollowListAdapter adapter;
    private RecyclerView recyclerview;
    private TwinklingRefreshLayout refreshLayout;
    /**
     * Last page index asked for: a refresh resets it to 0, and each load-more adds 1 before its
     * request.
     */
    private int start;
    /**
     * Block shown instead of the list when a reply has no follows.
     */
    private LinearLayout nofollow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(ThemeUtil.getMyTheme(getApplicationContext()));
        setContentView(R.layout.activity_follows);
        myapp=(LeyuApp) getApplication();

        loading = (LinearLayout) findViewById(R.id.loading);
        AVLoadingIndicatorView avi=(AVLoadingIndicatorView)findViewById(R.id.avLoading);
        TextView loadText=(TextView)findViewById(R.id.loadText);
        // One theme colour, the variant chosen by the false flag, is shared by the loading text
        // and the spinner.
        int loadColor=getResources().getColor(ThemeUtil.getThemeColor(getApplicationContext(),false));
        loadText.setTextColor(loadColor);
        avi.setIndicatorColor(loadColor);

        nofollow=(LinearLayout)findViewById(R.id.nofollow);
        // Hidden until a reply comes back with no follows.
        nofollow.setVisibility(View.GONE);

        initToolBar();
        start=0;
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        //线性管理器
        LinearLayoutManager mLinearLayoutManager=new LinearLayoutManager(this);
        recyclerview.setLayoutManager(mLinearLayoutManager);
        recyclerview.setHasFixedSize(true);

        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
        // Load-more is on from the start, but the listener set below overrides only onRefresh;
        // paging is handled by the listener that initData installs.
        refreshLayout.setEnableLoadmore(true);
        // Until a first page has arrived, a pull asks for it again.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // The pull animation is ended at once, before the repeated request returns.
                refreshLayout.finishRefreshing();
                initData();
            }
        });
        // 执行加载逻辑
        initData();
    }
    private void initToolBar(){
        toolbar = (Toolbar) findViewById(R.id.thread_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setBackgroundColor(getResources().getColor(ThemeUtil.getThemeColor(getApplicationContext(),true)));
        toolbar.setTitle("我的关注");
        toolbar.setNavigationIcon(R.drawable.icon_left_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The first request sends no page parameter. The pull-to-refresh and load-more listeners are
     * attached only after it returns a non-empty body; until then a pull asks for it again.
     */
    private void initData(){
        OkGo.<String>get(myapp.appdomain+"/index/user/follows?lytoken="+ FunctionTool.search_string(myapp.bbstoken,"lytoken=",";")
        ).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                loading.setVisibility(View.GONE);
                String resp=response.body();
                if(!resp.isEmpty()){
                    Gson gson=new Gson();
                    FollowListMsg flms=gson.fromJson(resp,FollowListMsg.class);
                    if(flms.data.size()>0){
                        // The adapter is created only here, from a non-empty first page; the
                        // refresh and load-more handlers installed below call methods on it.
                        adapter=new QuickFollowListAdapter(flms.data);
                        recyclerview.setAdapter(adapter);
                        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                // The name is read from the tapped row's view and passed to the
                                // user screen as the username extra.
                                TextView userName=(TextView) view.findViewById(R.id.username);
                                Intent intent=new Intent(FollowsActivity.this,UserActivity.class);
                                Bundle bundle=new Bundle();
                                bundle.putString("username",userName.getText().toString());
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        });
                    }else{
                        // With no follows the whole refresh layout is hidden behind the no-follows
                        // view, so its pull gestures cannot be reached.
                        refreshLayout.setEnableLoadmore(false);
                        nofollow.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    }

                    // Replaces the listener from onCreate: from here a pull reloads page 0 and a
                    // pull-up appends the next page.
                    refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
                        @Override
                        public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                            start=0;
                            // Sends page=0 explicitly, whereas the first request sent no page
                            // parameter.
                            OkGo.<String>get( myapp.appdomain+"/index/user/follows?lytoken="+ FunctionTool.search_string(myapp.bbstoken,"lytoken=",";")+"&page="+start
                            ).execute(new StringCallback() {
                                @Override
                                public void onSuccess(Response<String> response) {
                                    // 关闭动画
                                    loading.setVisibility(View.GONE);
                                    String resp=response.body();
                                    if(!resp.isEmpty()){
                                        Gson gson=new Gson();
                                        FollowListMsg flms=gson.fromJson(resp,FollowListMsg.class);
                                        if(flms.data.size()>0){
                                            // paging starts again and the empty view of an
                                            // earlier empty refresh goes
                                            adapter.setNewData(flms.data);
                                            // Load-more is switched back on here because an empty
                                            // load-more or refresh reply turns it off.
                                            refreshLayout.setEnableLoadmore(true);
                                            nofollow.setVisibility(View.GONE);
                                        }else{
                                            // 说明没数据了
                                            refreshLayout.setEnableLoadmore(false);
                                            nofollow.setVisibility(View.VISIBLE);
                                        }
                                    }else{
                                        Toast.makeText(FollowsActivity.this,"数据获取失败",Toast.LENGTH_SHORT).show();
                                    }
                                    // The refresh animation is ended in every success branch,
                                    // including an empty body.
                                    refreshLayout.finishRefreshing();
                                }

                                @Override
                                public void onError(Response<String> response) {
                                    refreshLayout.finishRefreshing();
                                    Toast.makeText(FollowsActivity.this,response.body(),Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        @Override
                        public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                            // Increased before the request, so the first load-more after a refresh
                            // asks for page 1 and the next one for page 2.
                            start=start+1;
                            OkGo.<String>get(myapp.appdomain+"/index/user/follows?lytoken="+ FunctionTool.search_string(myapp.bbstoken,"lytoken=",";")+"&page="+start
                            ).execute(new StringCallback() {
                                @Override
                                public void onSuccess(Response<String> response) {
                                    loading.setVisibility(View.GONE);
                                    String resp=response.body();
                                    if(!resp.isEmpty()){
                                        Gson gson=new Gson();
                                        FollowListMsg flms=gson.fromJson(resp,FollowListMsg.class);
                                        if(flms.data.size()>0){
                                            // Rows are appended after those already shown.
                                            adapter.addData(flms.data);
                                        }else{
                                            // 说明没数据了
                                            refreshLayout.setEnableLoadmore(false);
                                            // Further load-more stays off until a refresh that
                                            // returns rows enables it again.
                                            Toast.makeText(FollowsActivity.this,"已全部加载完毕！",Toast.LENGTH_SHORT).show();
                                        }
                                    }else{
                                        Toast.makeText(FollowsActivity.this,"数据获取失败！",Toast.LENGTH_SHORT).show();
                                    }
                                    // Ends the load-more animation in every success branch,
                                    // whether rows came back or not.
                                    refreshLayout.finishLoadmore();
                                }

                                @Override
                                public void onError(Response<String> response) {
                                    // the failed page is asked for again by the next load-more
                                    start=start-1;
                                    refreshLayout.finishLoadmore();
                                    Toast.makeText(FollowsActivity.this,"数据获取失败！",Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
                }else{
                    loading.setVisibility(View.GONE);
                    Toast.makeText(FollowsActivity.this,"请求错误",Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onError(Response<String> response) {
                // A failed first request hides the overlay and shows a toast without attaching the
                // paging listener; the listener from onCreate still lets a pull repeat initData.
                loading.setVisibility(View.GONE);
                Toast.makeText(FollowsActivity.this,"请求错误",Toast.LENGTH_SHORT).show();
                super.onError(response);
            }
        });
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
