/*
 * Shows a paged list of upcoming movies from a remote listing endpoint, parsed with Gson into
 * DoubanMovieList rows. onCreate sets up the toolbar, the retry view and the adapter, then calls
 * onRefresh for the first page. The start and count fields are shared: onRefresh resets them and
 * replaces the rows, and the load-more callback requests from start and advances it after each
 * parsed page. Tapping a row opens the movie's page in a web activity.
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

public class MovieComingActivity extends AppCompatActivity {
    Toolbar toolbar;
    QuickDoubanMovieListAdapter mAdapter;
    /**
     * Offset of the next page to request; onRefresh sets it to 0 and each parsed reply adds count.
     */
    int start;
    /**
     * Page size, set to 10 by onRefresh; it is 0 until the first refresh.
     */
    int count;
    RecyclerView recyclerView;
    View errorView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(ThemeUtil.getMyTheme(getApplicationContext()));
        setContentView(R.layout.activity_movie_coming);
        // Called after setContentView because it looks up the toolbar by id in the inflated
        // layout.
        initToolBar();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Shown as the empty view when the first request fails; tapping it reloads the first page.
        errorView = this.getLayoutInflater().inflate(R.layout.error_retry_view,null);
        errorView.setOnClickListener(v -> MovieComingActivity.this.onRefresh());

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        mAdapter = new QuickDoubanMovieListAdapter(null);
        // Load-more fires when the user scrolls within five rows of the end of the list.
        mAdapter.setPreLoadNumber(5);
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // With start at 10 and count at 10, this asks for rows 10 to 19; a parsed reply
                // then moves start to 20.
                OkGo.<String>get("https://api.douban.com/v2/movie/coming_soon?apikey=YOUR_DOUBAN_API_KEY&" +
                        "start="+start+"&count="+count).execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {

                        try{
                            Gson gson=new Gson();
                            DoubanMovieList doubanMovieList=gson.fromJson(response.body(),DoubanMovieList.class);
                            mAdapter.addData(doubanMovieList.getSubjects());
                            start=start+count;
                            // An empty page ends paging with loadMoreEnd; otherwise load-more can
                            // fire again.
                            if (doubanMovieList.getSubjects().size()>0){
                                mAdapter.loadMoreComplete();
                            }else {
                                mAdapter.loadMoreEnd();
                            }
                        }catch (Exception e){
                            // A parse or add failure marks load-more as failed and keeps start
                            // unchanged, so a retry repeats the same page.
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
        },recyclerView);
        mAdapter.setLoadMoreView(new CustomLoadMoreView());
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Builds the link from the id text in the tapped row; an id of 1234 gives
                // .../movie/subject/1234.
                String url="https://m.douban.com/movie/subject/";
                TextView textView = (TextView) view.findViewById(R.id.movieId);
                url=url+textView.getText().toString();
                FunctionTool.startX5WebActivity(getApplicationContext(),url);
            }
        });
        recyclerView.setAdapter(mAdapter);
        // Runs once the adapter is attached, so the loading view can show as its empty view.
        onRefresh();
    }

    /**
     * Fetches the first page and replaces the current rows; the loading view stays as the empty
     * view until the reply or an error arrives.
     */
    private void onRefresh(){

        start=0;
        count=10;
        mAdapter.setEmptyView(FunctionTool.getLoadingView(MovieComingActivity.this,null));
        OkGo.<String>get("https://api.douban.com/v2/movie/coming_soon?apikey=YOUR_DOUBAN_API_KEY&" +
                "start="+start+"&count="+count).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {

                try
                {
                    Gson gson=new Gson();
                    DoubanMovieList doubanMovieList=gson.fromJson(response.body(),DoubanMovieList.class);
                    mAdapter.setNewData(doubanMovieList.getSubjects());
                    // The next load-more continues from offset 10.
                    start=start+count;
                }
                catch (Exception e){
                    e.printStackTrace();
                    // The retry view only shows while the list has no rows.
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

    private void initToolBar(){
        toolbar=(Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle("即将上映");
        toolbar.setTitleTextColor(Color.WHITE);
        // Uses the same theme color lookup as the in-theaters screen's search bar.
        toolbar.setBackgroundColor(getResources().getColor(ThemeUtil.getThemeColor(getApplicationContext(),true)));
        toolbar.setNavigationIcon(R.drawable.icon_left_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
