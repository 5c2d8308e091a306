/*
 * Lists one user's threads, named by the "username" extra, in a RecyclerView under a
 * pull-to-refresh layout. The list comes as JSON pages from the appuserlistv2 endpoint. The first
 * request in onCreate builds the adapter, the header and the follow button label. Only on its
 * success are the refresh, load-more and item-click listeners installed. Refresh fetches the first
 * page again and resets page; load-more raises page and appends the result. The follow button
 * stores its state in its own label text and changes myapp.follows when the server accepts a
 * change. For the signed-in user's own name, no header is added, the button is hidden and the
 * title reads "我的帖子".
 */
package com.lanlemex.bbs.leyuapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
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
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.lanlemex.bbs.leyuapp.adapter.QuickListAdapter;
import com.lanlemex.bbs.leyuapp.myclass.ListMsg;
import com.lanlemex.bbs.leyuapp.myclass.MyList;
import com.lanlemex.bbs.leyuapp.myclass.User;
import com.lanlemex.bbs.leyuapp.utils.FunctionTool;
import com.lanlemex.bbs.leyuapp.utils.ThemeUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.wang.avi.AVLoadingIndicatorView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.net.URLDecoder;
import java.util.List;

public class PostActivity extends AppCompatActivity {

    private TwinklingRefreshLayout refreshLayout;
    private QuickListAdapter adapter;
    private List<MyList> mydata;
    private RecyclerView recyclerview;
    private Context context;
    private LinearLayout loading;
    /**
     * Last page number asked for by load-more. The first request sends no page parameter, so the
     * first load-more, starting from 0, asks for page 1.
     */
    private int page;
    private Toolbar toolbar;
    private LeyuApp myapp;
    private String username;
    private TextView guanzhu;
    private Boolean follow;
    /**
     * Latest parsed response. Each request overwrites it, and the refresh and load-more callbacks
     * read data and user from the copy they just parsed.
     */
    private ListMsg lm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(ThemeUtil.getMyTheme(getApplicationContext()));
        setContentView(R.layout.activity_post);
        loading = (LinearLayout) findViewById(R.id.loading);
        AVLoadingIndicatorView avLoading = (AVLoadingIndicatorView)findViewById(R.id.avLoading);
        TextView loadText = (TextView) findViewById(R.id.loadText);
        // The loading text and spinner share one theme color, looked up with false. The toolbar
        // background uses the lookup with true.
        int t_color = getResources().getColor(ThemeUtil.getThemeColor(getApplicationContext(),false));
        loadText.setTextColor(t_color);
        avLoading.setIndicatorColor(t_color);

        follow = false;
        myapp = (LeyuApp) getApplication();
        Bundle b = getIntent().getExtras();
        // The name arrives URL-encoded and is decoded as UTF-8. If decoding throws, the value is
        // kept exactly as sent.
        username = b.getString("username");
        try {
            // The decoded name goes into every request URL as it is. It is also compared with
            // myapp.username to detect the user's own page.
            username = URLDecoder.decode(username,"utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        page = 0;
        context = PostActivity.this;
        recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        guanzhu = (TextView) findViewById(R.id.guanzhu);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refreshLayout);
        // Load-more starts on and, with auto load-more, fires as the list nears its end. It is
        // switched off whenever a page comes back empty.
        refreshLayout.setEnableLoadmore(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerview.setLayoutManager(linearLayoutManager);

        ProgressLayout headerView = new ProgressLayout(this);
        refreshLayout.setHeaderView(headerView);
        refreshLayout.setAutoLoadMore(true);
        // initToolBar reads username for the title and the own-page check, so it must run after
        // the decode above.
        initToolBar();
        // The loading panel stays visible until the first request either succeeds or fails.
        loading.setVisibility(View.VISIBLE);
        // The first page is requested without a page number. The signed-in user's id is sent with
        // it, and the follow flag in the response depends on it.
        OkGo.<String>get(myapp.appdomain+"/index/api/appuserlistv2?username="+username+"&userid="+myapp.userid)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        loading.setVisibility(View.GONE);
                        Gson gson = new Gson();
                        lm = gson.fromJson(response.body(),ListMsg.class);
                        // A non-zero errno shows the server message and closes the screen. No
                        // adapter or listener is created in that case.
                        if (lm.errno!=0){
                            Toast.makeText(PostActivity.this, lm.msg, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                        else {
                            mydata = lm.data;
                            // The follow flag returned with the first page sets the button label
                            // before any click can happen.
                            initMenu(lm.follow);
                            adapter = new QuickListAdapter(mydata, FunctionTool.noimage(PostActivity.this),
                                    PostActivity.this.getApplicationContext(),myapp.is_moon);
                            // Other users get a header with avatar, counts and join date. With
                            // zero threads the header's no-posts notice is also shown (flag true).
                            if(!username.equals(myapp.username)){
                                if (lm.data.size() > 0) {
                                    adapter.setHeaderView(getHeaderView(lm.user,false));
                                } else {
                                    adapter.setHeaderView(getHeaderView(lm.user,true));
                                }
                            }

                            recyclerview.setAdapter(adapter);
                            // An empty first page turns load-more off at once and shows the
                            // all-loaded toast, so no request for page 1 is made.
                            if (lm.data.size()==0){
                                refreshLayout.setEnableLoadmore(false);
                                Toast.makeText(PostActivity.this, "已全部加载完成！", Toast.LENGTH_SHORT).show();
                            }

                            // These listeners are installed only here, after a good first page. A
                            // failed or rejected first load therefore leaves pull and load-more
                            // without handlers.
                            refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
                                @Override
                                public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                                    // Refresh sends the same request as the first load, with no
                                    // page number.
                                    OkGo.<String>get(myapp.appdomain+"/index/api/appuserlistv2?username="+username+"&userid="+myapp.userid)
                                            .execute(new StringCallback() {
                                                @Override
                                                public void onSuccess(Response<String> response) {
                                                    Gson gson = new Gson();
                                                    lm = gson.fromJson(response.body(),ListMsg.class);
                                                    // A non-zero errno carries no user or list: its
                                                    // message is shown and the list and its paging stay.
                                                    if (lm.errno!=0){
                                                        Toast.makeText(PostActivity.this, lm.msg, Toast.LENGTH_SHORT).show();
                                                        refreshLayout.finishRefreshing();
                                                        return;
                                                    }
                                                    // Back to 0, so after the list is replaced the next
                                                    // load-more asks for page 1 again.
                                                    page = 0;

                                                    // setNewData replaces the whole list, dropping every
                                                    // page appended so far.
                                                    adapter.setNewData(lm.data);

                                                    // The header is rebuilt from the fresh user record,
                                                    // so changed counts and the no-posts notice follow
                                                    // the new data.
                                                    if(!username.equals(myapp.username)){
                                                        if (lm.data.size() > 0) {
                                                            adapter.setHeaderView(getHeaderView(lm.user,false));
                                                        } else {
                                                            adapter.setHeaderView(getHeaderView(lm.user,true));
                                                        }
                                                    }
                                                    refreshLayout.finishRefreshing();
                                                    // Load-more ends with an empty list, and starts
                                                    // again with a full one.
                                                    if (lm.data.size()==0){
                                                        refreshLayout.setEnableLoadmore(false);
                                                        Toast.makeText(PostActivity.this, "已全部加载完成！", Toast.LENGTH_SHORT).show();
                                                    } else {
                                                        refreshLayout.setEnableLoadmore(true);
                                                    }
                                                }

                                                @Override
                                                public void onError(Response<String> response) {
                                                    // The spinner is stopped on failure too, and the
                                                    // current list and page stay as they were.
                                                    refreshLayout.finishRefreshing();
                                                    super.onError(response);
                                                }
                                            });

                                }
                                @Override
                                public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                                    // The page number is raised before the request: with pages up
                                    // to 2 already loaded, this call asks for page 3.
                                    page++;
                                    OkGo.<String>get(myapp.appdomain+"/index/api/appuserlistv2?username="+username+"&page="+page+"&userid="+myapp.userid)
                                            .execute(new StringCallback() {
                                                @Override
                                                public void onSuccess(Response<String> response) {
                                                    Log.e("applog", response.body());
                                                    Gson gson = new Gson();
                                                    lm = gson.fromJson(response.body(),ListMsg.class);
                                                    // The returned list is appended after the current
                                                    // rows. An empty one ends load-more until a refresh
                                                    // brings a non-empty list again.
                                                    adapter.addData(lm.data);
                                                    refreshLayout.finishLoadmore();
                                                    if (lm.data.size()==0){
                                                        refreshLayout.setEnableLoadmore(false);
                                                        Toast.makeText(PostActivity.this, "已全部加载完成！", Toast.LENGTH_SHORT).show();
                                                    }
                                                }

                                                @Override
                                                public void onError(Response<String> response) {
                                                    // the failed page is asked for again by the next
                                                    // load-more
                                                    page--;
                                                    refreshLayout.finishLoadmore();
                                                    super.onError(response);
                                                }
                                            });
                                }
                            });


                            // The click listener is set once on the adapter built above. Refresh
                            // replaces only the data, so the listener stays in place.
                            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                    // The thread id is read from the clicked row's mytid view, not
                                    // looked up by position. The thread page then opens at
                                    // appdomain/t/ followed by that id.
                                    TextView tidView = (TextView) view.findViewById(R.id.mytid);
                                    String tid = tidView.getText().toString();
                                    Intent intent = new Intent(PostActivity.this, ThreadActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("url", myapp.appdomain+"/t/"+tid);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            });
                        }

                    }

                    @Override
                    public void onError(Response<String> response) {
                        // On failure only the loader is hidden. No adapter or listeners are set,
                        // so the screen stays empty.
                        loading.setVisibility(View.GONE);
                        super.onError(response);
                    }
                });
    }

    private void initToolBar(){
        toolbar = (Toolbar) findViewById(R.id.thread_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setBackgroundColor(getResources().getColor(
                        ThemeUtil.getThemeColor(getApplicationContext(),true)));
        toolbar.setTitle(username);
        toolbar.setNavigationIcon(R.drawable.icon_left_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
        });
        // On the user's own page the follow button is hidden, and the title set just above is
        // replaced.
        if(username.equals(myapp.username)){
            guanzhu.setVisibility(View.GONE);
            toolbar.setTitle("我的帖子");
        }
        // The label text is the state. "关注作者" sends a follow and "取消关注" sends an unfollow. The
        // in-flight labels "已关注" and "正在取消" match neither, so taps during a request do nothing.
        guanzhu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String oper = guanzhu.getText().toString();
                String url;
                if(oper.equals("关注作者")){
                    // The token value is taken from myapp.bbstoken by FunctionTool.search_string,
                    // using "lytoken=" as the start marker and ";" as the end marker.
                    url = myapp.appdomain+"/index/user/follow?username="+username
                            +"&lytoken="+FunctionTool.search_string(myapp.bbstoken,"lytoken=",";");

                        // The label changes before the request is sent, which is what makes a
                        // second tap fall through both branches until the reply arrives.
                        guanzhu.setText("已关注");
                        // the token is masked so it does not end up in the log
                        Log.e("applog", "url="+url.replaceAll("lytoken=[^&]*", "lytoken=***"));
                        OkGo.<String>get(url)
                                .execute(new StringCallback() {
                                    @Override
                                    public void onSuccess(Response<String> response) {
                                        Log.e("applog", response.body());
                                        Gson gson = new Gson();
                                        ListMsg msg = gson.fromJson(response.body(),ListMsg.class);
                                        // Only errno 0 counts the follow and switches the label to
                                        // "取消关注"; a failure returns it to "关注作者". The server
                                        // message is shown in either case.
                                        if(msg.errno==0){
                                            myapp.follows++;
                                            guanzhu.setText("取消关注");
                                        }
                                        else {
                                            guanzhu.setText("关注作者");
                                        }
                                        Toast.makeText(PostActivity.this,msg.msg, Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onError(Response<String> response) {
                                        // A network failure puts the follow label back, so the
                                        // user can try again.
                                        guanzhu.setText("关注作者");
                                        Toast.makeText(PostActivity.this,"网络异常", Toast.LENGTH_SHORT).show();
                                        super.onError(response);
                                    }
                                });
                }
                else if(oper.equals("取消关注")){
                    // Same token lookup as for follow; only the endpoint path differs.
                    url = myapp.appdomain+"/index/user/unfollow?username="+username
                            +"&lytoken="+FunctionTool.search_string(myapp.bbstoken,"lytoken=",";");

                        // As with follow, this in-flight label blocks further taps until the
                        // callback resets the text.
                        guanzhu.setText("正在取消");

                    // the token is masked so it does not end up in the log
                    Log.e("applog", "url="+url.replaceAll("lytoken=[^&]*", "lytoken=***"));
                    OkGo.<String>get(url)
                            .execute(new StringCallback() {
                                @Override
                                public void onSuccess(Response<String> response) {
                                    Log.e("applog", response.body());
                                    Gson gson = new Gson();
                                    ListMsg msg = gson.fromJson(response.body(),ListMsg.class);
                                    // Only errno 0 lowers myapp.follows and switches the label
                                    // back to "关注作者". Any other errno restores "取消关注". The server
                                    // message is shown in both cases.
                                    if(msg.errno==0){
                                        myapp.follows--;
                                        guanzhu.setText("关注作者");
                                    }
                                    else {
                                        guanzhu.setText("取消关注");
                                    }
                                    Toast.makeText(PostActivity.this,msg.msg, Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onError(Response<String> response) {
                                    // A network failure restores "取消关注", so the unfollow can be
                                    // tried again.
                                    guanzhu.setText("取消关注");
                                    Toast.makeText(PostActivity.this,"网络异常", Toast.LENGTH_SHORT).show();
                                    super.onError(response);
                                }
                            });
                }

            }
        });

    }

    /**
     * true sets the label to "取消关注" and false sets "关注作者". That label decides what the next click
     * sends.
     */
    private void initMenu(Boolean flag){
        if (flag==true){
            guanzhu.setText("取消关注");
        }else {
            guanzhu.setText("关注作者");
        }
    }


    /**
     * Builds a new header view on each call. The counts line reads threads | follows | fans,
     * Picasso loads the avatar with the default icon as placeholder and on error, and the join
     * date is filled in. flag true shows the no-posts notice.
     */
    private View getHeaderView(User user,Boolean flag) {
        View view = getLayoutInflater().inflate(R.layout.head_home_page, null);
        TextView ctime = (TextView) view.findViewById(R.id.time);
        TextView fan_follow = (TextView) view.findViewById(R.id.fan_follow);
        LinearLayout no_post = (LinearLayout) view.findViewById(R.id.no_posts);
        if(flag==true){
            no_post.setVisibility(View.VISIBLE);
        }else {
            no_post.setVisibility(View.GONE);
        }
        fan_follow.setText("帖子 "+Integer.toString(user.threads)+" | 关注 "+Integer.toString(user.follows)+" | 粉丝 "+Integer.toString(user.fans));
        CircleImageView mdetail_avatar;
        mdetail_avatar = (CircleImageView) view.findViewById(R.id.avatar);
        Picasso.get()
                .load(user.avatar)
                .error(R.drawable.icon_avatar_default)
                .placeholder(R.drawable.icon_avatar_default)
                .into(mdetail_avatar);
        ctime.setText(user.create_date);
        return view;
    }

    /**
     * Resume and pause are reported to MobclickAgent after the superclass call, on every visit to
     * this screen.
     */
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
