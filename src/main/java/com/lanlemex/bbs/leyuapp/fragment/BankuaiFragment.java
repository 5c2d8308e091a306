/*
 * Shows the forum boards of one category type in a two-column grid with pull-to-refresh. getData
 * shows a loading view, builds a getforums request from LeyuApp fields and fetches it through OkGo
 * with a one-minute cache. Both cached and network responses go to setDataFirst, which parses the
 * JSON into BankuaiListMsg and passes the list to the adapter; for the "推荐" type it also adds a
 * focus entry and a search header. Tapping a board reads its id from the item's TextView, bumps a
 * local visit count in BankuaiDao, and opens ForumActivity, or FocusActivity for id -1. A failed
 * request or parse shows a retry view and turns off pull-to-refresh until a retry succeeds.
 */
package com.lanlemex.bbs.leyuapp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.google.gson.Gson;
import com.lanlemex.bbs.leyuapp.FocusActivity;
import com.lanlemex.bbs.leyuapp.ForumActivity;
import com.lanlemex.bbs.leyuapp.ForumSearchActivity;
import com.lanlemex.bbs.leyuapp.LeyuApp;
import com.lanlemex.bbs.leyuapp.R;
import com.lanlemex.bbs.leyuapp.adapter.QuickBankuaiListAdapter;
import com.lanlemex.bbs.leyuapp.database.BankuaiBean;
import com.lanlemex.bbs.leyuapp.database.BankuaiDao;
import com.lanlemex.bbs.leyuapp.myclass.BankuaiList;
import com.lanlemex.bbs.leyuapp.myclass.BankuaiListMsg;
import com.lanlemex.bbs.leyuapp.utils.FunctionTool;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class BankuaiFragment extends Fragment {

    LeyuApp myapp;
    RecyclerView recyclerview;
    SmartRefreshLayout refreshLayout;
    QuickBankuaiListAdapter adapter;
    View emptyView;
    View errorView;

    /**
     * Set only by getInstance; while it is null or empty, getData returns without loading
     * anything.
     */
    private String mType;

    public static BankuaiFragment getInstance(String type) {
        BankuaiFragment fragment = new BankuaiFragment();
        fragment.mType = type;
        return fragment;
    }

    private View getHeaderView() {
        //初始化头布局
        View headerView = getActivity().getLayoutInflater().inflate(R.layout.head_bankuai_page, null);
        LinearLayout searchLayout = headerView.findViewById(R.id.search_layout);
        searchLayout.setOnClickListener(v -> {

            Intent intent = new Intent(getActivity(), ForumSearchActivity.class);
            Bundle bun = new Bundle();
            bun.putString("bid", "0");
            bun.putString("bbsname", "");
            intent.putExtras(bun);
            startActivity(intent);
        });
        return headerView;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_bankuai,container,false);
        myapp = (LeyuApp) getActivity().getApplication();
        recyclerview = view.findViewById(R.id.recyclerview);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        // Load-more is off because each request returns the whole board list.
        refreshLayout.setEnableLoadMore(false);
        /*初始化板块列表*/
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(),2);
        recyclerview.setLayoutManager(layoutManager);

        recyclerview.setHasFixedSize(true);

        errorView = getLayoutInflater().inflate(R.layout.error_retry_view,null);
        // Tapping the error view retries the request.
        errorView.setOnClickListener(v -> getData());
        emptyView = getLayoutInflater().inflate(R.layout.empty_view,null);
        TextView textView = emptyView.findViewById(R.id.emptyWords);
        textView.setText("暂时没有发现相关内容");

        // Starts with no data; getData swaps in the loading view until a response arrives.
        adapter = new QuickBankuaiListAdapter(null);
        adapter.setOnItemClickListener((listAdapter, itemView, position) -> {
            //获取子view
            TextView nameTv = itemView.findViewById(R.id.name);
            TextView bbsTv = itemView.findViewById(R.id.bid);
            //若BBS板块ID大于0，则进入对应BBS板块
            int boardId = Integer.parseInt(bbsTv.getText().toString());
            if(boardId>0){

                Intent intent = new Intent(getActivity(), ForumActivity.class);
                Bundle bun = new Bundle();
                String bid = bbsTv.getText().toString();
                String nickname = nameTv.getText().toString();
                bun.putString("bid",bid);
                bun.putString("nickname",nickname);

                // A board opened before gets its stored count raised by one; one opened for the
                // first time is inserted with count 1.
                BankuaiBean bankuaiBean = BankuaiDao.query(Long.parseLong(bid));
                if(bankuaiBean!=null){
                    bankuaiBean.setCount(bankuaiBean.getCount()+1L);
                    BankuaiDao.update(bankuaiBean);
                }else {
                    bankuaiBean = new BankuaiBean(Long.parseLong(bid),nickname,1L,0);
                    BankuaiDao.insert(bankuaiBean);
                }

                intent.putExtras(bun);
                startActivity(intent);
            }else if(boardId ==-1){
                Intent intent = new Intent(getActivity(), FocusActivity.class);
                startActivity(intent);
            }

        });
        recyclerview.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(v -> getData());

        getData();
        return view;
    }

    //---------------------------------------------------------------------------------------设置 版块列表 数据
    private void setDataFirst(Response<String> response) {
        try{
            Gson gson = new Gson();
            BankuaiListMsg bankuaiListMsg = gson.fromJson(response.body(),BankuaiListMsg.class);
            // Only the "推荐" type gets the focus entry and the search header.
            if("推荐".equals(mType)){
                BankuaiList header = new BankuaiList();
                header.bbsname = "focus";
                header.nickname = "关注动态";
                header.bid = -1;
                header.img = "";
                // Inserted at index 0 so the focus entry comes first, with bid -1 for the click
                // handler; if data is null this throws, and the catch branch shows the error view.
                bankuaiListMsg.data.add(0,header);
                adapter.setHeaderView(getHeaderView());
            }
            adapter.setNewData(bankuaiListMsg.data);
            // An empty list shows the empty view with its "no content" text.
            if(bankuaiListMsg.data.size()==0){
                adapter.setEmptyView(emptyView);
            }
            refreshLayout.finishRefresh();
            // a retry from the error view brings pull-to-refresh back
            refreshLayout.setEnableRefresh(true);
        }catch (Exception e){
            e.printStackTrace();
            refreshLayout.finishRefresh();
            refreshLayout.setEnableRefresh(false);
            adapter.setEmptyView(errorView);
        }
    }

    //---------------------------------------------------------------------------------------获取 版块列表 数据
    public void getData(){
        if(StringUtils.isEmpty(mType)){
            return;
        }
        adapter.setEmptyView(FunctionTool.getLoadingView(getActivity(), null));
        // uid is always sent; the token and userid parameters are added only for a logged-in user.
        String requestUrl = myapp.appdomain + "/index/api/getforums?v="+myapp.version+"&uid="+myapp.userid+"&type="+mType;

        if(myapp.userid>0){
            // The token is the part of bbstoken between "lytoken=" and the next ";".
            requestUrl+="&lytoken="+ FunctionTool.search_string(myapp.bbstoken,"lytoken=",";")+"&userid="+myapp.userid;
        }
        // The key includes user id and type, so users and categories never share a cached list.
        String cacheKey = "appbankuai"+myapp.userid+mType;
        // For a type containing "关注" with a logged-in user, a random key almost never matches a
        // stored entry, so that list is fetched from the network each time.
        if(mType.contains("关注") && myapp.userid>0){
            cacheKey = "appbankuai"+FunctionTool.getRandomString(5);
        }
        // IF_NONE_CACHE_REQUEST answers from a stored entry younger than 60,000 ms (60 s) and goes
        // to the network only when there is none; tag(this) lets the request be cancelled by this
        // fragment.
        OkGo.<String>get(requestUrl)
                .tag(this)
                .cacheKey(cacheKey)
                .cacheMode(CacheMode.IF_NONE_CACHE_REQUEST)
                .cacheTime(60*1000)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        setDataFirst(response);
                    }

                    @Override
                    public void onCacheSuccess(Response<String> response) {
                        // A cached body takes the same path as a network body.
                        setDataFirst(response);
                        super.onCacheSuccess(response);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // Failure handling matches a parse failure: a pull ends, refresh is
                        // turned off and retrying is only possible through the error view.
                        refreshLayout.finishRefresh();
                        refreshLayout.setEnableRefresh(false);
                        adapter.setEmptyView(errorView);
                    }
                });
    }

}
