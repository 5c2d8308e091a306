/*
 * Lists user entries fetched as JSON from a fixed URL and opens BaiduSharesActivity for the one
 * tapped, passing that row's uk. initData shows the loading view, parses the whole response with
 * Gson into TalentListMsg, and on success attaches QuickTalentListAdapter. It also installs a pull
 * listener that replaces the rows, and the item click handler. Load-more stays disabled
 * throughout. The field lm is shared by the first load and every refresh.
 */
package com.lanlemex.bbs.leyuapp;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lanlemex.bbs.leyuapp.adapter.QuickTalentListAdapter;
import com.lanlemex.bbs.leyuapp.adapter.QuickTopListAdapter;
import com.lanlemex.bbs.leyuapp.myclass.MyList;
import com.lanlemex.bbs.leyuapp.myclass.TalentList;
import com.lanlemex.bbs.leyuapp.myclass.TalentListMsg;
import com.lanlemex.bbs.leyuapp.utils.ThemeUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class TalentActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private QuickTalentListAdapter adapter;
    private RecyclerView recyclerview;
    private TwinklingRefreshLayout refreshLayout;
    private LinearLayout loading;
    /**
     * Each successful parse overwrites it and a failed parse sets it to null, whether in the first
     * load or a refresh.
     */
    private TalentListMsg lm;
    /**
     * Refreshes hand lm.data to the adapter directly and leave this field unchanged.
     */
    private List<TalentList> mydata;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //启动适配主题
        setTheme(ThemeUtil.getMyTheme(getApplicationContext()));
        setContentView(R.layout.activity_talent);
        initToolBar();
        loading = (LinearLayout) findViewById(R.id.loading);
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
        //关闭自动加载
        refreshLayout.setEnableLoadmore(false);

        LinearLayoutManager manager=new LinearLayoutManager(TalentActivity.this);
        recyclerview.setLayoutManager(manager);
        // Both views start hidden; initData then shows the loading view, and a response shows the
        // list.
        recyclerview.setVisibility(View.GONE);
        loading.setVisibility(View.GONE);
        // Until a first page has arrived, a pull asks for it again.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // finishRefreshing runs first because initData's callbacks never close this pull.
                refreshLayout.finishRefreshing();
                initData();
            }
        });
        initData();
        // The notice appears on every launch, whatever the request's outcome.
        Toast.makeText(this,"受百度官方限制，该功能可能暂时无法使用！",Toast.LENGTH_LONG).show();
    }
    //开始加载数据
    private void initData() {
        // onSuccess reverses this even when parsing then fails. In that case onError hides the
        // loading view and the list stays visible but empty.
        recyclerview.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        //请求
        OkGo.<String>get("https://app.ttyunsou.com/talent.html").execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                recyclerview.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
                //解析内容为实体
                Gson gson = new Gson();
                // The body is parsed whole as TalentListMsg, with no text cut out first as in
                // BaiduSharesActivity. lm and mydata hold the first response's data. An empty or
                // non-JSON body, or one without data, counts as a failed request.
                try {
                    lm = gson.fromJson(response.body(), TalentListMsg.class);
                } catch (JsonSyntaxException e) {
                    lm = null;
                }
                if (lm == null || lm.data == null) {
                    // This is the first-load callback's own onError, which hides the loading view
                    // and shows the failure toast, and the return stops before any adapter is
                    // built.
                    onError(response);
                    return;
                }
                mydata = lm.data;
                //把列表显示到页面
                adapter=new QuickTalentListAdapter(mydata);
                // The adapter, the refresh listener and the item click listener exist only after a
                // first successful response. A pull before that asks for the first page again.
                recyclerview.setAdapter(adapter);
                //刷新监听
                refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
                    @Override
                    public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                        // The same request as the first load, with no headers or parameters added.
                        OkGo.<String>get("https://app.ttyunsou.com/talent.html").execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                //解析内容为实体
                                Gson gson = new Gson();
                                try {
                                    lm = gson.fromJson(response.body(), TalentListMsg.class);
                                } catch (JsonSyntaxException e) {
                                    lm = null;
                                }
                                if (lm == null || lm.data == null) {
                                    // Here onError is the refresh callback's own, which ends the
                                    // pull animation, so a bad body leaves the current rows in
                                    // place.
                                    onError(response);
                                    return;
                                }
                                adapter.setNewData(lm.data);
                                refreshLayout.finishRefreshing();
                            }
                            @Override
                            public void onError(Response<String> response) {
                                refreshLayout.finishRefreshing();
                                super.onError(response);
                            }
                        });
                    }
                });
                adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        //获取view里面的TextView控件
                        TextView uk = (TextView) view.findViewById(R.id.uk);
                        Intent intent=new Intent(TalentActivity.this,BaiduSharesActivity.class);
                        Bundle bd=new Bundle();
                        bd.putString("uk",uk.getText().toString());
                        intent.putExtras(bd);//用bundle跳转到下一个活动时候带上参数
                        startActivity(intent);
                    }
                });
            }

            @Override
            public void onError(Response<String> response) {
                loading.setVisibility(View.GONE);
                Toast.makeText(TalentActivity.this, "数据获取失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
    //创建toolbar
    private void initToolBar(){
        toolbar = (Toolbar) findViewById(R.id.thread_bar);
        toolbar.setTitleTextColor(Color.WHITE);//设置toolbar的字体颜色为白色
        toolbar.setBackgroundColor(getResources().getColor(ThemeUtil.getThemeColor(getApplicationContext(),true)));//设置toolbar的背景颜色为主题色
        toolbar.setTitle("网盘达人");
        toolbar.setNavigationIcon(R.drawable.icon_left_arrow);    // 返回箭头
        //给toolbar设置一个点击事件的监听
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();//点击返回箭头进行关闭当前activity
            }
        });
    }
    /**
     * Inflates layout_list_top without a parent, so the caller decides where it goes. Its nested
     * RecyclerView shows myData through QuickTopListAdapter with a vertical LinearLayoutManager.
     */
    private View getHeaderView(List<MyList> myData) {
        View view = getLayoutInflater().inflate(R.layout.layout_list_top, null);
        RecyclerView recyclerview = (RecyclerView) view.findViewById(R.id.recyclerview);
        LinearLayoutManager manager=new LinearLayoutManager(this);
        recyclerview.setLayoutManager(manager);
        QuickTopListAdapter adapter=new QuickTopListAdapter(myData);
        recyclerview.setAdapter(adapter);
        return view;
    }
    //友盟页面统计
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the MobclickAgent.onPause call below so the analytics library can time this
        // page.
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
