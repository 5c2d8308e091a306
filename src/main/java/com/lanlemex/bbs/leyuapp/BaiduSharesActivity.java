/*
 * Shows the public shares and albums of one Baidu netdisk user, whose uk arrives as an intent
 * extra, in a pull-to-refresh list. initData fetches that user's share home page, cuts the feedata
 * JSON out of the returned text and parses it with Gson into BaiduListMsg, whose records feed
 * QuickBaiduShareListAdapter. Only after that first success does it install the listener that
 * reloads page one or appends further pages of 20 rows. Those two handlers share the start counter
 * and the adapter field. Tapping a row opens WebActivity on a share or album link built from that
 * row's text.
 */
package com.lanlemex.bbs.leyuapp;

import android.content.Context;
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
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lanlemex.bbs.leyuapp.adapter.QuickBaiduShareListAdapter;
import com.lanlemex.bbs.leyuapp.myclass.BaiduListMsg;
import com.lanlemex.bbs.leyuapp.utils.FunctionTool;
import com.lanlemex.bbs.leyuapp.utils.ThemeUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;

public class BaiduSharesActivity extends AppCompatActivity {
    private Context context;
    private LinearLayout loading;
    private Toolbar toolbar;
    private RecyclerView recyclerview;
    private TwinklingRefreshLayout refreshLayout;
    /**
     * Built anew by each successful initData; the refresh and load-more handlers reuse it to
     * replace or append rows, and they exist only once it has been built.
     */
    private QuickBaiduShareListAdapter adapter;
    /**
     * Zero-based page index; the request offset is start*20, so start 2 asks from row 40. Refresh
     * resets it to 0 and load-more raises it before sending.
     */
    private int start;
    /**
     * Taken from the launching intent's "uk" extra, which TalentActivity's item click supplies,
     * and appended to every request URL.
     */
    private String uk;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //启动适配主题
        setTheme(ThemeUtil.getMyTheme(getApplicationContext()));
        setContentView(R.layout.activity_baidu_shares);
        loading = (LinearLayout) findViewById(R.id.loading);
        initToolBar();
        start = 0;
        //列表框
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager manager=new LinearLayoutManager(BaiduSharesActivity.this);
        recyclerview.setLayoutManager(manager);
        recyclerview.setHasFixedSize(true);
        //定义自动加载控件
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadmore(true); //默认允许下滑自动加载
        // Precondition: the launching intent carries a "uk" string extra.
        Bundle bd = getIntent().getExtras();
        uk = bd.getString("uk");
        //开始获取数据
        // Until a first page has arrived, a pull asks for it again.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // The pull animation is closed at once, because initData's callbacks never call
                // finishRefreshing.
                refreshLayout.finishRefreshing();
                initData();
            }
        });
        initData();
    }
    private void initToolBar(){
        //创建toolnar
        toolbar = (Toolbar) findViewById(R.id.thread_bar);
        toolbar.setTitleTextColor(Color.WHITE);//设置toolbar的字体颜色为白色
        toolbar.setBackgroundColor(getResources().getColor(ThemeUtil.getThemeColor(getApplicationContext(),true)));//设置toolbar的背景颜色为主题色
        toolbar.setTitle("Ta的分享");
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
     * Loads the first page and, on success, attaches a new adapter and replaces the pull listener
     * with one that also handles load-more. A retry through the onCreate pull listener repeats
     * this whole setup.
     */
    private void initData() {
        // No start parameter is sent here, which matches offset 0. The refresh request below is
        // the same, and the load-more request adds start.
        OkGo.<String>get("https://pan.baidu.com/wap/share/home?third=0&uk="+uk)
            .headers("Referer","https://pan.baidu.com")
            .headers("user-agent","android")
            .execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    loading.setVisibility(View.GONE);
                    //初步获取列表
                    String ListData;
                    // Spaces and line breaks are stripped from the whole body, including those
                    // inside values such as user names. search_string is then given the marker
                    // before feedata's value and the marker "}]}]},".
                    ListData = FunctionTool.search_string(response.body()
                            .replace(" ", "")
                            .replace("\r", "")
                            .replace("\n", ""),
                            "feedata\":",
                            "}]}]},");
                    // An empty result is reported as a request error at the end. Otherwise
                    // "}]}]}", the end marker without its comma, is appended before parsing.
                    if (!ListData.isEmpty()) {
                        ListData += "}]}]}";
                        //解析内容为实体
                        Gson gson = new Gson();
                        // lm.records holds the rows of this page and lm.total_count the total that
                        // the page checks compare with 20*(start+1).
                        BaiduListMsg lm = gson.fromJson(ListData, BaiduListMsg.class);
                        //把列表显示到页面
                        //判断第一次解析数据包含几个数据，来判断是否允许重新加载
                        if (lm.records.size() > 0) {
                            //设置标题
                            toolbar.setTitle(lm.records.get(0).username+"的分享");
                            //阻止加载
                            if (lm.total_count - 20*(start+1) <= 0) {
                                // Pages hold 20 rows. Since start is 0 here, load-more is switched
                                // off once total_count is 20 or less.
                                refreshLayout.setEnableLoadmore(false);
                                Toast.makeText(BaiduSharesActivity.this,"已全部加载完毕！",Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            refreshLayout.setEnableLoadmore(false);
                            Toast.makeText(BaiduSharesActivity.this,"已全部加载完毕！",Toast.LENGTH_SHORT).show();
                        }
                        //适配器
                        adapter=new QuickBaiduShareListAdapter(lm.records);
                        //点击动作
                        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                //获取view里面的TextView控件
                                TextView shorturl = (TextView) view.findViewById(R.id.shorturl);
                                TextView album_id = (TextView) view.findViewById(R.id.album_id);
                                TextView uk = (TextView) view.findViewById(R.id.uk);
                                TextView shareid = (TextView) view.findViewById(R.id.shareid);
                                String link;
                                // An empty shareid marks an album row, which links by query_uk and
                                // album_id; otherwise the share link uses uk and shareid.
                                if (shareid.getText().toString().isEmpty()) {
                                    //用户的专辑
                                    link = "https://pan.baidu.com/pcloud/album/info?query_uk=" + uk.getText().toString() + "&album_id=" + album_id.getText().toString();
                                } else {
                                    //用户的分享
                                    link =  "https://pan.baidu.com/share/link?uk=" + uk.getText().toString() + "&third=0&shareid=" + shareid.getText().toString();
                                }
                                Intent intent=new Intent(BaiduSharesActivity.this,WebActivity.class);
                                Bundle bd=new Bundle();
                                bd.putString("url",link);
                                bd.putBoolean("cangoback",false);
                                intent.putExtras(bd);//用bundle跳转到下一个活动时候带上参数
                                startActivity(intent);
                            }
                        });
                        recyclerview.setAdapter(adapter);
                        //刷新监听
                        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
                            @Override
                            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                                // Resetting start first makes the check below compare against 20
                                // rows, and the next load-more continues from offset 20.
                                start = 0;
                                OkGo.<String>get("https://pan.baidu.com/wap/share/home?third=0&uk="+uk)
                                    .headers("Referer","https://pan.baidu.com")
                                    .headers("user-agent","android")
                                    .execute(new StringCallback(){
                                        @Override
                                        public void onSuccess(Response<String> response) {
                                            loading.setVisibility(View.GONE);
                                            //初步获取列表
                                            String ListData;
                                            ListData = FunctionTool.search_string(response.body()
                                                            .replace(" ", "")
                                                            .replace("\r", "")
                                                            .replace("\n", "")
                                                    , "feedata\":"
                                                    , "}]}]},");
                                            if (!ListData.isEmpty()) {
                                                ListData += "}]}]}";
                                                //解析内容为实体
                                                Gson gson = new Gson();
                                                BaiduListMsg lm = gson.fromJson(ListData, BaiduListMsg.class);
                                                if (lm.records.size() > 0) {
                                                    // Unlike the first load, refresh also switches
                                                    // load-more back on when more rows remain, undoing
                                                    // an earlier end-of-list disable. Example:
                                                    // total_count 35 gives 35-20=15 > 0, so load-more is
                                                    // enabled.
                                                    if (lm.total_count - 20*(start+1) <= 0) {
                                                        refreshLayout.setEnableLoadmore(false);
                                                        Toast.makeText(BaiduSharesActivity.this, "已全部加载完毕！", Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        refreshLayout.setEnableLoadmore(true);
                                                    }
                                                } else {
                                                    refreshLayout.setEnableLoadmore(false);
                                                    Toast.makeText(BaiduSharesActivity.this, "已全部加载完毕！", Toast.LENGTH_SHORT).show();
                                                }
                                                // setNewData replaces every row, so pages appended
                                                // by load-more are dropped.
                                                adapter.setNewData(lm.records);
                                            } else {
                                                Toast.makeText(BaiduSharesActivity.this, "数据获取失败", Toast.LENGTH_SHORT).show();
                                            }
                                            // Reached on both branches, so the pull animation
                                            // always ends after a response.
                                            refreshLayout.finishRefreshing();
                                        }
                                        @Override
                                        public void onError(Response<String> response) {
                                            // The toast shows the response body as its text.
                                            refreshLayout.finishRefreshing();
                                            Toast.makeText(BaiduSharesActivity.this,response.body(),Toast.LENGTH_SHORT).show();
                                        }
                                    });
                            }
                            @Override
                            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                                // start is raised before the request so the URL carries offset
                                // start*20: the first load-more sends start=20, the second 40.
                                start += 1;
                                OkGo.<String>get("https://pan.baidu.com/wap/share/home?third=0&uk="+uk+"&start="+Integer.toString(start*20))
                                    .headers("Referer","https://pan.baidu.com")
                                    .headers("user-agent","android")
                                    .execute(new StringCallback() {
                                        @Override
                                        public void onSuccess(Response<String> response) {
                                            loading.setVisibility(View.GONE);
                                            //初步获取列表
                                            String ListData;
                                            ListData = FunctionTool.search_string(response.body()
                                                    .replace(" ", "")
                                                    .replace("\r", "")
                                                    .replace("\n","")
                                                    , "feedata\":"
                                                    , "}]}]},");
                                            if (!ListData.isEmpty()) {
                                                ListData += "}]}]}";
                                                Gson gson = new Gson();
                                                BaiduListMsg lm = gson.fromJson(ListData, BaiduListMsg.class);
                                                if (lm.records.size() > 0) {
                                                    // Example with total_count 45: after the first
                                                    // load-more 45-40=5 keeps load-more on; after the
                                                    // second 45-60=-15 turns it off and shows the end
                                                    // toast.
                                                    if (lm.total_count - 20*(start+1) <= 0) {
                                                        refreshLayout.setEnableLoadmore(false);
                                                        Toast.makeText(BaiduSharesActivity.this, "已全部加载完毕！", Toast.LENGTH_SHORT).show();
                                                    }
                                                } else {
                                                    refreshLayout.setEnableLoadmore(false);
                                                    Toast.makeText(BaiduSharesActivity.this, "已全部加载完毕！", Toast.LENGTH_SHORT).show();
                                                }
                                                // addData appends after the rows already shown.
                                                adapter.addData(lm.records);
                                            } else {
                                                Toast.makeText(BaiduSharesActivity.this, "数据获取失败！", Toast.LENGTH_SHORT).show();
                                            }
                                            // Reached on both branches, so the load-more animation
                                            // always ends after a response.
                                            refreshLayout.finishLoadmore();
                                        }
                                        @Override
                                        public void onError(Response<String> response) {
                                            // the failed page is asked for again by the next load-more
                                            start -= 1;
                                            refreshLayout.finishLoadmore();
                                            Toast.makeText(BaiduSharesActivity.this, "数据获取失败！", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                            }
                        });
                    } else {
                        Toast.makeText(BaiduSharesActivity.this, "请求错误", Toast.LENGTH_SHORT).show();
                    }
                }
                @Override
                public void onError(Response<String> response) {
                    // On failure the onCreate pull listener stays in place, so pulling retries
                    // initData.
                    loading.setVisibility(View.GONE);
                    Toast.makeText(BaiduSharesActivity.this, "请求错误", Toast.LENGTH_SHORT).show();
                    super.onError(response);
                }
            });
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
