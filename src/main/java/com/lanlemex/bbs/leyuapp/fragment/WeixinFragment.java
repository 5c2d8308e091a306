/*
 * Shows one category of articles in a pull-to-refresh list that pages through weixinjx.php under a
 * navigation base URL read from shared preferences. getInstance maps a category title to a numeric
 * typeid and stores it in the arguments. onCreateView restores the typeid, wires the adapter, its
 * load-more listener and the error and empty views, then calls initData. initData loads page 1 and
 * replaces the list, and the adapter's load-more callback appends later pages; both share the page
 * counter and the adapter. Tapping a row opens the text of that row's url view in X5WebActivity.
 */
package com.lanlemex.bbs.leyuapp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.lanlemex.bbs.leyuapp.CustomLoadMoreView;
import com.lanlemex.bbs.leyuapp.LeyuApp;
import com.lanlemex.bbs.leyuapp.R;
import com.lanlemex.bbs.leyuapp.X5WebActivity;
import com.lanlemex.bbs.leyuapp.adapter.QuickWeixinListAdapter;
import com.lanlemex.bbs.leyuapp.myclass.WeixinMsg;
import com.lanlemex.bbs.leyuapp.utils.FunctionTool;
import com.lanlemex.bbs.leyuapp.utils.SharedPreferencesUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class WeixinFragment extends Fragment{

    private LeyuApp myapp;
    private QuickWeixinListAdapter adapter;
    private RecyclerView recyclerview;
    private SmartRefreshLayout refreshLayout;
    /**
     * Number of the last page asked for: 1 after initData, raised by each load-more and lowered
     * again when that load fails.
     */
    private int page;
    /**
     * Sent as the typeid query parameter. It is set by getInstance, restored from the arguments in
     * onCreateView, and stays 0 if the title matched none of the known titles.
     */
    private int typeid;
    /**
     * Read once in onCreateView from the preference key "dhurl", with a built-in default when the
     * key is missing.
     */
    private String mDhUrl; //导航地址
    /**
     * Put in as the adapter's empty view when the first page fails to load; tapping it runs
     * initData again.
     */
    private View errorView;
    /**
     * Put in as the adapter's empty view when the first page parses but holds no items.
     */
    private View emptyView;

    public WeixinFragment() {
    }

    /**
     * Titles are matched exactly. Any other title leaves typeid at its int default of 0, which
     * then goes into every request, and a null title throws a NullPointerException on equals.
     */
    public static WeixinFragment getInstance(String title){
        WeixinFragment fragment = new WeixinFragment();
        if(title.equals("热门")) {
            fragment.typeid = 1;
        } else if(title.equals("体育")) {
            fragment.typeid = 19;
        } else if(title.equals("段子")) {
            fragment.typeid = 2;
        } else if(title.equals("养生")) {
            fragment.typeid = 3;
        } else if(title.equals("私房话")) {
            fragment.typeid = 4;
        } else if(title.equals("八卦")) {
            fragment.typeid = 5;
        } else if(title.equals("爱生活")) {
            fragment.typeid = 6;
        } else if(title.equals("财经")) {
            fragment.typeid = 7;
        } else if(title.equals("汽车")) {
            fragment.typeid = 8;
        } else if(title.equals("科技")) {
            fragment.typeid = 9;
        } else if(title.equals("潮人")) {
            fragment.typeid = 10;
        } else if(title.equals("辣妈")) {
            fragment.typeid = 11;
        } else if(title.equals("军事")) {
            fragment.typeid = 12;
        } else if(title.equals("旅行")) {
            fragment.typeid = 13;
        } else if(title.equals("职场")) {
            fragment.typeid = 14;
        } else if(title.equals("美食")) {
            fragment.typeid = 15;
        } else if(title.equals("古今通")) {
            fragment.typeid = 16;
        } else if(title.equals("学霸族")) {
            fragment.typeid = 17;
        } else if(title.equals("星座")) {
            fragment.typeid = 18;
        }
        // kept in the arguments too, which a fragment recreated by the system gets back
        Bundle args = new Bundle();
        args.putInt("typeid", fragment.typeid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_weixin, null);
        // The arguments win over the field, because a fragment the system recreates through the
        // empty constructor has lost the field's value.
        if (getArguments() != null)
            typeid = getArguments().getInt("typeid");
        myapp = (LeyuApp)getActivity().getApplication();
        String dhurl = "http://nav.example";//默认 导航地址
        // getData returns an Object, so toString turns the stored value, or the default, into the
        // base URL string.
        mDhUrl = SharedPreferencesUtil.getData(getContext(), "dhurl", dhurl).toString();
        recyclerview = (RecyclerView) view.findViewById(R.id.recyclerview);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerview.setLayoutManager(manager);
        //得到上下拉布局
        refreshLayout = (SmartRefreshLayout)view.findViewById(R.id.refreshLayout);
        // The refresh layout's own load-more is off because paging is driven by the adapter's
        // load-more listener instead.
        refreshLayout.setEnableLoadMore(false);

        // init view
        adapter = new QuickWeixinListAdapter(null);
        // The adapter asks for the next page once the list scrolls to within 5 items of its end,
        // so the request starts before the user reaches the bottom.
        adapter.setPreLoadNumber(5);
        adapter.setLoadMoreView(new CustomLoadMoreView());
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // page is raised before the request and taken back when it fails, so that a retry
                // asks for the same page. initData resets it to 1, so the first load-more asks for
                // page 2.
                page++;
                // For typeid 19 on the second page, the URL ends in
                // "/weixinjx.php?v=1&typeid=19&page=2&key=".
                final String url = mDhUrl+"/weixinjx.php?v=1&typeid="+typeid+"&page="+page+"&key=";
                OkGo.<String>get(url).execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String data = response.body();
                        // A body without "showapi_res_code" is not parsed. It shows a toast and
                        // fails the load, like any other failure.
                        if (data != null && !data.isEmpty() && data.contains("showapi_res_code")) {
                            Gson gson = new Gson();
                            WeixinMsg msg = gson.fromJson(data, WeixinMsg.class);
                            // A code of "0" counts as success. An empty contentlist then calls
                            // loadMoreEnd, which stops further load-more requests.
                            if (msg.showapi_res_code.equals("0")) {
                                if (msg.showapi_res_body.pagebean.contentlist.size() > 0) {
                                    adapter.addData(msg.showapi_res_body.pagebean.contentlist);
                                    adapter.loadMoreComplete();
                                } else {
                                    adapter.loadMoreEnd();
                                }
                            } else {
                                // A non-zero code undoes the increment so that the retry asks for
                                // the same page.
                                page--;
                                adapter.loadMoreFail();
                            }
                        } else {
                            if (getActivity() != null)
                                Toast.makeText(getActivity(), "数据获取失败", Toast.LENGTH_SHORT).show();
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
        }, recyclerview);
        // 加载异常显示View
        errorView = getLayoutInflater().inflate(R.layout.error_retry_view, null);
        // A retry shows the loading view again and asks for page 1 from scratch, not for the page
        // that failed.
        errorView.setOnClickListener(v -> {
            initData();
        });
        // 空数据显示View
        emptyView = getLayoutInflater().inflate(R.layout.empty_view, null);
        TextView emptyWords = (TextView)emptyView.findViewById(R.id.emptyWords);
        emptyWords.setText("暂时没有发现相关内容");
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The link is read from the row's url TextView, not from the adapter's data at
                // position.
                TextView textView = (TextView) view.findViewById(R.id.url);
                startX5WebActivity(textView.getText().toString());
            }
        });
        recyclerview.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                initData();
            }
        });

        initData();
        Log.e("thhi", "WexinFragment onCreateView");
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    private void initData() {
        page = 1;
        // The loading view only shows while the adapter holds no rows, so on a pull-to-refresh
        // over a filled list the old rows stay visible.
        adapter.setEmptyView(FunctionTool.getLoadingView(getActivity(), null));
        // The page number is always 1 here, matching the reset of page just above.
        final String url = mDhUrl+"/weixinjx.php?v=1&typeid="+typeid+"&page="+1+"&key=";
        // Re-enabled because each failure branch below turns pull-to-refresh off, so a retry from
        // the error view brings it back.
        refreshLayout.setEnableRefresh(true);
        OkGo.<String>get(url).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String data = response.body();
                // This first load only parses bodies that contain "showapi_res_error", while the
                // load-more callback looks for "showapi_res_code"; any other body goes to the
                // error view.
                if(data!=null && !data.isEmpty() && data.contains("showapi_res_error")) {
                    Gson gson = new Gson();
                    WeixinMsg msg = gson.fromJson(data, WeixinMsg.class);
                    if(msg.showapi_res_code.equals("0")) {
                        if(msg.showapi_res_body.pagebean.contentlist.size() > 0) {
                            // setNewData replaces every row, dropping pages appended earlier,
                            // which matches page having been reset to 1.
                            adapter.setNewData(msg.showapi_res_body.pagebean.contentlist);
                        } else {
                            // For an empty first page, load-more and pull-to-refresh are both
                            // turned off and the empty view is shown.
                            adapter.setEnableLoadMore(false);
                            adapter.setEmptyView(emptyView);
                            refreshLayout.setEnableRefresh(false);
                        }
                    }  else {
                        adapter.setEnableLoadMore(false);
                        adapter.setEmptyView(errorView);
                        refreshLayout.setEnableRefresh(false);
                        // finishRefresh is needed here because the return skips the shared call at
                        // the end of the method.
                        refreshLayout.finishRefresh(true);
                        return;
                    }
                } else {
                    adapter.setEnableLoadMore(false);
                    adapter.setEmptyView(errorView);
                    refreshLayout.setEnableRefresh(false);
                }
                // Ends the refresh animation for the success branch and the unparsed-body branch
                // alike.
                refreshLayout.finishRefresh(true);
            }
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // Rows that are already shown are kept when a refresh fails, and the error view
                // only replaces an empty list.
                if(adapter.getData() == null || adapter.getData().size() == 0) {
                    adapter.setEnableLoadMore(false);
                    adapter.setEmptyView(errorView);
                    refreshLayout.setEnableRefresh(false);
                }
                refreshLayout.finishRefresh(true);
            }
        });
    }
    private void startX5WebActivity(String url) {
        // The page address travels to X5WebActivity under the bundle key "url".
        Intent intent = new Intent(getContext(), X5WebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
