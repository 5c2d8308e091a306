/*
 * Shows the forum's hot thread list in a pull-to-refresh list with paging. initData loads the
 * first page through a three-minute cache, and setDataFirst fills the adapter from it.
 * Pull-to-refresh asks the network again and replaces the data. The adapter's load-more listener
 * asks for page n, counting with the shared field page. Every request sends the user id and the
 * sort order mOrder, which is read from preferences at creation and on each resume. Tapping a row
 * records it in history and opens the thread.
 */
package com.lanlemex.bbs.leyuapp.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.lanlemex.bbs.leyuapp.CustomLoadMoreView;
import com.lanlemex.bbs.leyuapp.LeyuApp;
import com.lanlemex.bbs.leyuapp.R;
import com.lanlemex.bbs.leyuapp.ThreadActivity;
import com.lanlemex.bbs.leyuapp.adapter.QuickHotListAdapter;
import com.lanlemex.bbs.leyuapp.database.HistoryBean;
import com.lanlemex.bbs.leyuapp.database.HistoryDao;
import com.lanlemex.bbs.leyuapp.myclass.ListMsg;
import com.lanlemex.bbs.leyuapp.myclass.MyList;
import com.lanlemex.bbs.leyuapp.utils.FunctionTool;
import com.lanlemex.bbs.leyuapp.utils.SharedPreferencesUtil;
import com.lanlemex.bbs.leyuapp.utils.ThemeUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.List;

/**
 * 首页帖子列表界面
 */

public class HomeFragment extends Fragment {
    SmartRefreshLayout refreshLayout;
    RecyclerView recyclerview;
    /**
     * Last parsed response. Every callback that parses a body overwrites it.
     */
    ListMsg listMsg;
    /**
     * Number of the last page added. 0 stands for the first request, which is sent without a page
     * parameter.
     */
    int page;
    List<MyList> mydata;
    QuickHotListAdapter adapter;
    Context context;
    /**
     * Shown when the server returns an empty list. errorView is shown after failures, and tapping
     * it retries initData.
     */
    View emptyView;
    LeyuApp myapp;
    View errorView;
    Toolbar toolbar;
    TextView textView;
    /**
     * Either "thread" or "reply", sent as the order parameter; initOrder sets it.
     */
    String mOrder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Must run before any request is built, because every list address includes mOrder.
        initOrder();

        myapp = (LeyuApp) getActivity().getApplication();
        initToolBar(view);
        page = 0;
        recyclerview = view.findViewById(R.id.recyclerview);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        // The refresh layout's own load-more is switched off; paging is done by the adapter's
        // load-more listener below.
        refreshLayout.setEnableLoadMore(false);
        LinearLayoutManager layoutmanage = new LinearLayoutManager(getContext());
        recyclerview.setLayoutManager(layoutmanage);
        // Kept hidden until initData makes it visible.
        recyclerview.setVisibility(View.GONE);
        recyclerview.setHasFixedSize(true);
        errorView = getLayoutInflater().inflate(R.layout.error_retry_view,null);
        errorView.setOnClickListener((v) -> {
            adapter.setEmptyView(FunctionTool.getLoadingView(getActivity(),null));
            initData();
        });
        emptyView =  getLayoutInflater().inflate(R.layout.empty_view,null);         //空列表界面
        ((TextView) emptyView.findViewById(R.id.emptyWords)).setText("暂时没有发现相关帖子");

        // Starts with no data. The empty view set further down stands in until the first load
        // arrives.
        adapter = new QuickHotListAdapter(null, FunctionTool.noimage(getContext()));
        // Asks the listener for the next page when five items remain below the visible ones.
        adapter.setPreLoadNumber(5);
        adapter.setLoadMoreView(new CustomLoadMoreView());
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // page goes up before the request and back down on any failure, so a retry asks
                // for the same page. For example, after the first load page is 0, so the first
                // load-more sends page=1; if that fails, page returns to 0 and the retry sends
                // page=1 again.
                page++;
                OkGo.<String>get(myapp.appdomain + "/index/api/apphotlist?page=" + Integer.toString(page) + "&v="+myapp.version+"&order="+mOrder)
                        .params("uid",myapp.userid)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                try {
                                    Gson gson = new Gson();
                                    listMsg = gson.fromJson(response.body(), ListMsg.class);
                                    // An empty page ends paging. A body that fails to parse, or
                                    // has no data list, marks the load as failed so that the same
                                    // page can be retried.
                                    if (listMsg.data.size() == 0) {
                                        adapter.loadMoreEnd();
                                    } else{
                                        adapter.addData(listMsg.data);
                                        adapter.loadMoreComplete();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    page--;
                                    adapter.loadMoreFail();
                                }
                            }

                            @Override
                            public void onError(Response<String> response) {
                                // A network error is handled like an unparseable body: page is
                                // rolled back and the adapter shows its load-failed state.
                                page--;
                                adapter.loadMoreFail();
                                super.onError(response);
                            }
                        });
            }
        }, recyclerview);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The thread id, title, forum and author are read back from the row's own text
                // views, not from the adapter data.
                TextView tid = (TextView) view.findViewById(R.id.mytid);
                TextView author = (TextView) view.findViewById(R.id.author);
                TextView title = (TextView) view.findViewById(R.id.mytitle);
                TextView bankuai = (TextView) view.findViewById(R.id.bankuai);
                try {
                    // The history time is stored in seconds. If the id text does not parse as a
                    // number, no history row is written, but the thread is still opened.
                    HistoryDao.insert(new HistoryBean(Long.valueOf(tid.getText().toString()),
                            System.currentTimeMillis() / 1000L, title.getText().toString(),
                            bankuai.getText().toString(), author.getText().toString()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(getActivity(), ThreadActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putString("url", myapp.appdomain + "/t/" + tid.getText().toString());
                intent.putExtras(mBundle);
                startActivity(intent);
            }
        });
        // Shows a loading view until the first load swaps in data, the empty view or the error
        // view.
        adapter.setEmptyView(FunctionTool.getLoadingView(getActivity(),null));
        recyclerview.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A refresh asks for the first page without a page parameter or cache, and on
                // success resets page to 0 so paging starts over.
                OkGo.<String>get(myapp.appdomain + "/index/api/apphotlist?v="+myapp.version+"&order="+mOrder)
                        .params("uid",myapp.userid)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                page = 0;
                                // A body that does not parse, or has no data list, fails the
                                // refresh as a network error does, with the retry view should the
                                // list be empty.
                                try {
                                    Gson gson = new Gson();
                                    listMsg = gson.fromJson(response.body(), ListMsg.class);
                                    adapter.setNewData(listMsg.data);
                                    if (listMsg.data.size() == 0) {
                                        // An empty result switches off both pull-to-refresh and
                                        // paging and shows the empty view.
                                        refreshlayout.setEnableRefresh(false);
                                        adapter.setEnableLoadMore(false);
                                        adapter.setEmptyView(emptyView);
                                    } else {
                                        adapter.setEnableLoadMore(true);
                                    }
                                    refreshlayout.finishRefresh(true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    adapter.setEnableLoadMore(false);
                                    adapter.setEmptyView(errorView);
                                    refreshlayout.finishRefresh(false);
                                }
                            }

                            @Override
                            public void onError(Response<String> response) {
                                // On a network error the rows already shown stay; only paging is
                                // switched off.
                                adapter.setEnableLoadMore(false);
                                refreshlayout.finishRefresh(false);
                                super.onError(response);
                            }
                        });
            }
        });
        initData();
        return view;
    }

    /**
     * Handles the first page, from the network or from the cache. A positive errno shows the error
     * view with the server's message and leaves paging as it was. An empty list shows the empty
     * view and switches off refresh. If parsing throws, the empty view is left as it was, paging
     * is switched off and a toast is shown.
     */
    private void setDataFirst(Response<String> response) {
        try {
            Gson gson = new Gson();
            listMsg = gson.fromJson(response.body(), ListMsg.class);
            if (listMsg.errno>0){
                adapter.setEmptyView(errorView);
                Toast.makeText(getContext(),listMsg.msg,Toast.LENGTH_LONG).show();
                return;
            }
            mydata = listMsg.data;
            if (listMsg.data.size() == 0) {
                adapter.setEnableLoadMore(false);
                adapter.setEmptyView(emptyView);
                refreshLayout.setEnableRefresh(false);
                Toast.makeText(getContext(), "已全部加载完成！", Toast.LENGTH_SHORT).show();
            } else {
                adapter.setEnableLoadMore(true);
                // a retry after a failed first load brings pull-to-refresh back
                refreshLayout.setEnableRefresh(true);
            }
            adapter.setNewData(mydata);
        } catch (Exception e) {
            e.printStackTrace();
            adapter.setEnableLoadMore(false);
            refreshLayout.finishRefresh(false);
            Toast.makeText(getContext(), "数据获取异常", Toast.LENGTH_LONG).show();
        }
    }

    private void initData() {
        page = 0;
        recyclerview.setVisibility(View.VISIBLE);
        // Uses the cache entry "apphotlist", valid for 3 * 60 * 1000 = 180000 ms. In the
        // IF_NONE_CACHE_REQUEST mode a cached copy is used in place of the network, and it reaches
        // setDataFirst through onCacheSuccess.
        OkGo.<String>get(myapp.appdomain + "/index/api/apphotlist?v=" + myapp.version+"&order="+mOrder)
                .params("uid",myapp.userid)
                .cacheKey("apphotlist")
                .cacheMode(CacheMode.IF_NONE_CACHE_REQUEST)
                .cacheTime(3 * 60 * 1000)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        setDataFirst(response);
                    }

                    @Override
                    public void onCacheSuccess(Response<String> response) {
                        setDataFirst(response);
                        super.onCacheSuccess(response);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Switches off pull-to-refresh and shows the error view. Tapping that view
                        // retries, and a successful retry turns refresh back on in setDataFirst.
                        super.onError(response);
                        refreshLayout.setEnableRefresh(false);
                        adapter.setEmptyView(errorView);
                    }
                });
    }

    private void initToolBar(View view) {
        toolbar = view.findViewById(R.id.tb_bar);
        toolbar.setTitleTextColor(Color.WHITE);
        // The toolbar background takes the color that ThemeUtil gives for the current theme.
        toolbar.setBackgroundColor(getResources().getColor(ThemeUtil.getThemeColor(getContext(),true)));
        textView = view.findViewById(R.id.toolbar_title);
        textView.setText("乐愚社区");
    }

    @Override
    public void onResume() {
        // Reads the preference again so a changed sort order applies to the next request. The list
        // already shown is not reloaded.
        initOrder();
        super.onResume();
    }

    /**
     * The preference orderPost set to true gives "thread"; otherwise the order is "reply".
     */
    private void initOrder(){
        if ((boolean)SharedPreferencesUtil.getData(getContext(),"orderPost",false)){
            mOrder ="thread";
        }else {
            mOrder ="reply";
        }
    }
}
