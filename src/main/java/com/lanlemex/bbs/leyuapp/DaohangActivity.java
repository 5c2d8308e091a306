/*
 * Shows the user's saved website shortcuts as a three-column grid. The sites live in a local
 * WebsiteDao store and are mirrored to a remote server whenever myapp.userid is positive. getData
 * is the refresh step used after every change: it reads all stored sites, rebuilds the category
 * set, filters by selectedCategory and rebuilds the header so its category chips match. Add, edit,
 * delete, clear and import each write to WebsiteDao first, send an OkGo request when the user is
 * logged in, then call getData. Each time the window gains focus, clipboard text that looks like
 * exported JSON or a share code is passed to importWebsites.
 */
package com.lanlemex.bbs.leyuapp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback;
import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.lanlemex.bbs.leyuapp.adapter.QuickWebsiteListAdapter;
import com.lanlemex.bbs.leyuapp.database.WebsiteBean;
import com.lanlemex.bbs.leyuapp.database.WebsiteDao;
import com.lanlemex.bbs.leyuapp.myclass.MyWebsiteBean;
import com.lanlemex.bbs.leyuapp.myclass.WebsitesMsg;
import com.lanlemex.bbs.leyuapp.utils.ClipboardUtil;
import com.lanlemex.bbs.leyuapp.utils.FunctionTool;
import com.lanlemex.bbs.leyuapp.utils.SharedPreferencesUtil;
import com.lanlemex.bbs.leyuapp.utils.ThemeUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nex3z.flowlayout.FlowLayout;
import com.tencent.smtt.sdk.WebView;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import net.steamcrafted.materialiconlib.MaterialIconView;

import org.json.JSONArray;
import org.json.JSONObject;

public class DaohangActivity extends AppCompatActivity {

    RecyclerView recyclerview;
    QuickWebsiteListAdapter adapter;
    View errorView;
    /**
     * Application object. userid > 0 means a logged-in user and turns on server sync. The dialog
     * theme, versionName and appdomain are also read from it.
     */
    LeyuApp myapp;
    private Toolbar toolbar;
    /**
     * Color picked in the edit dialog, as hex digits without the leading '#', or empty for the
     * default text color. It is a field so the color buttons and the confirm handler in showDialog
     * share one value, and it is reset to the entry's own color each time the dialog opens.
     */
    String mColor;
    /**
     * Base URL for every server endpoint below. It is read from the "dhurl" preference, with a
     * built-in fallback when that is unset.
     */
    String mDhUrl;
    ClipboardManager mClipboardManager;
    /**
     * Rebuilt from scratch by getData. After any getData it always holds "全部". Because it is a
     * HashSet, every chip after the leading "全部" appears in hash order, not insertion order.
     */
    Set<String> categorySet = new HashSet<String>(16);
    /**
     * "全部" is the sentinel for no filter. Any other value must equal a site's category exactly for
     * that site to be shown. The value is persisted under the "selectedCategory" preference.
     */
    String selectedCategory = "全部";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate but before setContentView, so the chosen theme applies to the
        // layout inflated next.
        setTheme(ThemeUtil.getMyTheme(getApplicationContext()));
        setContentView(R.layout.activity_daohang);

        // Shared by the export menu item, importWebsites (which clears the clip) and
        // onWindowFocusChanged (which reads it).
        mClipboardManager = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        ClipboardUtil.init(this.getApplicationContext());

        initToolBar();
        this.myapp = (LeyuApp)getApplication();
        // SharedPreferencesUtil.getData returns an Object, so the string is taken with toString.
        // The same pattern is used for "selectedCategory" below.
        mDhUrl = SharedPreferencesUtil.getData(this, "dhurl", "http://hao.example").toString();



        //实例化控件
        recyclerview = findViewById(R.id.recyclerView);
        GridLayoutManager manager = new GridLayoutManager(this,3);
        recyclerview.setLayoutManager(manager);
        recyclerview.setHasFixedSize(true);

        // Shown as the adapter's empty view when getData throws. Tapping it retries a local reload
        // without uploading.
        errorView = getLayoutInflater().inflate(R.layout.error_retry_view, null);
        errorView.setOnClickListener((view)->{
            getData(false);
        });
        // The adapter starts with no data. The first real fill comes from getData in onResume,
        // which runs after onCreate.
        adapter = new QuickWebsiteListAdapter(null);

        // Returns at once if the user already agreed. Otherwise a non-cancelable notice is shown,
        // and refusing it closes this screen.
        showTipsDialog();

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The URL is read back from the bound item view's R.id.url TextView, not from the
                // adapter's data list. The item layout must keep that view filled.
                String url = ((TextView)view.findViewById(R.id.url)).getText().toString();
                FunctionTool.startX5WebActivity(getApplicationContext(), url);
            }
        });
        adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // Every value the dialogs need (name, url, row id as text, color, category) is
                // read back from TextViews in the long-pressed item view.
                TextView webNameView = view.findViewById(R.id.webName);
                TextView urlView = view.findViewById(R.id.url);
                TextView idView = view.findViewById(R.id.id);
                TextView colorText = view.findViewById(R.id.color);
                TextView catNameView = view.findViewById(R.id.catName);
                final String webName = webNameView.getText().toString();
                final String id = idView.getText().toString();
                final String webUrl = urlView.getText().toString();
                final String catName = catNameView.getText().toString();
                new MaterialDialog.Builder(DaohangActivity.this)
                        .canceledOnTouchOutside(false)
                        .theme(myapp.theme)
                        .content("是否删除或编辑网站"+webName+"？")
                        .positiveText("删除")
                        .neutralText("取消")
                        .negativeText("编辑")
                        .onPositive(new SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                try {
                                    // The local row is removed first. If the id text is not a
                                    // number, Long.parseLong throws and the catch shows the
                                    // generic error toast, so nothing is sent to the server.
                                    WebsiteDao.deleteWebsite(Long.parseLong(id));
                                    if(myapp.userid>0){
                                        // The server is told to delete the same number as its wid.
                                        // This works because server sync stores each server wid as
                                        // the local id (see the loop in onCreate), so the two ids
                                        // stay aligned.
                                        OkGo.<String>get(mDhUrl+"/index/app/deleteWebsite").params("uid", myapp.userid).params("wid", id).execute(new StringCallback() {
                                            @Override
                                            public void onSuccess(Response<String> response) {

                                            }

                                        });
                                    }
                                    // Reloads from the local store so the deleted site disappears
                                    // at once, without waiting for the server reply.
                                    getData(false);
                                    Toast.makeText(DaohangActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
                                }catch (Exception e){
                                    Toast.makeText(DaohangActivity.this, "未知错误", Toast.LENGTH_SHORT).show();
                                }

                            }
                        })
                        .onNegative(new SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // The real row id is passed, so it is greater than 0 and
                                // showDialog takes its update path, not the insert path.
                                showDialog(webName, webUrl, Long.parseLong(id), colorText.getText().toString(), catName);
                            }
                        })
                        .show();

                // Returning true consumes the long press, so the normal item click does not also
                // open the site.
                return true;
            }
        });

        // Restored before the header is built so the saved chip is highlighted. At this point
        // categorySet is still empty (size 0, not 1), so initCategoryView shows the bar with only
        // the "全部" chip. getData later replaces that header with one built from the real
        // categories.
        selectedCategory = SharedPreferencesUtil.getData(getApplicationContext(), "selectedCategory", "全部").toString();

        //设置头部
        adapter.setHeaderView(getHeaderView());

        //设置尾部
        adapter.setFooterView(getFooterView());
        recyclerview.setAdapter(adapter);

        // Starts the grid at the top, where the header with search and category chips sits.
        recyclerview.smoothScrollToPosition(0);

        Log.e("sun", "onCreate 1: time = "+System.currentTimeMillis());
        // For a logged-in user the server list is fetched on each creation of this screen. The
        // reply decides whether the local store is overwritten or used to seed the server.
        if(myapp.userid>0){
            OkGo.<String>get(mDhUrl + "/index/app/getWebsiteByUid").params("uid", myapp.userid).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    try {
                        Log.e("sun", "onCreate 2: time = "+System.currentTimeMillis());
                        Gson gson = new Gson();
                        MyWebsiteBean bean;
                        bean = gson.fromJson(response.body(), MyWebsiteBean.class);

                        // errno 0 is taken as success. Any other errno leaves the local store as
                        // it is.
                        if (bean.getErrno() == 0) {
                            // A non-empty server list replaces local data completely: deleteAll,
                            // then one batch insert. Each server wid becomes the local id, so
                            // later update and delete calls can send the local id as wid.
                            if(bean.getData().size() > 0){
                                WebsiteDao.deleteAll();
                                List<WebsiteBean> weblist = new ArrayList<>();
                                for (MyWebsiteBean.DataBean dataBean:
                                        bean.getData()) {
                                    WebsiteBean website = new WebsiteBean();
                                    website.setId((long) dataBean.getWid());
                                    website.setColor(dataBean.getColor());
                                    website.setUrl(dataBean.getUrl());
                                    website.setWebName(dataBean.getWebName());
                                    website.setCategory(dataBean.getCategory());
                                    weblist.add(website);
                                }
                                WebsiteDao.batchInsertWebsite(weblist);
                                Log.e("sun", "onCreate 3: time = "+System.currentTimeMillis());
                                getData(false);
                            }else{
                                // The server holds nothing for this user, so the whole local list
                                // is uploaded to seed it. batchAddWebsite skips the request when
                                // the local list is empty too.
                                List<WebsiteBean> websiteBeanList = WebsiteDao.queryAll();
                                batchAddWebsite(websiteBeanList);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                }
            });
        }
    }

    /**
     * Builds one JSON array with the keys wid, web_name, url, color and category for each site,
     * and posts it as the single "webs" parameter with the uid. It is declared to throw because
     * JSONObject.put throws a checked JSONException. Callers must catch this, as getData and the
     * onCreate callback do.
     */
    private void batchAddWebsite(List<WebsiteBean> websiteBeanList) throws Exception {
        // Does nothing for a user who is not logged in or for an empty list, so no empty batch
        // reaches the server.
        if(this.myapp.userid != 0 && websiteBeanList.size() != 0) {
            JSONArray array = new JSONArray();
            for (int i =0; i<websiteBeanList.size();i++) {
                WebsiteBean data = websiteBeanList.get(i);
                JSONObject jo = new JSONObject();

                jo.put("wid",data.getId());
                jo.put("web_name",data.getWebName());
                jo.put("url",data.getUrl());
                jo.put("color",data.getColor());
                jo.put("category",data.getCategory());
                array.put(jo);
            }
            String jsonStr = array.toString();
            OkGo.<String>post(mDhUrl+"/index/app/batchAddWebsite").params("uid", this.myapp.userid).params("webs", jsonStr).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {

                }
            });
        }
    }


    /**
     * Example: stored sites with categories "A", "B" and "" and selectedCategory "B" give
     * categorySet {全部, A, B} and show only the B sites. The blank-category site shows only under
     * "全部". When upload is true and the user is logged in, the full local list (not just the
     * filtered one) is sent to the server afterward.
     */
    final void getData(Boolean upload) {
        // The loading view is visible only until setNewData below. It is replaced by the empty
        // view when nothing is found, or by errorView on an exception.
        adapter.setEmptyView(FunctionTool.getLoadingView(this, null));
        try {
            List<WebsiteBean> all = WebsiteDao.queryAll();
            List<WebsiteBean> wlist = new ArrayList<>(16);
            // Cleared before rebuilding so that a category whose last site was deleted loses its
            // chip.
            categorySet.clear();
            categorySet.add("全部");
            for (WebsiteBean website : all) {
                // Null or empty categories never become chips, but their sites are still listed
                // under "全部".
                if(!StringUtils.isEmpty(website.getCategory())){
                    categorySet.add(website.getCategory());
                }
                if(selectedCategory.equals("全部")){
                    wlist.add(website);
                }else{
                    if(selectedCategory.equals(website.getCategory())){
                        wlist.add(website);
                    }
                }
            }

            // The selected category has no sites left, for example after its last site was edited
            // into another category. All sites are shown instead and the selection falls back to
            // "全部" in memory only; the persisted preference keeps the old value.
            if (wlist.size() == 0 && all.size()>0) {
                wlist.addAll(all);
                selectedCategory = "全部";
            }

            // The header is rebuilt on every refresh because its chips are created from the
            // current categorySet and selectedCategory. Replacing it is how a chip click updates
            // the highlight.
            adapter.setHeaderView(getHeaderView());
            adapter.setNewData(wlist);


            if(wlist.size() == 0){
                View emptyView = getLayoutInflater().inflate(R.layout.empty_view, null);
                TextView emptyWords = (TextView) emptyView.findViewById(R.id.emptyWords);
                emptyWords.setText("您还没有收藏网站，赶紧收藏一个吧~");
                adapter.setEmptyView(emptyView);
            }

            // Only the import paths pass true. Together with the logged-in check, this pushes
            // freshly imported rows to the server.
            if(upload && myapp.userid >0){
                batchAddWebsite(all);
            }

        }catch (Exception e){
            e.printStackTrace();
            // Any failure while reading the store shows the retry view, whose tap calls
            // getData(false) again.
            adapter.setEmptyView(errorView);
        }
    }

    /**
     * A new header view is inflated on every call, so the chip container starts empty and chips
     * are never added twice.
     */
    private View getHeaderView() {
        View headerView = getLayoutInflater().inflate(R.layout.header_daohang, null);
        LinearLayout searchLayout = (LinearLayout) headerView.findViewById(R.id.search_layout);
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The search bar does not search in place. It opens a fixed search page in the X5
                // web activity.
                FunctionTool.startX5WebActivity(getApplicationContext(), "https://www.baidu.com");
            }
        });

        initCategoryView(headerView);

        return headerView;
    }

    /**
     * Builds one chip. Padding is given in raw pixels because setPadding takes pixels, while the
     * text size is in sp. The selected chip gets the accent color and all others the normal text
     * color.
     */
    private TextView createCategoryChild(final String category){
        TextView childTV = new TextView(getApplicationContext());
        childTV.setText(category);
        childTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        childTV.setPadding(15, 6, 15, 6);
        childTV.setBackgroundColor(getResources().getColor(R.color.frag_bg));
        if(selectedCategory.equals(category)) {
            childTV.setTextColor(getResources().getColor(R.color.deep_orange_accent));
        }else{
            childTV.setTextColor(getResources().getColor(R.color.black_white));
        }

        // The chosen category is persisted so it survives restarts, then getData refilters the
        // list and rebuilds the header with the new highlight.
        childTV.setOnClickListener((View view) -> {
            selectedCategory = category;
            SharedPreferencesUtil.saveData(getApplicationContext(), "selectedCategory", category);
            getData(false);
        });

        return childTV;
    }

    /**
     * Hides the category bar when there is nothing to filter by. Otherwise "全部" always comes
     * first, followed by each other non-empty category.
     */
    private void initCategoryView(View headerView){
        LinearLayout bkLayout = (LinearLayout)headerView.findViewById(R.id.bkLayout);
        FlowLayout category = (FlowLayout)headerView.findViewById(R.id.category);

        try{
            // A size of 1 means only the "全部" sentinel, so every site is uncategorised and the bar
            // is hidden.
            if(categorySet.size()==1){
                bkLayout.setVisibility(View.GONE);
                return;
            }
            bkLayout.setVisibility(View.VISIBLE);
            //“全部”一定会有
            category.addView(createCategoryChild("全部"));
            for (String s: categorySet) {
                // "全部" was already added above, so it is skipped here to avoid a second chip.
                if(!TextUtils.isEmpty(s)&&!"全部".equals(s)){
                    category.addView(createCategoryChild(s));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            // Any failure while building chips hides the whole bar rather than leaving it
            // half-filled.
            bkLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the footer once in onCreate. It holds a login hint, an add-more link, a clear-all
     * action, and hint rows for X5 and location that appear only when those conditions hold at
     * this moment.
     */
    private View getFooterView() {
        View footerView = getLayoutInflater().inflate(R.layout.footer_daohang, null);
        TextView addText = (TextView) footerView.findViewById(R.id.addText);
        TextView sync = (TextView)footerView.findViewById(R.id.sync);
        MaterialIconView addIconView = (MaterialIconView) footerView.findViewById(R.id.addIconView);
        LinearLayout addLayout = (LinearLayout) footerView.findViewById(R.id.addLayout);
        LinearLayout x5layout = (LinearLayout) footerView.findViewById(R.id.x5);
        LinearLayout locationLayout = (LinearLayout) footerView.findViewById(R.id.location);
        WebView mTbsWebView = (WebView) footerView.findViewById(R.id.webView);
        TextView clearAll = (TextView) footerView.findViewById(R.id.clearAll);


        // Only users who are not logged in see the red hint. For logged-in users the layout's own
        // text stays.
        if(!(myapp.userid >0)){
            sync.setTextColor(getResources().getColor(R.color.red_primary));
            sync.setText("登录之后数据自动同步！");
        }

        int colorPrimary = getResources().getColor(ThemeUtil.getThemeColor(getApplicationContext(), false));

        addText.setTextColor(colorPrimary);
        addIconView.setColor(colorPrimary);
        // Opens ForumActivity with a fixed board id and name, not the add dialog; adding a site is
        // done from the toolbar menu.
        addLayout.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), ForumActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("bid","33");
            bundle.putString("nickname","小众网站");
            intent.putExtras(bundle);
            startActivity(intent);
        });


        // Confirming wipes only the local store; no server request is made here. The
        // "agreedaohang" flag is reset and the notice is shown at once, so the user must agree
        // again or the screen closes.
        clearAll.setOnClickListener(v -> {
            new MaterialDialog.Builder(DaohangActivity.this)
                    .theme(myapp.theme)
                    .content("是否清空所有导航数据？注意清空数据后重启APP会自动获取最新的网站推荐！")
                    .positiveText("确定")
                    .negativeText("取消")
                    .onPositive(new SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            WebsiteDao.deleteAll();
                            selectedCategory = "全部";
                            SharedPreferencesUtil.saveData(getApplicationContext(),"agreedaohang",false);
                            getData(false);
                            showTipsDialog();
                        }
                    })
                    .show();
        });

        // The help row appears only when getX5WebViewExtension returns null. It opens a thread
        // under myapp.appdomain.
        if(!(mTbsWebView.getX5WebViewExtension()!=null)){
            x5layout.setVisibility(View.VISIBLE);
            x5layout.setOnClickListener(v -> {
                FunctionTool.startThreadActivity(DaohangActivity.this,myapp.appdomain + "/t/116708");
            });
        }

        // The location row is shown only while the permission is not granted. Tapping it requests
        // the permission with request code 200 and hides the row whatever the user answers.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission. ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED ) {
            locationLayout.setVisibility(View.VISIBLE);
            locationLayout.setOnClickListener(v -> {
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION},200);
                locationLayout.setVisibility(View.GONE);
            });
        }
        return footerView;
    }

    /**
     * Serves both adding (id 0 and empty strings from the menu) and editing (the real id and
     * current values). id > 0 selects the edit title and the update path on confirm.
     */
    private void showDialog(final String webName, final String url, final Long id, String color, String category) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        @SuppressLint("InflateParams") View v = inflater.inflate(R.layout.website_add_dialog,null);
        final EditText nameEt = (EditText)v.findViewById(R.id.name);
        EditText urlEt = (EditText)v.findViewById(R.id.url);
        final EditText categoryEt = (EditText)v.findViewById(R.id.category);
        TextView cancel = (TextView)v.findViewById(R.id.cancel);
        TextView confirm = (TextView)v.findViewById(R.id.confirm);
        TextView title = (TextView) v.findViewById(R.id.title);

        builder.setView(v);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);

        if(!TextUtils.isEmpty(webName)){
            nameEt.setText(webName);
            nameEt.setSelection(webName.length());
        }

        if(!TextUtils.isEmpty(color)){
            // Colors are stored without '#', so it is prepended before parsing. An empty color
            // leaves the layout's default text color.
            nameEt.setTextColor(Color.parseColor("#"+color));
        }

        if(!TextUtils.isEmpty(category)){
            categoryEt.setText(category);
        }else{
            // A new site goes into the category currently persisted as selected. If that is "全部",
            // the site is saved with the literal category "全部", which makes no extra chip because
            // categorySet always contains it.
            categoryEt.setText(SharedPreferencesUtil.getData(getApplicationContext(), "selectedCategory", "全部").toString());
        }

        if(!TextUtils.isEmpty(url)) {
            urlEt.setText(url);
        }
        // Starts from the entry's own color, so confirming without tapping a color button keeps it
        // unchanged.
        mColor = color;
        v.findViewById(R.id.redColor).setOnClickListener((view) -> {
            mColor="FA5151";
            nameEt.setTextColor(Color.parseColor("#"+mColor));
        });

        v.findViewById(R.id.greenColor).setOnClickListener((view) -> {
            mColor ="07C160";
            nameEt.setTextColor(Color.parseColor("#"+mColor));
        });

        v.findViewById(R.id.blueColor).setOnClickListener((view) -> {
            mColor ="10AEFF";
            nameEt.setTextColor(Color.parseColor("#"+mColor));
        });

        v.findViewById(R.id.purpleColor).setOnClickListener((view) -> {
            mColor ="FF33CC";
            nameEt.setTextColor(Color.parseColor("#"+mColor));
        });

        v.findViewById(R.id.orangeColor).setOnClickListener((view) -> {
            mColor ="FF6600";
            nameEt.setTextColor(Color.parseColor("#"+mColor));
        });

        v.findViewById(R.id.blackColor).setOnClickListener((view) -> {
            mColor ="333333";
            nameEt.setTextColor(Color.parseColor("#"+mColor));
        });

        v.findViewById(R.id.emptyColor).setOnClickListener((view) -> {
            // An empty string means no custom color. The name field falls back to the theme's
            // normal text color.
            mColor ="";
            nameEt.setTextColor(getResources().getColor(R.color.black_white));
        });

        nameEt.requestFocus();
        // The keyboard is opened after a 150 ms delay on a Timer, giving the dialog time to appear
        // before showSoftInput runs.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                FunctionTool.showSoftInput(nameEt);
            }
        }, 150);

        if(id>0){
            title.setText("修改网站导航");
        }else{
            title.setText("新增网站导航");
        }

        cancel.setOnClickListener((view) ->{
            dialog.dismiss();
        });

        confirm.setOnClickListener((view) ->{
            String name = nameEt.getText().toString();
            String urlStr = urlEt.getText().toString();
            String categoryStr = categoryEt.getText().toString();

            // Name and URL are required. Returning here keeps the dialog open so the user can
            // correct the input.
            if(TextUtils.isEmpty(name) || TextUtils.isEmpty(urlStr)){
                new MaterialDialog.Builder(DaohangActivity.this)
                        .theme(myapp.theme)
                        .content("网站名称和网址不能为空！")
                        .positiveText("确定")
                        .show();
                return;
            }

            // The prefix check on "http" accepts both http and https addresses.
            if(!urlStr.startsWith("http")){
                new MaterialDialog.Builder(DaohangActivity.this)
                        .theme(myapp.theme)
                        .content("网站地址必须以http或者https开头！")
                        .positiveText("确定")
                        .show();
                return;
            }

            try {
                WebsiteBean website = new WebsiteBean();
                website.setId(id);
                website.setUrl(urlStr);
                website.setWebName(name);
                website.setCategory(categoryStr);
                website.setColor(mColor);

                // Editing updates the local row in place, then sends the same fields with the
                // local id as wid.
                if (id>0){
                    WebsiteDao.updateWebsite(website);
                    if(myapp.userid>0){
                        OkGo.<String>get(mDhUrl+"/index/app/updateWebsite")
                                .params("uid",myapp.userid)
                                .params("wid",id.longValue())
                                .params("webName",name)
                                .params("url",urlStr)
                                .params("color",mColor)
                                .params("category",categoryStr)
                                .execute(new StringCallback(){
                                    @Override
                                    public void onSuccess(Response<String> response) {
                                    }

                                });
                    }
                    Toast.makeText(this, "导航编辑成功", Toast.LENGTH_SHORT).show();
                }else{
                    // The id is cleared so the store assigns a new one. queryLastWeb then reads
                    // back the newest row, and its id is sent as wid, keeping local and server ids
                    // aligned.
                    website.setId(null);
                    WebsiteDao.insertWebsite(website);
                    WebsiteBean data = WebsiteDao.queryLastWeb();
                    if(data != null && this.myapp.userid > 0) {
                        OkGo.<String>get(mDhUrl+"/index/app/addWebsite")
                                .params("uid",this.myapp.userid)
                                .params("wid", data.getId().longValue())
                                .params("webName",name)
                                .params("url",urlStr)
                                .params("color",mColor)
                                .params("category",categoryStr)
                                .execute(new StringCallback() {
                                    @Override
                                    public void onSuccess(Response<String> response) {
                                    }
                                });
                    }
                    Toast.makeText(this, "导航添加成功", Toast.LENGTH_SHORT).show();
                }
                // Refresh and dismiss happen only after a successful save. On an exception the
                // dialog stays open and a failure toast is shown.
                getData(false);
                dialog.dismiss();
            }catch (Exception e){
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "数据保存失败！", Toast.LENGTH_SHORT).show();
            }

        });

        dialog.show();

    }

    private void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setBackgroundColor(getResources().getColor(ThemeUtil.getThemeColor(getApplicationContext(), true)));
        toolbar.setTitle("小众导航");
        toolbar.setNavigationIcon(R.drawable.icon_left_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The menu offers three actions: add, export and import. Returning false lets any other
        // item fall through to default handling.
        toolbar.inflateMenu(R.menu.daohang_menu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int menuItemId = item.getItemId();

                //noinspection SimplifiableIfStatement
                if (menuItemId == R.id.action_add) {
                    // Passing 0L for the id makes showDialog use the add title and the insert
                    // path.
                    DaohangActivity.this.showDialog("", "", 0L,"", "");
                    return true;
                }

                // Export wraps every local site in a WebsitesMsg with a label, a description and a
                // "yyyy-MM-dd HH:mm" timestamp, and copies Gson's JSON of it to the clipboard.
                if (menuItemId == R.id.action_export) {
                    WebsitesMsg websitesMsg = new WebsitesMsg();
                    websitesMsg.setAuthor("示例应用"+myapp.versionName);
                    websitesMsg.setDesc("以下JSON数据可以自定义修改，修改后可以导入也可以分享给其他人");
                    Date date=new Date();
                    DateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    websitesMsg.setDate(format.format(date));
                    List<WebsiteBean> websiteBeanList = WebsiteDao.queryAll();
                    List<WebsitesMsg.WebsitesBean> websitesBeanList = new ArrayList<>(16);
                    for (WebsiteBean w: websiteBeanList) {
                        WebsitesMsg.WebsitesBean ww = new WebsitesMsg.WebsitesBean();
                        ww.setColor(w.getColor());
                        // Category is always exported blank, so re-importing this data puts every
                        // site back as uncategorised, listed only under "全部".
                        ww.setCategory("");
                        ww.setUrl(w.getUrl());
                        ww.setWeb_name(w.getWebName());
                        websitesBeanList.add(ww);
                    }
                    websitesMsg.setWebsites(websitesBeanList);

                    Gson gson = new Gson();
                    String msgStr = gson.toJson(websitesMsg);
                    try {
                        // Clipboard errors are caught below and shown as an export-failed toast
                        // instead of closing the screen.
                        mClipboardManager.setPrimaryClip(ClipData.newPlainText("text", msgStr));
                        new MaterialDialog.Builder(DaohangActivity.this)
                                .theme(myapp.theme)
                                .canceledOnTouchOutside(false)
                                .content("导出成功，所有网站数据已复制到剪切板中！您可以分享给他人使用也可以按规则对其进行自定义编辑后再导入")
                                .positiveText("确认")
                                .show();
                    }catch (Exception e){
                        Toast.makeText(DaohangActivity.this, "导出失败！", Toast.LENGTH_LONG).show();
                    }
                    return true;
                }
                // This item only explains the steps. Importing happens through the clipboard check
                // in onWindowFocusChanged.
                if (menuItemId == R.id.action_import) {
                    new MaterialDialog.Builder(DaohangActivity.this)
                            .theme(myapp.theme)
                            .canceledOnTouchOutside(false)
                            .content("复制别人或自己分享的JSON数据->打开小众导航首页->系统自动识别网站信息->选择覆盖更新或者不重复即可导入")
                            .positiveText("确认")
                            .show();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Shows the notice only until it has been accepted. "agreedaohang" is set here on agreement
     * and reset by the clear-all action.
     */
    void showTipsDialog(){
        boolean agreed = (boolean) SharedPreferencesUtil.getData(getApplicationContext(), "agreedaohang", false);
        if(agreed){
            return;
        }
        new MaterialDialog.Builder(DaohangActivity.this)
                .theme(myapp.theme)
                .title("温馨提示")
                .content("1、所有推荐网站均来自于互联网，网站中的内容和广告与示例应用无关\n2、所有网站信息存储在用户本地，登录用户可免费享用云同步功能，仅供不同终端间的同步使用\n3、更多优质小众网站请关注示例应用公众号exampleapp")
                .positiveText("同意")
                .negativeText("拒绝")
                .cancelable(false)
                .onPositive(new SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        SharedPreferencesUtil.saveData(getApplicationContext(), "agreedaohang", true);
                    }
                })
                .onNegative(new SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Refusing closes this screen. The dialog is non-cancelable, so one of its
                        // two buttons must be chosen.
                        finish();
                    }
                })
                .show();
    }

    /**
     * 导入网站数据
     * @param msgStr
     */
    void importWebsites(String msgStr){
        // Parses the text as a WebsitesMsg and asks how to merge it when the list is non-empty.
        // Text with no sites, or text that fails to parse, is ignored; parse errors are caught and
        // logged.
        try{
            Gson gson = new Gson();
            WebsitesMsg msg = gson.fromJson(msgStr, WebsitesMsg.class);
            List<WebsitesMsg.WebsitesBean> websitesBeanList = msg.getWebsites();
            if(websitesBeanList!=null && msg.getWebsites().size()>0){
                // The clipboard is cleared before the dialog is shown so that the same text does
                // not trigger this import again on the next focus gain.
                mClipboardManager.setPrimaryClip(ClipData.newPlainText("text", ""));//清空剪切板
                new MaterialDialog.Builder(DaohangActivity.this)
                        .theme(myapp.theme)
                        .title("温馨提示")
                        .content("已自动检测到"+websitesBeanList.size()+"条数据！更新覆盖会更新原有的网站，不允许重复将不会导入重复的网站")
                        .positiveText("更新覆盖")
                        .negativeText("不重复导入")
                        .neutralText("取消")
                        .onPositive(new SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Overwrite mode. Local sites are indexed by URL, then for each
                                // imported entry any local site with the same URL is deleted and
                                // the entry is inserted as a new row with a new id. The map is
                                // built once, before any inserts, so it reflects only sites stored
                                // before the import.
                                List<WebsiteBean> localWebsite = WebsiteDao.queryAll();
                                Map<String,WebsiteBean> localMap = new HashMap<>(16);
                                if(localWebsite!=null && localWebsite.size()>0){
                                    for (WebsiteBean w: localWebsite) {
                                        localMap.put(w.getUrl(),w);
                                    }
                                }
                                // Entries are processed from last to first, so the first entry in
                                // the imported list is inserted last.
                                for(int i = websitesBeanList.size()-1;i>=0;i--){
                                    WebsitesMsg.WebsitesBean ww = websitesBeanList.get(i);
                                    WebsiteBean wb = localMap.get(ww.getUrl());
                                    if(wb != null){
                                        WebsiteDao.deleteWebsite(wb.getId());
                                    }
                                    WebsiteBean website = new WebsiteBean();
                                    website.setId(null);
                                    website.setColor(ww.getColor());
                                    website.setUrl(ww.getUrl());
                                    website.setWebName(ww.getWeb_name());
                                    website.setCategory(ww.getCategory());
                                    WebsiteDao.insertWebsite(website);
                                }
                                // true uploads the whole local list to the server afterward when
                                // logged in.
                                getData(true);
                            }
                        })
                        .onNegative(new SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // No-duplicates mode. Only entries whose URL is not stored locally
                                // are inserted, and existing sites are left untouched. Example:
                                // local URLs {a, b} with imported {b, c} insert only c.
                                List<WebsiteBean> localWebsite = WebsiteDao.queryAll();
                                Map<String,WebsiteBean> localMap = new HashMap<>(16);
                                if(localWebsite!=null&&localWebsite.size()>0){
                                    for (WebsiteBean w: localWebsite) {
                                        localMap.put(w.getUrl(),w);
                                    }
                                }
                                for(int i = websitesBeanList.size()-1;i>=0;i--){
                                    WebsitesMsg.WebsitesBean ww = websitesBeanList.get(i);
                                    WebsiteBean wb = localMap.get(ww.getUrl());
                                    if(wb == null) {
                                        WebsiteBean website = new WebsiteBean();
                                        website.setId(null);
                                        website.setColor(ww.getColor());
                                        website.setUrl(ww.getUrl());
                                        website.setWebName(ww.getWeb_name());
                                        website.setCategory(ww.getCategory());
                                        WebsiteDao.insertWebsite(website);
                                    }
                                }
                                getData(true);
                            }
                        })
                        .show();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * On each gain of focus, reads the clipboard if it holds plain text. Text containing the
     * quoted key "websites" is imported directly. Text starting with the "¥LY" prefix is sent to
     * the server as a code, and the returned body is imported the same way.
     */
    @Override
    public void onWindowFocusChanged(boolean isFocus) {
        Log.e("clipText", "onWindowFocusChanged: hasFocus = "+isFocus);
        if(isFocus){
            String clipContent = "";
            //得到剪贴板内容
            ClipData cd = mClipboardManager.getPrimaryClip();
            if(cd != null){
                try{
                    ClipDescription clipDescription = mClipboardManager.getPrimaryClipDescription();
                    // Only plain-text clips are read. Errors while reading the clip description or
                    // its first item are caught, leaving clipContent empty.
                    if(clipDescription.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)){
                        clipContent = cd.getItemAt(0).getText().toString();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            if(!StringUtils.isEmpty(clipContent)){
                if (clipContent.contains("\"websites\"")) {
                    importWebsites(clipContent);
                }
                if(clipContent.startsWith("¥LY")){
                    // The server reply body is passed to importWebsites unchanged, so it must be
                    // JSON in the same shape as an export.
                    OkGo.<String>post(mDhUrl+"/index/app/getWebsitesByCode").params("code", clipContent).execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            importWebsites(response.body());
                        }
                    });
                }
            }
        }
        super.onWindowFocusChanged(isFocus);
    }

    @Override
    protected void onResume() {
        // Reloads every time the screen returns to the foreground, which also makes the first fill
        // after onCreate. Changes made elsewhere appear without a restart.
        getData(false);

        super.onResume();
        // Analytics session tracking, started here and ended by the matching call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
