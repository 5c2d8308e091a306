/*
 * Lists jokes of one kind, either text or picture, in a pull-to-refresh list paged from
 * xiaohua.php under the navigation base URL stored in shared preferences. getInstance turns the
 * tab title into "txt" or "pic" and stores it in the arguments, and onCreate restores it from
 * there. onCreateView builds the error and empty views, the adapter and its listeners, then calls
 * initData. initData loads pagenum 1 and replaces the list, and the adapter's load-more callback
 * appends later pages; both share the start counter. Tapping a row with a non-empty picText opens
 * BigImageActivity, and a long press in txt mode copies the row's content to the clipboard.
 */
package com.lanlemex.bbs.leyuapp.fragment;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.lanlemex.bbs.leyuapp.BigImageActivity;
import com.lanlemex.bbs.leyuapp.CustomLoadMoreView;
import com.lanlemex.bbs.leyuapp.LeyuApp;
import com.lanlemex.bbs.leyuapp.R;
import com.lanlemex.bbs.leyuapp.adapter.QuickXiaohuaListAdapter;
import com.lanlemex.bbs.leyuapp.myclass.XiaohuaMsg;
import com.lanlemex.bbs.leyuapp.utils.FunctionTool;
import com.lanlemex.bbs.leyuapp.utils.SharedPreferencesUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class XiaohuaFragment extends Fragment{
    /**
     * Either "txt" or "pic". It is sent as the type query parameter and also decides whether a
     * long press copies text.
     */
    private String mType;
    LeyuApp myapp;
    QuickXiaohuaListAdapter adapter;
    SmartRefreshLayout refreshLayout;
    RecyclerView recyclerview;
    /**
     * Despite its name, this holds the last pagenum asked for, not an offset: 1 after initData,
     * then 2, 3 and so on with each load-more.
     */
    int start;
    String mDhUrl; //导航地址
    View errorView;
    View emptyView;

    public XiaohuaFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // a fragment recreated by the system gets its type back from the arguments
        if (getArguments() != null)
            mType = getArguments().getString("type");
    }

    public static XiaohuaFragment getInstance(String type){
        XiaohuaFragment fragment = new XiaohuaFragment();
        // Only the exact title "纯文" gives "txt". Every other title gives "pic", and a null title
        // throws on equals.
        if(type.equals("纯文")) {
            fragment.mType = "txt";
        } else {
            fragment.mType = "pic";
        }
        Bundle args = new Bundle();
        args.putString("type", fragment.mType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_xiaohua, null);
        myapp = (LeyuApp)getActivity().getApplication();
        String dhurl = "http://nav.example";//默认 导航地址
        // getData returns an Object, and toString turns it, or the default, into the base URL.
        mDhUrl = SharedPreferencesUtil.getData(getContext(), "dhurl", dhurl).toString();

        // 加载异常显示View
        errorView = getLayoutInflater().inflate(R.layout.error_retry_view, null);
        errorView.setOnClickListener(v -> {
            initData();
        });
        // The retry area gets a fixed height of 600 raw pixels, not dp, so its size on screen
        // depends on the screen's density.
        setRelativeLayoutParams(errorView); //调整View布局高度

        // 空数据显示View
        emptyView = getLayoutInflater().inflate(R.layout.empty_view, null);
        TextView emptyWords = (TextView)emptyView.findViewById(R.id.emptyWords);
        emptyWords.setText("暂时没有发现相关内容");
        // The empty view's container gets the same fixed 600 pixel height as the error view.
        setLinearLayoutParams(emptyView);

        recyclerview = (RecyclerView) view.findViewById(R.id.recyclerview);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerview.setLayoutManager(manager);
        // This tells RecyclerView that adapter changes never resize it, so it skips relayout of
        // itself when rows are added.
        recyclerview.setHasFixedSize(true);
        //得到上下拉布局
        refreshLayout = (SmartRefreshLayout)view.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(false);
        // init view
        adapter = new QuickXiaohuaListAdapter(null);
        adapter.setPreLoadNumber(5);
        adapter.setLoadMoreView(new CustomLoadMoreView());
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // start is the page number, taken back when the load fails so that a retry asks
                // for the same page. initData resets it to 1, so the first load-more asks for
                // pagenum=2.
                start++;
                // With mType "pic" and start 2, the URL ends in
                // "/xiaohua.php?type=pic&pagenum=2&v=" followed by the app's version number.
                OkGo.<String>get(mDhUrl+"/xiaohua.php?type="+mType+"&pagenum="+start+"&v="+myapp.version).execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String data = response.body();
                        // A body without "errno" counts as a failure, just like a non-zero errno.
                        if (!data.isEmpty() && data.contains("errno")) {
                            Gson gson = new Gson();
                            XiaohuaMsg msg = gson.fromJson(data, XiaohuaMsg.class);
                            // An errno of 0 counts as success. An empty list then calls
                            // loadMoreEnd, which stops further load-more requests.
                            if (msg.errno == 0) {
                                if (msg.result.list.size() > 0) {
                                    adapter.addData(msg.result.list);
                                    adapter.loadMoreComplete();
                                } else {
                                    adapter.loadMoreEnd();
                                }
                            } else {
                                start--;
                                adapter.loadMoreFail();
                            }
                        } else {
                            start--;
                            adapter.loadMoreFail();
                        }
                    }
                    @Override
                    public void onError(Response<String> response) {
                        start--;
                        adapter.loadMoreFail();
                        // no toast once the screen has been left
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), "请求错误", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }, recyclerview);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                TextView picText = (TextView) view.findViewById(R.id.picText);
                String url = picText.getText().toString();
                // Rows whose picText is empty are ignored on tap, so only rows carrying an image
                // URL open the image screen.
                if(!url.isEmpty()) {
                    startImageActivity(url);
                }
            }
        });
        adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // Putting the constant first keeps a null mType from throwing.
                if("txt".equals(mType)) {
                    TextView content = (TextView) view.findViewById(R.id.content);
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(content.getText());
                    Toast.makeText(getContext(), "该消息已成功复制到剪切板", Toast.LENGTH_LONG).show();
                }
                // Returning false reports the long press as not consumed.
                return false;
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
        return view;
    }
    private void startImageActivity(String url) {
        Intent intent = new Intent(getActivity(), BigImageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void initData() {
        start = 1;
        // The loading view used here is the one FunctionTool gives from getFixedLoadingView, which
        // differs from the loading view the other fragment uses.
        adapter.setEmptyView(FunctionTool.getFixedLoadingView(getActivity(), null));
        // Integer.toString gives the same text as the plain concatenation used in the load-more
        // URL.
        String url = mDhUrl+"/xiaohua.php?type="+mType+"&pagenum="+start+"&v="+Integer.toString(myapp.version);
        refreshLayout.setEnableRefresh(true);
        OkGo.<String>get(url).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String data = response.body();
                if (!data.isEmpty() && data.contains("errno")) {
                    Gson gson = new Gson();
                    XiaohuaMsg msg = gson.fromJson(data, XiaohuaMsg.class);
                    // A non-zero errno and an empty list both end here: the empty view is shown,
                    // not the error view, and load-more and pull-to-refresh are turned off.
                    if(msg.errno == 0 && msg.result.list.size() > 0) {
                        adapter.setNewData(msg.result.list);
                    } else {
                        adapter.setEnableLoadMore(false);
                        adapter.setEmptyView(emptyView);
                        refreshLayout.setEnableRefresh(false);
                    }
                }
                // A body without "errno" reaches this line without touching the list, so the
                // loading view stays as the empty view.
                refreshLayout.finishRefresh(true);
            }
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // Rows already shown are kept when a refresh fails, and the error view only
                // replaces an empty list.
                if(adapter.getData() == null || adapter.getData().size() == 0) {
                    adapter.setEnableLoadMore(false);
                    adapter.setEmptyView(errorView);
                    refreshLayout.setEnableRefresh(false);
                }
                refreshLayout.finishRefresh(true);
            }
        });
    }
    /**
     * Gives R.id.container full width and a fixed 600 pixel height. The cast throws if that view
     * is not a LinearLayout.
     */
    private void setLinearLayoutParams(View view) {
        LinearLayout layout = (LinearLayout)view.findViewById(R.id.container);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600);
        layout.setLayoutParams(layoutParams);
    }
    /**
     * Gives the view R.id.online_error_btn_retry full width and a fixed 600 pixel height, using
     * RelativeLayout parameters.
     */
    private void setRelativeLayoutParams(View view) {
        RelativeLayout layout = (RelativeLayout)view.findViewById(R.id.online_error_btn_retry);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600);
        layout.setLayoutParams(layoutParams);
    }
}
