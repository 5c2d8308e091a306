/*
 * Shows the thread list of one board, picked by the "bid" and "nickname" extras, and lets the user
 * post, search, follow the board and change the sort order. onCreate builds the adapter and its
 * load-more callback, then initData fetches the first page for an order code, splits pinned
 * threads from normal ones and builds a header of notices and pinned rows through getHeaderView.
 * The fields order, page, golds, hint and needmobile are shared state: initData and the refresh
 * listener fill them from the server reply, load-more reads order and page, and the toolbar's post
 * action reads golds, hint and needmobile. initData must succeed once before pull-to-refresh does
 * anything, because that is where the refresh listener is installed.
 */
package com.lanlemex.bbs.leyuapp;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.lanlemex.bbs.leyuapp.adapter.QuickListAdapter;
import com.lanlemex.bbs.leyuapp.database.HistoryBean;
import com.lanlemex.bbs.leyuapp.database.HistoryDao;
import com.lanlemex.bbs.leyuapp.myclass.ListMsg;
import com.lanlemex.bbs.leyuapp.myclass.MyList;
import com.lanlemex.bbs.leyuapp.shop.ShopActivity;
import com.lanlemex.bbs.leyuapp.utils.FunctionTool;
import com.lanlemex.bbs.leyuapp.utils.SharedPreferencesUtil;
import com.lanlemex.bbs.leyuapp.utils.ThemeUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;
import com.zzhoujay.richtext.RichText;
import com.zzhoujay.richtext.callback.OnImageClickListener;
import com.zzhoujay.richtext.callback.OnUrlClickListener;

import java.util.ArrayList;
import java.util.List;

public class ForumActivity extends AppCompatActivity {

    /**
     * Application object that holds the session values (userid, golds, mobile, domains, version)
     * read by every request and check in this screen.
     */
    LeyuApp myapp;
    RecyclerView recyclerview;
    SmartRefreshLayout refreshLayout;
    /**
     * Last parsed server reply; initData, the refresh listener and each load-more page all
     * overwrite it.
     */
    ListMsg listMsg;
    /**
     * Thread list from the first-page reply of initData only; refresh and load-more do not update
     * it.
     */
    List<MyList> mydata;
    QuickListAdapter adapter;
    View emptyView,errorView;
    /**
     * Index of the last page asked for by load-more; 0 means only the first load, which sends no
     * page parameter, has been made.
     */
    int page;
    /**
     * Compared with myapp.golds in the post action; it stays 0 until a reply arrives, so it blocks
     * nobody before then.
     */
    int golds; // 版块设置的发帖最低要求
    /**
     * Order code sent as the "o" parameter; only initData sets it, and refresh and load-more reuse
     * it.
     */
    String nickname,bid,order;
    /**
     * Saved sort preference: true opens the board sorted by post time and shows the post-time
     * variant of the sort menu.
     */
    Boolean orderPost = false;
    private Toolbar toolbar;
    String hint; //发帖说明
    /**
     * Null until a reply sets it, which is why the post action checks for null before it reads the
     * value.
     */
    Boolean needmobile; // 绑定号码标志位

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be applied before setContentView so that the inflated layout uses it.
        setTheme(ThemeUtil.getMyTheme(getApplicationContext()));
        setContentView(R.layout.activity_forum);
        myapp= (LeyuApp) getApplication();

        //获取前一交互页面值
        Bundle bundle_get=this.getIntent().getExtras();
        // Expects the starting intent to carry extras; bid goes into every list, search, follow
        // and post request, and nickname becomes the toolbar title.
        bid=bundle_get.getString("bid");
        nickname=bundle_get.getString("nickname");

        // initToolBar reads nickname for the title, so it has to run after the extras are read.
        initToolBar();
        page=0;
        golds = 0;
        // Restores the last reply-time or post-time choice and falls back to reply time when none
        // has been saved.
        orderPost = (Boolean)SharedPreferencesUtil.getData(getApplicationContext(),"orderPost",false);
        recyclerview= (RecyclerView)findViewById(R.id.recyclerview);
        refreshLayout= (SmartRefreshLayout)findViewById(R.id.refreshLayout);

        // The refresh layout's own load-more is switched off; paging is driven by the adapter's
        // load-more listener below.
        refreshLayout.setEnableLoadMore(false);
        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        recyclerview.setLayoutManager(layoutManager);

        // Hidden until initData makes it visible at the start of the first request.
        recyclerview.setVisibility(View.GONE);
        recyclerview.setHasFixedSize(true);

        // Shown as the adapter's empty view when the first-page request fails. Tapping it puts the
        // loading view back and reruns initData with the saved preference, so a board last shown
        // with hot or digest order comes back in reply-time or post-time order.
        errorView = getLayoutInflater().inflate(R.layout.error_retry_view,null);
        errorView.setOnClickListener(view -> {
            adapter.setEmptyView(FunctionTool.getLoadingView(ForumActivity.this,null));
            if(orderPost){
                initData("1","按发帖时间排序");
            }else {
                initData("0","按回帖时间排序");
            }
        });

        // Empty view for a board whose first page holds no threads at all.
        emptyView = getLayoutInflater().inflate(R.layout.empty_view,null);
        TextView tv_empty = emptyView.findViewById(R.id.emptyWords);
        tv_empty.setText("暂时没有发现相关帖子");
        // The adapter starts with no rows; initData later fills it with setNewData.
        adapter=new QuickListAdapter(null, FunctionTool.noimage(this), getApplicationContext(),myapp.is_moon);

        // Asks for the next page while five rows are still left below the visible ones, so paging
        // starts before the user reaches the end.
        adapter.setPreLoadNumber(5);
        adapter.setLoadMoreView(new CustomLoadMoreView());
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // page goes up before the request. The first load sends no page parameter, so the
                // first load-more asks for page=1. A refresh or a new order sets page back to 0,
                // and a failed page takes it back down so that a retry asks for that page again.
                page++;
                // The same list endpoint as initData, plus the page number; uid and golds go along
                // as request parameters.
                OkGo.<String>get(myapp.appdomain+"/index/api/applist?bid="+bid+"&page="+page+"&o="+order+"&v="+Integer.toString(myapp.version))
                        .params("uid",myapp.userid)
                        .params("golds",myapp.golds)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                try {
                                    Gson gson=new Gson();
                                    listMsg=gson.fromJson(response.body(),ListMsg.class);
                                    // An empty page ends paging. For example, if page 3 comes back
                                    // empty, page stays 3 and the adapter shows its end state
                                    // instead of asking for more.
                                    if (listMsg.data.size()==0) {
                                        adapter.loadMoreEnd();
                                    }
                                    else {
                                        // Appends after the rows already shown. Pinned threads on
                                        // later pages are not split out here and appear as
                                        // ordinary rows.
                                        adapter.addData(listMsg.data);
                                        adapter.loadMoreComplete();
                                    }
                                }
                                catch (Exception e)
                                {
                                    // A body that fails to parse is treated as a failed page, so
                                    // the adapter offers a retry of the same page instead of ending.
                                    e.printStackTrace();
                                    page--;
                                    adapter.loadMoreFail();
                                }
                            }
                            @Override
                            public void onError(Response<String> response) {
                                page--;
                                adapter.loadMoreFail();
                                super.onError(response);
                            }
                        });
            }
        },recyclerview);

        // The row's own text views supply the tid, author, title and board, rather than the
        // adapter's data list; the click records a history entry and then opens the thread.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                final TextView tv_tid=(TextView)view.findViewById(R.id.mytid);
                final TextView tv_author=view.findViewById(R.id.author);
                final TextView tv_subject=view.findViewById(R.id.mytitle);
                final TextView tv_bk = view.findViewById(R.id.bankuai);

                try {
                    // A tid text that is not a number makes Long.valueOf throw. The catch keeps a
                    // failed history insert from stopping the thread from opening.
                    HistoryDao.insert(new HistoryBean(Long.valueOf(tv_tid.getText().toString()),
                            System.currentTimeMillis()/1000,tv_subject.getText().toString(),tv_bk.getText().toString(),
                            tv_author.getText().toString()));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Intent intent=new Intent(ForumActivity.this,ThreadActivity.class);
                Bundle bundle=new Bundle();
                // The thread URL is built from the same tid text as the history entry.
                bundle.putString("url",myapp.appdomain+"/t/"+tv_tid.getText().toString());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // The loading view stays until the first reply replaces it with rows, the empty view or
        // the error view.
        adapter.setEmptyView(FunctionTool.getLoadingView(this,null));
        recyclerview.setAdapter(adapter);

        // The first load follows the saved preference: code "1" sorts by post time and "0" by
        // reply time.
        if(orderPost){
            initData("1","按发帖时间排序");
        }else {
            initData("0","按回帖时间排序");
        }
    }

    /**
     * Loads the first page for order code o and replaces the rows; label is the text shown on the
     * header's sort button. Only a successful reply without an error number installs the
     * pull-to-refresh listener, and each such reply installs a new one bound to the current label.
     */
    private void initData(String o, final String label){
        order = o;
        // a new order starts paging again from its first page
        page = 0;
        // Cleared so that the post screen gets no hint left over from an earlier reply before the
        // new one arrives.
        hint = "";
        recyclerview.setVisibility(View.VISIBLE);

        OkGo.<String>get(myapp.appdomain+"/index/api/applist?bid="+bid+"&o="+order+"&v="+Integer.toString(myapp.version))
                .params("uid",myapp.userid)
                .params("golds",myapp.golds)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Gson gson=new Gson();
                        listMsg=gson.fromJson(response.body(),ListMsg.class);
                        // A positive errno means the server refused the board. Its message is
                        // shown, the activity closes, and the return skips installing the refresh
                        // listener.
                        if(listMsg.errno>0){
                            Toast.makeText(getApplicationContext(),listMsg.msg,Toast.LENGTH_LONG).show();
                            finish();
                            return;
                        }else {
                            mydata=listMsg.data;
                            golds = listMsg.golds; //获取版块设置的最低发帖鱼币要求
                            hint = listMsg.hint;
                            needmobile = listMsg.needmobile;
                            // The follow menu title mirrors the server's follow state. The follow
                            // action compares the title against "关注" to decide between follow and
                            // unfollow, so these strings must stay identical.
                            MenuItem follow = toolbar.getMenu().findItem(R.id.action_follow);
                            if(listMsg.follow){
                                follow.setTitle("取消关注");
                            }else {
                                follow.setTitle("关注");
                            }

                            // Threads with top equal to 1 go to the header; all others become list
                            // rows. Notices come from the separate gonggao list, which the reply
                            // is expected to include even when it is empty.
                            List<MyList> topList = new ArrayList<>();
                            List<MyList> gongGaoList = new ArrayList<>();
                            List<MyList> dataList = new ArrayList<>();

                            for(MyList m:mydata){
                                if(m.top == 1){
                                    topList.add(m);
                                }else {
                                    dataList.add(m);
                                }
                            }

                            for(MyList m:listMsg.gonggao)
                                gongGaoList.add(m);

                            // For example, a reply with 2 pinned and 18 normal threads gives 2
                            // header rows and 18 list rows. When neither pinned threads nor
                            // notices exist, the header is left as it was.
                            adapter.setNewData(dataList);
                            if(topList.size()>0 || gongGaoList.size() > 0)
                            {
                                adapter.setHeaderView(getHeaderView(topList,gongGaoList,listMsg.note,label));
                            }
                            // The test uses the full reply, pinned threads included. A board whose
                            // first page holds only pinned threads therefore gets an empty body,
                            // but paging and refresh stay on.
                            if (listMsg.data.size()==0) { // 没有帖子时加入空布局
                                adapter.setEnableLoadMore(false);
                                adapter.setEmptyView(emptyView);
                                // Pull-to-refresh is switched off for an empty board, so the empty
                                // view stays until the order changes or the screen is reopened.
                                refreshLayout.setEnableRefresh(false);
                                Toast.makeText(ForumActivity.this,"已全部加载完成！", Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Reloads the first page with the current order and rebuilds the header
                        // and rows the same way as the first load. The header is rebuilt with the
                        // label captured when this listener was installed.
                        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                            @Override
                            public void onRefresh(final RefreshLayout refreshLayout) {
                                OkGo.<String>get(myapp.appdomain+"/index/api/applist?bid="+bid+"&o="+order+"&v="+Integer.toString(myapp.version))
                                        .params("uid",myapp.userid)
                                        .params("golds",myapp.golds)
                                        .execute(new StringCallback() {
                                            @Override
                                            public void onSuccess(Response<String> response) {
                                                // Paging restarts only after a successful refresh,
                                                // so the next load-more asks for page 1 again.
                                                page=0;
                                                Gson gson=new Gson();
                                                listMsg=gson.fromJson(response.body(),ListMsg.class);
                                                golds = listMsg.golds;
                                                needmobile = listMsg.needmobile;

                                                MenuItem follow = toolbar.getMenu().findItem(R.id.action_follow);
                                                if(listMsg.follow){
                                                    follow.setTitle("取消关注");
                                                }else {
                                                    follow.setTitle("关注");
                                                }

                                                List<MyList> topList = new ArrayList<>();
                                                List<MyList> gongGaoList = new ArrayList<>();
                                                List<MyList> dataList = new ArrayList<>();

                                                for(MyList m:listMsg.data){
                                                    if(m.top == 1){
                                                        topList.add(m);
                                                    }else {
                                                        dataList.add(m);
                                                    }
                                                }
                                                for(MyList m:listMsg.gonggao)
                                                    gongGaoList.add(m);

                                                if(topList.size()>0 || gongGaoList.size()>0)
                                                {
                                                    adapter.setHeaderView(getHeaderView(topList,gongGaoList,listMsg.note,label));
                                                }
                                                adapter.setNewData(dataList);

                                                if (listMsg.data.size()==0) {
                                                    refreshLayout.setEnableRefresh(false);
                                                    adapter.setEnableLoadMore(false);
                                                    adapter.setEmptyView(emptyView);
                                                    Toast.makeText(ForumActivity.this,"已全部加载完成！", Toast.LENGTH_SHORT).show();
                                                }
                                                // Ends the spinner as a success; the failure path
                                                // below ends it as failed.
                                                refreshLayout.finishRefresh(true);
                                            }

                                            @Override
                                            public void onError(Response<String> response) {
                                                // A failed refresh keeps the rows already shown but
                                                // turns load-more off.
                                                adapter.setEnableLoadMore(false);
                                                refreshLayout.finishRefresh(false);
                                                super.onError(response);
                                            }
                                        });
                            }
                        });
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // The error view replaces the loading view and its tap handler is the way
                        // to retry; pull-to-refresh is switched off meanwhile.
                        super.onError(response);
                        refreshLayout.setEnableRefresh(false);
                        adapter.setEmptyView(errorView);
                    }
                });
    }

    /**
     * Builds the toolbar and handles its menu: both post items, search and follow. The click
     * handler reads golds, needmobile and hint, which initData and refresh fill.
     */
    private void initToolBar() {
        toolbar=(Toolbar)findViewById(R.id.thread_bar);
        toolbar.setTitleTextColor(Color.WHITE);  //Toolbar的标题颜色
        // The bar color comes from the current theme.
        toolbar.setBackgroundColor(getResources().getColor(ThemeUtil.getThemeColor(getApplicationContext(), true)));
        toolbar.setTitle(nickname);
        toolbar.setNavigationIcon(R.drawable.icon_left_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        toolbar.inflateMenu(R.menu.forum_toolbar_menu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()){
                    // The post checks run in this order: login, the app-wide phone requirement,
                    // the board's coin minimum, the board's phone requirement, and then the
                    // composer.
                    case R.id.action_post:
                    case R.id.action_post_thread:
                        if(myapp.username.isEmpty()){
                            startLoginActivity();
                        }else{
                            if(myapp.needmobile != null && myapp.needmobile && TextUtils.isEmpty(myapp.mobile)){
                                new MaterialDialog.Builder(ForumActivity.this)
                                        .theme(myapp.theme)
                                        .title("请先验证手机号")
                                        .content(FunctionTool.BIND_MOBILE_CONTENT)
                                        .positiveText("确定")
                                        .show();
                                // Leaves the switch after the phone dialog, so no other check or
                                // dialog runs.
                                break;
                            }
                            // For example, a board minimum of 50 and a user balance of 30 shows a
                            // dialog with both numbers, and the composer does not open.
                            if (myapp.golds < golds) {
                                String extra = "本版块发帖最低要求鱼币>=" + golds + "，您目前鱼币" + myapp.golds + "，暂不符合发帖要求！";
                                new MaterialDialog.Builder(ForumActivity.this)
                                        .canceledOnTouchOutside(false)
                                        .theme(myapp.theme)
                                        .content(extra)
                                        .positiveText("确定")
                                        .show();
                            }
                            else if(TextUtils.isEmpty(myapp.mobile) && needmobile != null && true == needmobile)
                            {
                                new MaterialDialog.Builder(ForumActivity.this)
                                        .theme(myapp.theme)
                                        .content("本版块需绑定手机号码才能发表，请在APP设置里绑定，谢谢配合！")
                                        .positiveText("确定")
                                        .show();
                            } else {
                                // The composer gets tid "0", the board id, type "post" and the
                                // board's hint when there is one. It is started for a result so
                                // that onActivityResult can reload the list after posting.
                                Intent intent = new Intent(ForumActivity.this, WxDemoActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("tid", "0");
                                bundle.putString("bid", bid);
                                bundle.putString("type", "post");
                                if (!TextUtils.isEmpty(hint))
                                    bundle.putString("hint", hint);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 0);
                            }
                        }
                        break;
                    case R.id.action_search:
                        // The search screen is scoped to this board by its bid and display name.
                        Intent intent = new Intent(getApplicationContext(), ForumSearchActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("bid", bid);
                        bundle.putString("bbsname", nickname);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        break;
                    case R.id.action_follow:
                        // Only a logged-in user, with a userid above 0, can follow; everyone else
                        // gets a toast.
                        if(myapp.userid > 0){
                            final int follow;
                            // The lytoken value is taken from bbstoken between "lytoken=" and ";".
                            // The appended ";" gives an entry at the very end a closing marker
                            // too.
                            String token = FunctionTool.search_string(myapp.bbstoken + ";","lytoken=",";");
                            final MenuItem follow_item = toolbar.getMenu().findItem(R.id.action_follow);
                            // The title "关注" means the board is not followed yet, so follow=1 is
                            // sent; any other title sends 0.
                            if("关注".equals(follow_item.getTitle())){
                                follow = 1;
                            }else {
                                follow = 0;
                            }
                            OkGo.<String>get(myapp.appdomain+"/index/user/followForum")
                                    .params("uid",myapp.userid)
                                    .params("bid",bid)
                                    .params("follow",follow)
                                    .params("v",myapp.version)
                                    .params("lytoken",token)
                                    .execute(new StringCallback() {
                                        @Override
                                        public void onSuccess(Response<String> response) {
                                            try {
                                                Gson gson=new Gson();
                                                ListMsg result=gson.fromJson(response.body(),ListMsg.class);
                                                // The title flips only when errno is 0. Another
                                                // errno or a body that fails to parse leaves the
                                                // title unchanged and shows nothing.
                                                if(result.errno == 0){
                                                    if(follow == 1){
                                                        Toast.makeText(ForumActivity.this, "关注成功",Toast.LENGTH_SHORT).show();
                                                        follow_item.setTitle("取消关注");
                                                    }else {
                                                        Toast.makeText(ForumActivity.this, "取消关注成功",Toast.LENGTH_SHORT).show();
                                                        follow_item.setTitle("关注");
                                                    }
                                                }
                                            }
                                            catch (Exception e)
                                            {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                        }else {
                            Toast.makeText(ForumActivity.this, "请先登录社区账号！",Toast.LENGTH_LONG).show();
                        }
                        break;
                }
                // Every item, including any without a case, is reported as handled.
                return true;
            }
        });
    }

    /**
     * Opens the login screen with the site's sign-in URL.
     */
    private void startLoginActivity() {
        Intent intent=new Intent(ForumActivity.this,LoginActivity.class);
        Bundle bundle=new Bundle();
        bundle.putString("url",myapp.appdomain+"/signin");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Shows the sort popup anchored to the header's sort button. The menu resource depends on the
     * saved preference. The chosen item's title becomes the new header label through initData.
     */
    public void onPopupButtonClick(View button, final TextView textView) {
        PopupMenu popup = new PopupMenu(this,button);
        if(orderPost) {
            getMenuInflater().inflate(R.menu.order_menu_post, popup.getMenu());
        }else {
            getMenuInflater().inflate(R.menu.order_menu, popup.getMenu());
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                String title = item.getTitle().toString();
                // Clears the rows and shows the loading view before the new order is fetched.
                adapter.setNewData(null);
                adapter.setEmptyView(FunctionTool.getLoadingView(ForumActivity.this,null));
                switch (item.getItemId()) {
                    case R.id.order_reply:
                        initData("0",title);
                        // Only the reply-time and post-time choices are saved. Hot and digest are
                        // not, so reopening the board returns to the saved reply or post choice.
                        SharedPreferencesUtil.saveData(getApplicationContext(),"orderPost",false);
                        break;
                    case R.id.order_post:
                        initData("1",title);
                        SharedPreferencesUtil.saveData(getApplicationContext(),"orderPost",true);
                        break;
                    case R.id.order_hot:
                        initData("2",title);
                        break;
                    case R.id.order_digest:
                        initData("3",title);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * Builds the list header from top to bottom: a sort button with label, an optional rich-text
     * note, every notice, and then pinned threads up to a shared row limit.
     */
    private View getHeaderView(List<MyList> topList, final List<MyList> gongGaoList, final String note, String label) {
        View view = getLayoutInflater().inflate(R.layout.layout_list_top, null);
        final LinearLayout viewGroup = (LinearLayout) view.findViewById(R.id.layout);
        LinearLayout mnoteLayout = (LinearLayout) view.findViewById(R.id.noteLayout);
        LinearLayout morderLayout = (LinearLayout) view.findViewById(R.id.orderLayout);
        LinearLayout topicColor = (LinearLayout) view.findViewById(R.id.topicColor);
        final TextView orderText = (TextView) view.findViewById(R.id.orderText);
        // The accent stripe uses the theme color.
        topicColor.setBackgroundColor(getResources().getColor(ThemeUtil.getThemeColor(getApplicationContext(), false)));
        orderText.setText(label);
        morderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPopupButtonClick(view,orderText);
            }
        });

        final TextView mnoteText = (TextView) view.findViewById(R.id.noteText);
        // The note is rendered as HTML only when it is non-empty; otherwise its area is hidden and
        // the text is cleared.
        if(note != null && !note.isEmpty())
        {
            mnoteLayout.setVisibility(View.VISIBLE);
            RichText.fromHtml(note).clickable(true).urlClick(new OnUrlClickListener() {
                @Override
                public boolean urlClicked(String url) {
                    // Thread links on either domain are rewritten to the app domain and opened in
                    // the web activity. For example, bbsdomain + "/t/123" becomes appdomain +
                    // "/t/123". Links containing "app_shop_coupon" open the shop, and any other
                    // link opens as given.
                    if(url.contains(myapp.appdomain + "/t/") || url.contains(myapp.bbsdomain + "/t/"))
                    {
                        String appUrl = url.replace(myapp.bbsdomain,myapp.appdomain);
                        FunctionTool.startX5WebActivity(getApplicationContext(),appUrl);
                    }else if(url.contains("app_shop_coupon")) {
                        Intent intent = new Intent(ForumActivity.this, ShopActivity.class);
                        startActivity(intent);
                    }else {
                        FunctionTool.startX5WebActivity(getApplicationContext(),url);
                    }
                    // Returning true marks the click as handled by this listener.
                    return true;
                }
            }).imageClick(new OnImageClickListener() {
                @Override
                public void imageClicked(List<String> imageUrls, int position) {
                    // 图片的url
                    String url = imageUrls.get(position);
                    // An image acts only when its URL contains "?jump_url="; the target is the
                    // text after that marker. For example, "a.png?jump_url=X" gives X, which is
                    // then routed like a link.
                    if(url.contains("?jump_url=")) {
                        url = url.split("\\?jump_url=")[1];
                        if (url.contains(myapp.appdomain + "/t/") || url.contains(myapp.bbsdomain + "/t/")) {
                            String appUrl = url.replace(myapp.bbsdomain,myapp.appdomain);
                            FunctionTool.startX5WebActivity(getApplicationContext(),appUrl);
                        }else if(url.contains("app_shop_coupon")) {
                            Intent intent = new Intent(ForumActivity.this, ShopActivity.class);
                            startActivity(intent);
                        }else {
                            FunctionTool.startX5WebActivity(getApplicationContext(),url);
                        }
                    }
                }
            })
                    .into(mnoteText);
        }
        else {
            mnoteLayout.setVisibility(View.GONE);
            mnoteText.setText("");
        }
        // A long press copies the note's displayed text to the clipboard. The listener returns
        // false, so the event is not marked as consumed.
        mnoteText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(mnoteText.getText());
                Toast.makeText(getApplicationContext(), "该内容已成功复制到剪切板", Toast.LENGTH_LONG).show();
                return false;
            }
        });

        // i counts header rows across both loops. All notices are shown, and pinned rows stop once
        // i exceeds 5. With 2 notices, i reaches 2 and then 4 pinned rows are added, for 6 rows in
        // all. With no notices, up to 6 pinned rows are added. With 7 notices, no pinned rows are
        // added.
        int i = 0;
        for (final MyList gg : gongGaoList) {
            i++;
            View childView = getLayoutInflater().inflate(R.layout.list_layout_header, null);
            TextView tv = (TextView) childView.findViewById(R.id.title);
            SpannableStringBuilder ssb = new SpannableStringBuilder("公告  " + gg.subject);
            // Only the first two characters, the label word, are colored orange; the subject keeps
            // the default color.
            ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#FE9800")), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(ssb);
            childView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ForumActivity.this, ThreadActivity.class);
                    Bundle bundle = new Bundle();
                    // Notice and pinned rows open the thread by tid on the app domain, like list
                    // rows do.
                    bundle.putString("url", myapp.appdomain + "/t/" + Integer.toString(gg.tid));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            viewGroup.addView(childView);
        }

        for (final MyList m : topList) {
            if (i > 5)  //限制头部显示的条数
                break;
            i++;
            View childView = getLayoutInflater().inflate(R.layout.list_layout_header, null);
            TextView tv = (TextView) childView.findViewById(R.id.title);
            SpannableStringBuilder ssb = new SpannableStringBuilder("置顶  " + m.subject);
            // Pinned labels use the theme color instead of the fixed orange used for notices.
            ssb.setSpan(new ForegroundColorSpan(getResources().getColor(ThemeUtil.getThemeColor(getApplicationContext(), false))), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv.setText(ssb);
            childView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ForumActivity.this, ThreadActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", myapp.appdomain + "/t/" + Integer.toString(m.tid));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            viewGroup.addView(childView);
        }
        return view;
    }

    /**
     * Switches on resultCode, not requestCode, so any launched screen that returns result 0 with
     * data triggers this reload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode)
        {
            // 0 is also Activity.RESULT_CANCELED, which carries no data and is left alone. A result 0
            // with data from the post screen reloads the list sorted by reply time ("0") whatever
            // order was shown before.
            case 0:
                if (data == null)
                    break;
                String msg = data.getStringExtra("msg");
                // Messages containing "审核" get a long orange bar; any other message gets a short
                // green bar.
                if(msg != null && msg.contains("审核"))
                {
                    Snackbar snackbar = Snackbar.make(recyclerview, msg, Snackbar.LENGTH_LONG)
                            .setAction("Action", null);
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(getResources().getColor(R.color.deep_orange_primary));
                    snackbar.show();
                }
                else
                {
                    Snackbar snackbar = Snackbar.make(recyclerview, msg, Snackbar.LENGTH_SHORT)
                            .setAction("Action", null);
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(getResources().getColor(R.color.green));
                    snackbar.show();
                }
                initData("0","按回帖时间排序");
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session tracking starts in onResume and stops in onPause, so each period the
        // screen is visible is counted.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
