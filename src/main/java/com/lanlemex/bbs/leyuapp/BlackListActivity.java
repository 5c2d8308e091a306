/*
 * Lists the logged-in user's blacklist and lets them remove entries. onCreate builds the toolbar,
 * the RecyclerView with QuickBlackListAdapter and two placeholder views, then calls onRefresh.
 * onRefresh puts a loading view in the adapter's empty slot and sends a GET to
 * /index/user/blacklist. The parsed list replaces the adapter data, with emptyView shown for no
 * entries and errorView for a parse or network failure. A child click in a row sends the same
 * endpoint type=unblack and that row's uid, and reloads the list when the server answers errno 0.
 */
package com.lanlemex.bbs.leyuapp;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.lanlemex.bbs.leyuapp.adapter.QuickBlackListAdapter;
import com.lanlemex.bbs.leyuapp.myclass.BlackListBean;
import com.lanlemex.bbs.leyuapp.myclass.ListMsg;
import com.lanlemex.bbs.leyuapp.utils.FunctionTool;
import com.lanlemex.bbs.leyuapp.utils.ThemeUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

public class BlackListActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    QuickBlackListAdapter mAdapter;
    Toolbar toolbar;
    LeyuApp myapp;
    /**
     * Placeholder views swapped into the adapter's empty slot; tapping errorView calls onRefresh
     * again.
     */
    View errorView,emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(ThemeUtil.getMyTheme(getApplicationContext()));
        setContentView(R.layout.activity_black_list);
        myapp = (LeyuApp) getApplication();
        initToolBar();
        recyclerView = findViewById(R.id.recyclerView);
        errorView = getLayoutInflater().inflate(R.layout.error_retry_view, null);
        errorView.setOnClickListener(v -> onRefresh());//点击重新加载按钮再次请求
        emptyView = getLayoutInflater().inflate(R.layout.empty_view, null);
        TextView emptywords = (TextView)emptyView.findViewById(R.id.emptyWords);
        emptywords.setText("嗯，当前空空如也~\n" +
                "您可以去用户主页右上角添加黑名单\n" +
                "加入黑名单后您将看不到对方的帖子，对方也无法给您发消息\n" +
                "眼不见为净，让我的世界重回清净");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        // Starts with no data; onRefresh fills it through setNewData.
        mAdapter = new QuickBlackListAdapter(null);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes the adapter's current data, which each onRefresh replaces.
                int uid = mAdapter.getData().get(position).getBlackuid();
                // Only removal checks for a login (userid > 0); the list load in onRefresh is sent
                // without this check.
                if(myapp.userid > 0) {
                    OkGo.<String>get(myapp.appdomain+"/index/user/blacklist")
                            .params("lytoken", FunctionTool.search_string(myapp.bbstoken,"lytoken=",";"))
                            .params("blackuid", uid)
                            .params("type", "unblack")
                            .execute(new StringCallback(){
                                @Override
                                public void onSuccess(Response<String> response) {
                                    try{
                                        final ListMsg listMsg = new Gson().fromJson(response.body(),ListMsg.class);
                                        // The server message is shown whatever errno is; only
                                        // errno 0 triggers a reload, which drops the removed row.
                                        Toast.makeText(BlackListActivity.this,listMsg.msg,Toast.LENGTH_SHORT).show();
                                        if(listMsg.errno == 0) {
                                            onRefresh();
                                        }
                                    }catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(BlackListActivity.this,"网络异常",Toast.LENGTH_SHORT).show();
                                    }
                                }
                                @Override
                                public void onError(Response<String> response) {
                                    Toast.makeText(BlackListActivity.this,"网络异常",Toast.LENGTH_SHORT).show();
                                    super.onError(response);
                                }
                            });
                }else {
                    Toast.makeText(getApplicationContext(),"请先登录再进行此操作！",Toast.LENGTH_SHORT).show();
                }
            }
        });
        recyclerView.setAdapter(mAdapter);
        onRefresh();
    }
    private void onRefresh() {
        // Sketch-free loading view from FunctionTool; the adapter shows it only while it holds no
        // rows, so a reload after a removal keeps the old rows visible until the response arrives.
        mAdapter.setEmptyView(FunctionTool.getLoadingView(this,null));
        OkGo.<String>get(myapp.appdomain+"/index/user/blacklist")
                .params("lytoken", FunctionTool.search_string(myapp.bbstoken,"lytoken=",";"))
                .execute(new StringCallback(){
                    @Override
                    public void onSuccess(Response<String> response) {
                        try{
                            final BlackListBean bean = new Gson().fromJson(response.body(),BlackListBean.class);
                            // If getData() returns null, setNewData clears the list and size()
                            // then throws, which lands in the catch and shows errorView.
                            mAdapter.setNewData(bean.getData());
                            if(bean.getData().size() == 0){
                                mAdapter.setEmptyView(emptyView);
                            }
                        }catch (Exception e) {
                            e.printStackTrace();
                            mAdapter.setEmptyView(errorView);
                        }
                    }
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        mAdapter.setEmptyView(errorView);
                    }
                });

    }
    private void initToolBar () {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("黑名单");
        toolbar.setTitleTextColor(Color.WHITE);
        // getThemeColor supplies a color resource id, which getResources().getColor resolves to
        // the actual color value.
        toolbar.setBackgroundColor(getResources().getColor(ThemeUtil.getThemeColor(getApplicationContext(),true)));
        toolbar.setNavigationIcon(R.drawable.icon_left_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
