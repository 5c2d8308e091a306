/*
 * Runs a shop product search screen: typed text fetches suggestion words into a two-column grid,
 * and submitting a keyword (through the IME action, the showBar button, a suggestion, a hot word
 * or a history word) goes through onRefresh. onRefresh saves the keyword to history, resets paging
 * and queries the primary search endpoint. If that request fails or its body cannot be read,
 * onRefreshCxx queries a second endpoint and swaps in its adapter, which is the only one here that
 * loads further pages on scroll. The fields queryType, sortType, cxxSort, hasQuan, keyword and
 * toPage are shared state that listeners must set before calling onRefresh, because both requests
 * read them when building their URLs.
 */
package com.lanlemex.bbs.leyuapp.shop;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.lanlemex.bbs.leyuapp.CustomLoadMoreView;
import com.lanlemex.bbs.leyuapp.R;
import com.lanlemex.bbs.leyuapp.adapter.QuickSuggestiListAdapter;
import com.lanlemex.bbs.leyuapp.shop.adapter.QuickCXXSearchListAdapter;
import com.lanlemex.bbs.leyuapp.shop.adapter.QuickSearchListAdapter;
import com.lanlemex.bbs.leyuapp.shop.beans.AlimamaSearchBean;
import com.lanlemex.bbs.leyuapp.shop.beans.CXXSearchBean;
import com.lanlemex.bbs.leyuapp.shop.beans.SuggestWordsBean;
import com.lanlemex.bbs.leyuapp.utils.FunctionTool;
import com.lanlemex.bbs.leyuapp.utils.SharedPreferencesUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.nex3z.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class ShopSearchActivity extends AppCompatActivity {

    /**
     * Sent as queryType to the primary search; the sort tabs set it to 2 for the renqi tab and to
     * 0 for the others.
     */
    int queryType = 0;
    /**
     * Sent as sortType to the primary search only when above 0, so 0 leaves that parameter out;
     * the tabs set it to 0, 3, 4 or 9.
     */
    int sortType = 0;
    LinearLayout sortLayout;
    TextView zongheText;
    TextView renqiText;
    TextView xiaoliangText;
    TextView jiageText;
    TextView youquanText;
    RecyclerView searchList;
    EditText search;
    LinearLayout showBar;
    LinearLayout history;
    LinearLayout tuijianLayout;
    FlowLayout tuijian;

    QuickSearchListAdapter mSearchListAdapter;
    QuickSuggestiListAdapter mSuggestiListAdapter;
    QuickCXXSearchListAdapter mCXXSearchListAdapter;

    /**
     * emptyView is inflated once and reused whenever a search returns no items; errorView is only
     * shown by the fallback adapter, and tapping it restarts from onRefresh.
     */
    View emptyView;
    View errorView;
    RecyclerView recyclerView;

    /**
     * Direction the next jiage tap will apply: true makes the tap set sortType 4 with cxxSort
     * "price", and false sets 3 with "minPrice". Every other sort tab resets it to true.
     */
    Boolean priceLowToHigh = true;
    /**
     * Next page number, sent as toPage to the primary search and as p to the fallback. onRefresh
     * resets it to 1 and each successfully parsed page raises it by one, so after a first fallback
     * page the next scroll asks for page 2.
     */
    int toPage = 1;
    /**
     * Coupon filter: loaded from preferences in onCreate and saved again whenever the youquan tab
     * toggles it, so the choice carries over to later visits.
     */
    Boolean hasQuan;
    /**
     * Sort value for the fallback endpoint, kept in step with queryType/sortType by the tabs;
     * initSortView sets it to "pop" before any search can run.
     */
    String cxxSort;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTransparent(ShopSearchActivity.this);
        setContentView(R.layout.activity_shop_search);

        search = findViewById(R.id.shop_search);
        searchList = findViewById(R.id.searchList);
        recyclerView = findViewById(R.id.recyclerView);
        sortLayout = findViewById(R.id.sortLayout);
        zongheText = findViewById(R.id.zonghe);
        renqiText = findViewById(R.id.renqi);
        xiaoliangText = findViewById(R.id.xiaoliang);
        jiageText = findViewById(R.id.jiage);
        youquanText = findViewById(R.id.youquan);
        showBar = findViewById(R.id.showBar);
        emptyView = getLayoutInflater().inflate(R.layout.empty_view, null);
        ((TextView)emptyView.findViewById(R.id.emptyWords)).setText("抱歉，暂时没有搜到相关商品");
        //历史搜索关键词
        initHistoryView();
        // Read before initSortView attaches its listeners, with false used when nothing has been
        // stored yet; a stored true colours the youquan tab as selected.
        hasQuan = (Boolean) SharedPreferencesUtil.getData(this, "hasQuan", false);
        if (hasQuan) {
            youquanText.setTextColor(getResources().getColor(R.color.shop_primary));
        }

        initSortView();

        //init search list
        searchList.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));

        errorView = getLayoutInflater().inflate(R.layout.error_retry_view, null);
        // Retrying from the error view starts again from the primary endpoint, not from the
        // fallback.
        errorView.setOnClickListener(view -> onRefresh());

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
        recyclerView.setHasFixedSize(true);
        // Both result adapters are built now but are only attached to recyclerView when a search
        // runs; the fallback adapter registers its load-more listener against recyclerView, whose
        // layout manager is already set.
        initSearchListAdapter();
        initCxxSearchListAdapter();

        //suggest
        mSuggestiListAdapter = new QuickSuggestiListAdapter(null);
        // Takes the tapped suggestion's text from its title view. setText fires onTextChanged
        // first, which shows the suggestion list again, so onRefresh has to run afterwards to
        // switch back to the results.
        mSuggestiListAdapter.setOnItemClickListener((adapter, view, position) -> {
            keyword = ((TextView) view.findViewById(R.id.title)).getText().toString();
            if (!TextUtils.isEmpty(keyword)) {
                search.setText(keyword);
                search.setSelection(keyword.length());
                onRefresh();
            }
        });

        // searchList only holds suggestions and recyclerView only holds results; the listeners
        // show one and hide the other.
        searchList.setAdapter(mSuggestiListAdapter);

        //监听输入变化
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every change, including the programmatic setText from suggestion, hot-word and
                // history taps, hides the results, sort bar and history and shows suggestions.
                // Empty text sends no request, so the list keeps whatever suggestions it showed
                // before.
                Log.e("sss", charSequence.toString());
                String s = charSequence.toString();
                recyclerView.setVisibility(View.GONE);
                searchList.setVisibility(View.VISIBLE);
                sortLayout.setVisibility(View.GONE);
                history.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(s)) {
                    OkGo.<String>get("https://suggest.taobao.com/sug?code=utf-8&q=" + Uri.encode(s))
                            .execute(new StringCallback() {
                                @Override
                                public void onSuccess(Response<String> response) {
                                    try {
                                        // result is a list of entries, each itself a list whose
                                        // first element is the word shown; for example
                                        // [["a","x"],["b","y"]] becomes ["a","b"].
                                        List<List<String>> result = new Gson().fromJson(response.body(), SuggestWordsBean.class).getResult();
                                        // A null or empty result leaves the current suggestions in
                                        // place, and an unreadable body is only logged.
                                        if (result != null && result.size() > 0) {
                                            List<String> strings = new ArrayList<>(16);
                                            for (List<String> item : result) {
                                                strings.add(item.get(0));
                                            }
                                            mSuggestiListAdapter.setFooterView(getSuggestFootView());
                                            mSuggestiListAdapter.setNewData(strings);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        search.setOnEditorActionListener((v, actionId, event) -> {
            // Submits on the send or done actions, or on a hardware Enter key-down; the trimmed
            // text becomes keyword, and blank input starts nothing.
            if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE ||
                    ((null != event) && (KeyEvent.KEYCODE_ENTER == event.getKeyCode())
                            && (KeyEvent.ACTION_DOWN == event.getAction()))) {
                keyword = search.getText().toString().trim();
                if (!keyword.isEmpty()) {
                    onRefresh();
                }
            }
            // Returning false lets the editor also apply its default handling of the action.
            return false;
        });

        search.requestFocus();
        // The showBar tap submits the same way as the keyboard action, reading and trimming the
        // current text.
        showBar.setOnClickListener(view -> {
            keyword = search.getText().toString().trim();
            if (!keyword.isEmpty()) {
                onRefresh();
            }
        });

        //返回列表
        findViewById(R.id.goBack).setOnClickListener(view -> {
            // While suggestions are covering the screen (results hidden), back returns to the
            // results grid instead of closing the screen.
            if (recyclerView.getVisibility() == View.GONE) {
                recyclerView.setVisibility(View.VISIBLE);
                searchList.setVisibility(View.GONE);
            } else {
                finish();
            }
        });

    }

    /**
     * Builds two groups of tappable word chips from the lists stored under "hotsearch" and
     * "quanSearch". Each group is hidden when its list is empty, and blank words are skipped. It
     * runs in onCreate before the text watcher is attached, and that watcher later hides history
     * on the first keystroke.
     */
    private void initHistoryView() {
        history = findViewById(R.id.history);
        tuijianLayout = findViewById(R.id.tuijianLayout);
        tuijian = findViewById(R.id.tuijian);
        history.setVisibility(View.VISIBLE);
        List<String> hotWords = FunctionTool.getKeyWord(getApplicationContext(), "hotsearch");
        if (hotWords.size() > 0) {
            tuijianLayout.setVisibility(View.VISIBLE);
            for (String tuijianWord : hotWords) {
                if (!TextUtils.isEmpty(tuijianWord)) {
                    TextView tv = new TextView(ShopSearchActivity.this);
                    tv.setText(tuijianWord);
                    // Text size is given in sp while the padding values are raw pixels.
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    tv.setPadding(15, 6, 15, 6);
                    tv.setBackgroundColor(getResources().getColor(R.color.frag_bg));
                    tv.setTextColor(getResources().getColor(R.color.textColorAuto));
                    // A chip tap hides history, puts the word in the box and searches. As with
                    // suggestions, setText triggers the text watcher before onRefresh switches the
                    // view to results.
                    tv.setOnClickListener(view -> {
                        history.setVisibility(View.GONE);
                        keyword = tuijianWord;
                        search.setText(keyword);
                        search.setSelection(keyword.length());
                        onRefresh();
                    });
                    tuijian.addView(tv);
                }
            }
        } else {
            tuijianLayout.setVisibility(View.GONE);
        }
        //历史搜索
        LinearLayout historyLayout = findViewById(R.id.historyLayout);
        LinearLayout deleteKey = findViewById(R.id.delete);
        FlowLayout lishiSearch = findViewById(R.id.historyFlow);
        // "quanSearch" is the same key onRefresh writes each submitted keyword to, so these chips
        // reflect earlier searches.
        List<String> historyWords = FunctionTool.getKeyWord(getApplicationContext(), "quanSearch");
        if (historyWords.size() > 0) {
            historyLayout.setVisibility(View.VISIBLE);
            for (String historyWord : historyWords) {
                if (!TextUtils.isEmpty(historyWord)) {
                    TextView tv = new TextView(ShopSearchActivity.this);
                    tv.setText(historyWord);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    tv.setPadding(15, 6, 15, 6);
                    tv.setBackgroundColor(getResources().getColor(R.color.frag_bg));
                    tv.setTextColor(getResources().getColor(R.color.textColorAuto));
                    tv.setOnClickListener(view -> {
                        history.setVisibility(View.GONE);
                        keyword = historyWord;
                        search.setText(keyword);
                        search.setSelection(keyword.length());
                        onRefresh();
                    });
                    lishiSearch.addView(tv);
                }
            }
        } else {
            historyLayout.setVisibility(View.GONE);
        }
        // Clearing stores an empty string under the history key and hides the history group right
        // away.
        deleteKey.setOnClickListener(view -> {
            SharedPreferencesUtil.saveData(getApplicationContext(), "quanSearch", "");
            historyLayout.setVisibility(View.GONE);
            Toast.makeText(ShopSearchActivity.this, "搜索记录已清空", Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * Adapter for primary results. It starts preloading when 5 items remain, and a tap passes the
     * text of the item's itemUrl view to the coupon dialog.
     */
    private void initSearchListAdapter() {
        //default
        mSearchListAdapter = new QuickSearchListAdapter(null);
        mSearchListAdapter.setPreLoadNumber(5);
        mSearchListAdapter.setLoadMoreView(new CustomLoadMoreView());
        mSearchListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                TextView itemUrl = view.findViewById(R.id.itemUrl);
                FunctionTool.showSearchQuanDialog(ShopSearchActivity.this, itemUrl.getText().toString());
            }
        });
    }

    /**
     * Fallback adapter: on load-more it rebuilds the fallback URL from the current cxxSort,
     * keyword, toPage and coupon flag, then appends the returned page.
     */
    private void initCxxSearchListAdapter() {
        //second search
        mCXXSearchListAdapter = new QuickCXXSearchListAdapter(null);
        mCXXSearchListAdapter.setPreLoadNumber(5);
        mCXXSearchListAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                String url = "http://api.meibeijie.com/index.php?s=%2Fapi%2Fsuper_search_two_get_request%2Findex&uid=&token=null&loginTime=null&type=tb" +
                        "&tmall=&sort=" + cxxSort + "&wd=" + Uri.encode(keyword) + "&startPrice=&endPrice=&p=" + toPage;
                // With the coupon filter on, coupon=1 is sent; otherwise the parameter is sent
                // empty.
                if (hasQuan) {
                    url = url + "&coupon=1";
                } else {
                    url = url + "&coupon=";
                }
                OkGo.<String>get(url).execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            CXXSearchBean bean = new Gson().fromJson(response.body(), CXXSearchBean.class);
                            // Items are appended before the size check, and toPage rises after any
                            // parsed page. A non-empty page completes the load, an empty one ends
                            // paging, and a parse or network error marks the load as failed so the
                            // footer can retry.
                            mCXXSearchListAdapter.addData(bean.getData());
                            toPage++;
                            if (bean.getData().size() > 0) {
                                mCXXSearchListAdapter.loadMoreComplete();
                            } else {
                                mCXXSearchListAdapter.loadMoreEnd();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            mCXXSearchListAdapter.loadMoreFail();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        mCXXSearchListAdapter.loadMoreFail();
                    }
                });
            }
        }, recyclerView);
        mCXXSearchListAdapter.setLoadMoreView(new CustomLoadMoreView());
        mCXXSearchListAdapter.setOnItemClickListener((adapter, view, position) -> {
            TextView itemUrl = view.findViewById(R.id.itemUrl);
            FunctionTool.showSearchQuanDialog(ShopSearchActivity.this, itemUrl.getText().toString());
        });

    }

    /**
     * Current search term, written by whichever control starts a search just before onRefresh;
     * both endpoints and the load-more listener read it when building URLs.
     */
    String keyword;

    private void onRefresh() {
        FunctionTool.hideSoftInput(search);
        // Stores the keyword in the history list that initHistoryView reads on the next launch.
        FunctionTool.saveKeyWord(getApplicationContext(), "quanSearch", keyword);

        recyclerView.setVisibility(View.VISIBLE);
        searchList.setVisibility(View.GONE);

        // Every new search or sort change restarts paging from the first page.
        toPage = 1;

        // Clearing the data and installing a loading view as the empty view shows progress until
        // the response arrives. The primary adapter is reattached even if an earlier search had
        // switched to the fallback.
        mSearchListAdapter.setNewData(null);
        mSearchListAdapter.setEmptyView(FunctionTool.getLoadingView(ShopSearchActivity.this,
                null, getResources().getColor(R.color.shop_primary), ""));
        recyclerView.setAdapter(mSearchListAdapter);
        // Example: keyword "a b", queryType 0, sortType 4 and the coupon filter on give the query
        // q=a%20b&toPage=1&queryType=0&perPageSize=50&sortType=4&dpyhq=1&shopTag=dpyhq.
        String url = "https://pub.alimama.com/items/search.json?q=" + Uri.encode(keyword) + "&toPage=" + toPage + "&queryType=" + queryType + "&perPageSize=50";
        if (sortType > 0) url += "&sortType=" + sortType;

        if (hasQuan)
            url += "&dpyhq=1&shopTag=dpyhq";

        OkGo.<String>get(url).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    // The sort bar appears as soon as any response arrives, whatever its content.
                    sortLayout.setVisibility(View.VISIBLE);
                    AlimamaSearchBean bean = new Gson().fromJson(response.body(), AlimamaSearchBean.class);
                    // A missing data object or an unreadable body throws inside the try and falls
                    // back to the second endpoint. An empty page list instead shows emptyView
                    // without falling back.
                    if (bean.getData().getPageList() != null && bean.getData().getPageList().size() > 0) {
                        mSearchListAdapter.setNewData(bean.getData().getPageList());
                        toPage++;
                    } else {
                        mSearchListAdapter.setEmptyView(emptyView);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onRefreshCxx();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                onRefreshCxx();
            }
        });
    }

    /**
     * Runs with the toPage left by onRefresh, which is normally still 1 because the primary search
     * raises it only after a successful page.
     */
    private void onRefreshCxx() {
        mCXXSearchListAdapter.setNewData(null);
        mCXXSearchListAdapter.setEmptyView(FunctionTool.getLoadingView(ShopSearchActivity.this,
                null, getResources().getColor(R.color.shop_primary), ""));
        recyclerView.setAdapter(mCXXSearchListAdapter);

        String url = "http://api.meibeijie.com/index.php?s=%2Fapi%2Fsuper_search_two_get_request%2Findex&uid=&token=null&loginTime=null&type=tb" +
                "&tmall=&sort=" + cxxSort + "&wd=" + Uri.encode(keyword) + "&startPrice=&endPrice=&p=" + toPage;

        if (hasQuan) {
            url = url + "&coupon=1";
        } else {
            url = url + "&coupon=";
        }
        OkGo.<String>get(url).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    sortLayout.setVisibility(View.VISIBLE);
                    CXXSearchBean bean = new Gson().fromJson(response.body(), CXXSearchBean.class);
                    // Null or empty data shows emptyView; an exception or network error shows
                    // errorView, whose tap restarts from onRefresh.
                    if (bean.getData() != null && bean.getData().size() > 0) {
                        mCXXSearchListAdapter.setNewData(bean.getData());
                        toPage++;
                    } else {
                        mCXXSearchListAdapter.setEmptyView(emptyView);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    mCXXSearchListAdapter.setEmptyView(errorView);
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                mCXXSearchListAdapter.setEmptyView(errorView);
            }
        });
    }

    /**
     * A tab counts as selected when its text colour equals the primary colour. zonghe, renqi and
     * xiaoliang ignore taps while already selected, but jiage always refreshes and flips
     * direction. Each tab sets the primary pair (queryType, sortType) and the fallback cxxSort
     * together, so both endpoints use the tab's sort.
     */
    private void initSortView() {
        // Hidden until a search response arrives.
        sortLayout.setVisibility(View.GONE);
        int primary = getResources().getColor(R.color.shop_primary);
        int textColor = getResources().getColor(R.color.textColorAuto);
        zongheText.setTextColor(primary);
        cxxSort = "pop";
        zongheText.setOnClickListener(view -> {
            if (zongheText.getCurrentTextColor() != primary) {
                jiageText.setText("价格");
                priceLowToHigh = true;
                zongheText.setTextColor(primary);
                renqiText.setTextColor(textColor);
                xiaoliangText.setTextColor(textColor);
                jiageText.setTextColor(textColor);
                queryType = 0;
                sortType = 0;
                cxxSort = "pop";
                onRefresh();
            }

        });
        renqiText.setOnClickListener(view -> {
            if (renqiText.getCurrentTextColor() != primary) {
                jiageText.setText("价格");
                priceLowToHigh = true;
                zongheText.setTextColor(textColor);
                renqiText.setTextColor(primary);
                xiaoliangText.setTextColor(textColor);
                jiageText.setTextColor(textColor);
                queryType = 2;
                sortType = 0;
                cxxSort = "hits";
                onRefresh();
            }
        });
        jiageText.setOnClickListener(view -> {
            jiageText.setText("价格");
            zongheText.setTextColor(textColor);
            renqiText.setTextColor(textColor);
            xiaoliangText.setTextColor(textColor);
            jiageText.setTextColor(primary);
            queryType = 0;
            // Trace: first tap sets sortType 4 and the flag to false; a second tap sets 3 and the
            // flag back to true. Tapping any other tab in between resets the flag, so the next
            // jiage tap starts at 4 again.
            if (priceLowToHigh) {
                sortType = 4;
                priceLowToHigh = false;
                jiageText.setText("价格升序");
                cxxSort = "price";
            } else {
                sortType = 3;
                priceLowToHigh = true;
                jiageText.setText("价格降序");
                cxxSort = "minPrice";
            }

            onRefresh();
        });
        xiaoliangText.setOnClickListener(view -> {
            if (xiaoliangText.getCurrentTextColor() != primary) {
                jiageText.setText("价格");
                priceLowToHigh = true;
                zongheText.setTextColor(textColor);
                renqiText.setTextColor(textColor);
                xiaoliangText.setTextColor(primary);
                jiageText.setTextColor(textColor);
                queryType = 0;
                sortType = 9;
                cxxSort = "volume";
                onRefresh();
            }

        });
        // Toggles the coupon filter, persists it under "hasQuan" and reruns the search with the
        // new setting.
        youquanText.setOnClickListener(view -> {
            if (hasQuan) {
                youquanText.setTextColor(textColor);
                hasQuan = false;
            } else {
                youquanText.setTextColor(primary);
                hasQuan = true;
            }
            SharedPreferencesUtil.saveData(ShopSearchActivity.this, "hasQuan", hasQuan);
            onRefresh();
        });
    }

    /**
     * Inflated fresh with no parent each time a suggestion response arrives.
     */
    private View getSuggestFootView() {
        return getLayoutInflater().inflate(R.layout.foot_suggest, null);
    }


}
