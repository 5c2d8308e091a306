/*
 * Shows a ranked movie list that is fetched page by page from a JSON API and parsed with Gson into
 * DoubanMovieList. onCreate ends by calling onRefresh, which resets paging and loads the first
 * page into a QuickDoubanMovieListAdapter. The adapter's load-more listener then requests the
 * following pages, using start as an item offset that grows by count after each successful
 * response. A failed first load shows a retry view, and a failed later page marks the load-more as
 * failed.
 */
package com.lanlemex.bbs.leyuapp.movie;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.lanlemex.bbs.leyuapp.CustomLoadMoreView;
import com.lanlemex.bbs.leyuapp.R;
import com.lanlemex.bbs.leyuapp.utils.FunctionTool;
import com.lanlemex.bbs.leyuapp.utils.ThemeUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

public class MovieTopActivity extends AppCompatActivity {
    Toolbar toolbar;
    RecyclerView recyclerView;

    QuickDoubanMovieListAdapter mAdapter;
    /**
     * Item offset, not a page number. With count 10, the requests use start=0, then 10, then 20.
     */
    int start;
    int count;

    View errorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(ThemeUtil.getMyTheme(getApplicationContext()));
        setContentView(R.layout.activity_movie_top);

        initToolBar();
        recyclerView = findViewById(R.id.recyclerView);

        // Inflated once and reused as the empty view on failure. Tapping it restarts from offset
        // 0.
        errorView = getLayoutInflater().inflate(R.layout.error_retry_view, null);
        errorView.setOnClickListener(v -> onRefresh());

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
                OkGo.get("https://api.douban.com/v2/movie/top250?apikey=YOUR_DOUBAN_API_KEY&start=" + start + "&count=" + count)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                try {
                                    Gson gson = new Gson();
                                    // Malformed JSON throws inside this try, and the load is then
                                    // marked as failed so the user can retry.
                                    DoubanMovieList doubanItems = gson.fromJson(response.body(), DoubanMovieList.class);

                                    mAdapter.addData(doubanItems.getSubjects());
                                    // The offset advances before the emptiness check. An empty
                                    // page ends paging, so the advanced offset is never requested.
                                    start += count;
                                    if (doubanItems.getSubjects().size() > 0) {
                                        mAdapter.loadMoreComplete();
                                    } else {
                                        //没有更多数据，则显示完成
                                        mAdapter.loadMoreEnd();
                                    }
                                } catch (Exception e) {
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
                // The id comes from the movieId view that the adapter fills, and it becomes the
                // last segment of the movie page URL.
                TextView movieId = view.findViewById(R.id.movieId);
                String moviePath = "https://m.douban.com/movie/subject/" + movieId.getText().toString();
                FunctionTool.startX5WebActivity(getApplicationContext(), moviePath);
            }
        });
        recyclerView.setAdapter(mAdapter);

        // The first load starts only after the adapter is attached, so its empty view and data go
        // to the visible list.
        onRefresh();
    }

    /**
     * start and count are reset here so that a retry from the error view starts again from the
     * top.
     */
    private void onRefresh() {
        start = 0;
        count = 10;
        mAdapter.setEmptyView(FunctionTool.getLoadingView(this, null));

        OkGo.get("https://api.douban.com/v2/movie/top250?apikey=YOUR_DOUBAN_API_KEY&start=" + start + "&count=" + count)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            Gson gson = new Gson();
                            DoubanMovieList doubanItems = gson.fromJson(response.body(), DoubanMovieList.class);
                            // Replaces any earlier data. The offset then moves to 10, so the first
                            // load-more continues after the first page.
                            mAdapter.setNewData(doubanItems.getSubjects());
                            start += count;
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
     * Styles the toolbar directly rather than installing it as the action bar. Its title is white
     * on the theme colour, and its back arrow closes the screen.
     */
    private void initToolBar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("豆瓣电影TOP250");
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setBackgroundColor(getResources().getColor(ThemeUtil.getThemeColor(this.getApplicationContext(), true)));
        toolbar.setNavigationIcon(R.drawable.icon_left_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
