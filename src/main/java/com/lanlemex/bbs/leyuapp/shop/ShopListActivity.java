/*
 * Shows a two-column grid of shop items for one list type taken from the intent extras. The items
 * are fetched page by page from the base URL plus "/index/shop/" plus the type plus a page query.
 * The page field links onCreate, the load-more listener and the network callback: it holds the
 * next page to request and grows only after a page loads. Tapping an item reads its URL from the
 * item view and opens the coupon dialog through FunctionTool.
 */
package com.lanlemex.bbs.leyuapp.shop;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.lanlemex.bbs.leyuapp.CustomLoadMoreView;
import com.lanlemex.bbs.leyuapp.LeyuApp;
import com.lanlemex.bbs.leyuapp.R;
import com.lanlemex.bbs.leyuapp.shop.adapter.QuickDTKShopListAdapter;
import com.lanlemex.bbs.leyuapp.shop.adapter.QuickShopListAdapter;
import com.lanlemex.bbs.leyuapp.shop.beans.ZheTaoKeShopList;
import com.lanlemex.bbs.leyuapp.utils.FunctionTool;
import com.lanlemex.bbs.leyuapp.utils.SharedPreferencesUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

public class ShopListActivity extends AppCompatActivity {
    QuickShopListAdapter mShopListAdapter;
    QuickDTKShopListAdapter mDTKShopListAdapter;
    RecyclerView recyclerView;
    LeyuApp myapp;
    View errorView;
    /**
     * Next page to request. It starts at 1 and goes up only on a successful load, so a retry after
     * loadMoreFail asks for the same page again.
     */
    int page;
    String type = "baoYou99";
    String mDhUrl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.ShopTheme);
        setContentView(R.layout.activity_shop_list);
        Bundle bundle = getIntent().getExtras();
        // type defaults to "baoYou99" and is used in the request URL as given. The toolbar is set
        // up for the four known values, and for the default list when no type is given.
        if(bundle != null && bundle.containsKey("type")){
            type = bundle.getString("type");
            if("baoYou99".equals(type)) {
                initToolBar("9.9元包邮");
            }else if("juHuaSuan".equals(type)) {
                initToolBar("聚划算");
            }else if("ddq".equals(type)) {
                initToolBar("咚咚抢");
            }else if("nowTop".equals(type)) {
                initToolBar("实时人气榜");
            }
        }else {
            initToolBar("9.9元包邮");
        }
        mDhUrl = SharedPreferencesUtil.getData(getApplicationContext(), "dhurl", "http://hao.shop.example").toString();
        myapp = (LeyuApp) getApplication();
        // Inflated once and reused as the empty view whenever the first page fails.
        errorView = getLayoutInflater().inflate(R.layout.error_retry_view, null);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);

        mShopListAdapter = new QuickShopListAdapter(null);
        // The adapter asks for more data when the list is within 5 items of its end.
        mShopListAdapter.setPreLoadNumber(5);
        mShopListAdapter.setLoadMoreView(new CustomLoadMoreView());
        //点击找券
        mShopListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                TextView itemUrl = (TextView) view.findViewById(R.id.itemUrl);
                // The item layout keeps the item's URL in a TextView with id itemUrl, and its text
                // is passed on unchanged.
                FunctionTool.showSearchQuanDialog(ShopListActivity.this, itemUrl.getText().toString());
            }
        });
        mShopListAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                getShopListData();
            }
        }, recyclerView);
        recyclerView.setAdapter(mShopListAdapter);
        // Set before the first request, so getShopListData treats the call as the first page.
        page = 1;
        getShopListData();
    }

    private void getShopListData(){
        // The loading view is shown as the empty view only for the first page. setNewData or the
        // error view replaces it.
        if(page<=1) {
            mShopListAdapter.setEmptyView(FunctionTool.getLoadingView(this, null, getResources().getColor(R.color.shop_primary), ""));
        }
        OkGo.<String>get(mDhUrl + "/index/shop/" + type + "?page=" + page).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    ZheTaoKeShopList shopList = new Gson().fromJson(response.body(), ZheTaoKeShopList.class);
                    // The first page replaces the adapter data without checking errno and moves
                    // page to 2.
                    if(page<=1){
                        page++;
                        mShopListAdapter.setNewData(shopList.getData());
                    }else {
                        // On later pages, an error whose message contains "301" ends loading. For
                        // example, if page 3 returns errno 1 with such a message, loadMoreEnd is
                        // called and page stays 3.
                        if(shopList.getErrno()>0 && shopList.getMsg().contains("301")){
                            mShopListAdapter.loadMoreEnd();
                        }else {
                            // A later page with items is appended and page goes up. An empty page
                            // also ends loading.
                            if (shopList.getData().size() > 0) {
                                page++;
                                mShopListAdapter.addData(shopList.getData());
                                mShopListAdapter.loadMoreComplete();
                            } else {
                                mShopListAdapter.loadMoreEnd();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure on the first page shows the error view. On later pages it
                    // marks the load as failed so the adapter offers a retry.
                    if(page<=1) {
                        mShopListAdapter.setEmptyView(errorView);
                    }else {
                        mShopListAdapter.loadMoreFail();
                    }
                }
            }
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // Network errors are split the same way as parse failures.
                if(page<=1) {
                    mShopListAdapter.setEmptyView(errorView);
                }else {
                    mShopListAdapter.loadMoreFail();
                }
            }
        });
    }
    /**
     * Applies the shop colour and the given title to the toolbar, with a back arrow that just
     * finishes the activity.
     */
    private void initToolBar(String title){
        Toolbar toolbar = findViewById(R.id.shopBar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setBackgroundColor(getResources().getColor(R.color.shop_primary));
        toolbar.setTitle(title);
        toolbar.setNavigationIcon(R.drawable.icon_left_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShopListActivity.this.finish();
            }
        });
    }
}
