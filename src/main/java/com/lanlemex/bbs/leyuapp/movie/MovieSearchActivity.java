/*
 * Runs a movie search screen where two lists share one area: a two-column grid of suggestions or
 * saved history, and a paged result list. Typing fetches suggestions, and clearing the text shows
 * history instead. Picking a suggestion or pressing the keyboard action stores the keyword and
 * calls onRefresh, which loads page 0. The adapter's load-more then fetches later pages using the
 * same keyword field and the start counter. Result pages come back as HTML fragments, which
 * getDoubanMovieList scrapes into SubjectsBean items. bSearch records that a search has run, so
 * back and goBack return from the grid to the results instead of closing the screen.
 */
package com.lanlemex.bbs.leyuapp.movie;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanlemex.bbs.leyuapp.CustomLoadMoreView;
import com.lanlemex.bbs.leyuapp.R;
import com.lanlemex.bbs.leyuapp.adapter.QuickSuggestiListAdapter;
import com.lanlemex.bbs.leyuapp.utils.FunctionTool;
import com.lanlemex.bbs.leyuapp.utils.SharedPreferencesUtil;
import com.lanlemex.bbs.leyuapp.utils.ThemeUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MovieSearchActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    RecyclerView searchList;
    LinearLayout searchLayout;
    EditText search;
    QuickDoubanMovieListAdapter mAdapter;
    QuickSuggestiListAdapter mSuggestiListAdapter;
    /**
     * Page number of the next request, not an item offset. onRefresh sets it to 0, and each
     * successful page adds one, so the first load-more asks for p=1.
     */
    int start;
    int count;

    View errorView;

    /**
     * Shared by onRefresh and the load-more request, so it must be set before either runs. The
     * suggestion click and the editor action are what set it.
     */
    String keyword;

    /**
     * Stays false until the first onRefresh. Both back paths read it to decide whether hidden
     * results can be shown again.
     */
    Boolean bSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated layout picks up the chosen
        // colours.
        setTheme(ThemeUtil.getMyTheme(getApplicationContext()));
        setContentView(R.layout.activity_movie_search);

        search = findViewById(R.id.forum_search);
        searchLayout = findViewById(R.id.searchLayout);
        searchList = findViewById(R.id.searchList);
        // The grid has two columns, which is why an odd suggestion list is padded with an empty
        // entry further down.
        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 2);
        searchList.setLayoutManager(layoutManager);


        LinearLayout searchLayout = findViewById(R.id.searchLayout);
        searchLayout.setBackgroundColor(getResources().getColor(ThemeUtil.getThemeColor(this.getApplicationContext(), true)));

        // Inflated once and reused as the empty view after any failure. Tapping it repeats
        // onRefresh with the current keyword.
        errorView = getLayoutInflater().inflate(R.layout.error_retry_view, null);
        errorView.setOnClickListener(v -> onRefresh());


        recyclerView = findViewById(R.id.recyclerView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);

        mAdapter = new QuickDoubanMovieListAdapter(null);
        // Load-more fires when the list is within five items of its end.
        mAdapter.setPreLoadNumber(5);
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                //开始请求后面数据
                OkGo.get("https://m.douban.com/j/search/?q="+Uri.encode(keyword)+"&t=movie&p=" + start)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                try {
                                    List<DoubanMovieList.SubjectsBean> more = getDoubanMovieList(response.body());

                                    mAdapter.addData(more);
                                    // start advances even when the page was empty. That page also
                                    // ends paging through loadMoreEnd, so no further request uses
                                    // it.
                                    start++;
                                    if (more.size() > 0) {
                                        mAdapter.loadMoreComplete();
                                    } else {
                                        //没有更多数据，则显示完成
                                        mAdapter.loadMoreEnd();
                                    }
                                } catch (Exception e) {
                                    // A scraping error marks the load as failed rather than ended,
                                    // so the user can retry.
                                    e.printStackTrace();
                                    mAdapter.loadMoreFail();
                                }
                            }

                            @Override
                            public void onError(Response<String> response) {
                                super.onError(response);
                                mAdapter.loadMoreFail();
                            }

                        });

            }
        }, recyclerView);
        mAdapter.setLoadMoreView(new CustomLoadMoreView());

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The id comes from the movieId view that the adapter's convert fills from
                // item.getId(), and it becomes the last segment of the movie page URL.
                TextView movieId = view.findViewById(R.id.movieId);
                String moviePath = "https://m.douban.com/movie/subject/" + movieId.getText().toString();
                FunctionTool.startX5WebActivity(getApplicationContext(), moviePath);
            }
        });
        recyclerView.setAdapter(mAdapter);


        bSearch = false;
        mSuggestiListAdapter = new QuickSuggestiListAdapter(null);
        mSuggestiListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                TextView title = view.findViewById(R.id.title);
                keyword = title.getText().toString();
                // The padding entry added for odd suggestion counts is an empty string, so tapping
                // that cell does nothing.
                if (!TextUtils.isEmpty(keyword)) {
                    // setText triggers onTextChanged, which shows the grid and starts a suggestion
                    // request. onRefresh runs afterwards and switches the view back to results.
                    // The cursor is moved to the end of the new text.
                    search.setText(keyword);
                    search.setSelection(keyword.length());
                    onRefresh();
                }
            }
        });

        searchList.setAdapter(mSuggestiListAdapter);

        // On open, saved history is shown in the grid when there is any.
        showHistorySearch();

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.e("sss", s.toString());
                String text = s.toString();

                // Every edit hides the results, even after a search. The back key or goBack brings
                // them back.
                recyclerView.setVisibility(View.GONE);
                searchList.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(text)) {
                    OkGo.get("https://sp0.baidu.com/5a1Fazu8AA54nxGko9WTAnF6hhy/su?wd=" + Uri.encode(text)).execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            // Takes the text between "s:[" and the next "]", strips the quotes and
                            // splits it on commas. For example, s:["a","b","c"] becomes a, b, c.
                            String result = FunctionTool.search_string(response.body(), "s:[", "]");
                            if (!TextUtils.isEmpty(result)) {
                                result = result.replace("\"", "");
                                String match[] = result.split(",");
                                if (match.length > 0) {
                                    // Arrays.asList returns a fixed-size list, so for an odd count
                                    // the words are copied into an ArrayList before the empty cell
                                    // is added. Three words become a, b, c, "".
                                    List ret = Arrays.asList(match);
                                    // 两列网格，奇数个时补一个空项
                                    if (match.length % 2 == 1) {
                                        ret = new ArrayList();
                                        for (String word : match) {
                                            ret.add(word);
                                        }
                                        ret.add("");
                                    }

                                    // The footer is replaced on each response, which swaps out the
                                    // history footer that showHistorySearch installs.
                                    mSuggestiListAdapter.setFooterView(getSuggestFootView());
                                    mSuggestiListAdapter.setNewData(ret);
                                }
                            }
                        }
                    });
                } else {
                    //显示历史记录
                    showHistorySearch();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        /*点击软键盘搜索*/
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the send action, the done action, or an Enter key-down. The text is
                // trimmed, and blank input starts no search. Returning false lets the default
                // editor handling continue.
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    keyword = search.getText().toString().trim();
                    if (!keyword.isEmpty()) {
                        onRefresh();
                    }
                }
                return false;
            }
        });


        findViewById(R.id.goBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same rule as the back key in dispatchKeyEvent.
                if (recyclerView.getVisibility() == View.GONE && bSearch) {
                    recyclerView.setVisibility(View.VISIBLE);
                    searchList.setVisibility(View.GONE);
                } else {
                    finish();
                }
            }
        });
    }


    /**
     * Returns an empty list when the body is empty or lacks "html". onRefresh treats that as no
     * results, and load-more treats it as the end. Only the id, title, small image and rating are
     * filled in.
     */
    private List<DoubanMovieList.SubjectsBean> getDoubanMovieList(String html){
        List<DoubanMovieList.SubjectsBean> doubanWebList = new ArrayList<>();
        if (StringUtils.isEmpty(html) || !html.contains("html"))return doubanWebList;

        // Newlines, tabs and backslashes are removed so that escaped quotes such as \" become
        // plain quotes, which the marker searches below depend on.
        html = html.replace("\n", "");
        html = html.replace("\t", "");
        html = html.replace("\\", "");
        // Each non-greedy <li>…</li> block is taken as one movie.
        List<String> contents = FunctionTool.getMatchers("<li>[\\s\\S]+?</li>", html);
        if (contents.size() > 0){
            for(String item : contents){

                DoubanMovieList.SubjectsBean subject = new DoubanMovieList.SubjectsBean();
                subject.setId(FunctionTool.search_string(item, "movie/subject/", "/"));
                subject.setTitle(FunctionTool.search_string(item, "subject-title\">","</span>"));

                DoubanMovieList.SubjectsBean.ImagesBean image = new DoubanMovieList.SubjectsBean.ImagesBean();
                image.setSmall(FunctionTool.search_string(item, "<img src=\"", "\""));
                subject.setImages(image);

                DoubanMovieList.SubjectsBean.RatingBean rating = new DoubanMovieList.SubjectsBean.RatingBean();
                // The data-rating value is divided by 10, so "85" gives 8.5. A missing or
                // non-numeric value gives 0, and the adapter then hides the rating row.
                String f_rate = FunctionTool.search_string(item, "data-rating=\"", "\"");
                try{
                    rating.setAverage(Double.parseDouble(f_rate) / 10);
                }catch (NumberFormatException e ){
                    rating.setAverage(0);
                }

                subject.setRating(rating);
                doubanWebList.add(subject);
            }
        }
        return doubanWebList;
    }

    /**
     * Hides the keyboard, stores the keyword in the "lySearch" history, switches to the result
     * list, resets paging, and requests page 0.
     */
    private void onRefresh() {
        closeInputMethod();
        bSearch = true;
        // This uses the same "lySearch" key that showHistorySearch reads and the history footer
        // clears.
        FunctionTool.saveKeyWord(getApplicationContext(), "lySearch", keyword);

        recyclerView.setVisibility(View.VISIBLE);
        searchList.setVisibility(View.GONE);

        start = 0;
        count = 10;
        // The loading view stays as the empty view until the response arrives and either fills the
        // list or sets the retry view.
        mAdapter.setEmptyView(FunctionTool.getLoadingView(this, null));

        OkGo.get("https://m.douban.com/j/search/?q="+Uri.encode(keyword)+"&t=movie&p=" + start)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            List<DoubanMovieList.SubjectsBean> more = getDoubanMovieList(response.body());

                            // This replaces the previous keyword's results. start becomes 1 for
                            // load more. No results, or a page that holds none, show the retry
                            // view in place of the loading view.
                            mAdapter.setNewData(more);
                            if (more.isEmpty())
                                mAdapter.setEmptyView(errorView);
                            start++;
                        } catch (Exception e) {
                            e.printStackTrace();
                            mAdapter.setEmptyView(errorView);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        mAdapter.setEmptyView(errorView);
                    }
                });
    }

    /**
     * A new footer is inflated on every call, because a view can only have one parent.
     */
    private View getSuggestFootView() {
        return getLayoutInflater().inflate(R.layout.foot_suggest, null);
    }

    /**
     * Clearing writes an empty string under "lySearch" and hides the grid. The adapter keeps its
     * current items until its next setNewData.
     */
    private View getHistoryWordFootView(){
        View footView = getLayoutInflater().inflate(R.layout.foot_history_word, null);
        LinearLayout clearWords = footView.findViewById(R.id.clearWords);
        clearWords.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferencesUtil.saveData(getApplicationContext(), "lySearch", "");
                searchList.setVisibility(View.GONE);
            }
        });
        return footView;
    }

    /**
     * Does nothing when there is no saved history, leaving both lists as they were.
     */
    private void showHistorySearch() {
        //显示历史搜索记录
        List<String> historyWords = FunctionTool.getKeyWord(getApplicationContext(), "lySearch");
        if (historyWords.size() > 0) {
            searchList.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            mSuggestiListAdapter.setFooterView(getHistoryWordFootView());
            mSuggestiListAdapter.setNewData(historyWords);
        }
    }

    /**
     * 收起输入法键盘
     */
    private void closeInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            try {
                // getCurrentFocus() returns null when no view has focus. The catch absorbs the
                // resulting exception.
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) { //表示按返回键 时的操作
            // Handled on ACTION_UP only, so one press acts once. The event is consumed, so the
            // default back handling does not close the activity.
            if (event.getAction() == KeyEvent.ACTION_UP) { //松开按键的时候生效，既只生效一次
                // Results come back only when they are hidden and a search has already run.
                // Otherwise the screen closes.
                if (recyclerView.getVisibility() == View.GONE && bSearch) {
                    recyclerView.setVisibility(View.VISIBLE);
                    searchList.setVisibility(View.GONE);
                } else {
                    finish();
                }
            }

            return true;
        }
        return super.dispatchKeyEvent(event);
    }

}
