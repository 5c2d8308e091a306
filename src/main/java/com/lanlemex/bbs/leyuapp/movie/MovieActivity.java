/*
 * Shows a paged list of movies now in theaters, fetched as JSON from a remote listing endpoint and
 * parsed with Gson into DoubanMovieList rows. onCreate builds the adapter with a header of
 * shortcut buttons and a load-more listener, then calls onRefresh for the first page. onRefresh
 * resets the paging fields start and count and replaces the rows. The load-more callback reads the
 * same fields to request the next page and advances start after each parsed reply. Failures show a
 * retry view whose click calls onRefresh again.
 */
package com.lanlemex.bbs.leyuapp.movie;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.lanlemex.bbs.leyuapp.CustomLoadMoreView;
import com.lanlemex.bbs.leyuapp.ForumActivity;
import com.lanlemex.bbs.leyuapp.R;
import com.lanlemex.bbs.leyuapp.utils.FunctionTool;
import com.lanlemex.bbs.leyuapp.utils.ThemeUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;

public class MovieActivity extends AppCompatActivity {
    QuickDoubanMovieListAdapter mAdapter;
    /**
     * Offset of the next page to request; onRefresh sets it to 0 and each parsed reply moves it
     * forward by count.
     */
    int start;
    /**
     * Page size, set to 10 by onRefresh before the first request; it is 0 until then.
     */
    int count;
    RecyclerView recyclerView;
    /**
     * Inflated once and reused as the adapter's empty view whenever the first page fails or comes
     * back empty; tapping it reloads the first page.
     */
    View errorView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be set before setContentView so the inflated layout uses it.
        setTheme(ThemeUtil.getMyTheme(getApplicationContext()));
        setContentView(R.layout.activity_movie);

        LinearLayout layout= (LinearLayout) findViewById(R.id.searchLayout);
        layout.setBackgroundColor(getResources().getColor(ThemeUtil.getThemeColor(getApplicationContext(),true)));

        errorView = this.getLayoutInflater().inflate(R.layout.error_retry_view,null);
        errorView.setOnClickListener(v -> MovieActivity.this.onRefresh());


        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        mAdapter = new QuickDoubanMovieListAdapter(null);
        mAdapter.setHeaderView(getMovieHeaderView());
        // Load-more fires when the user scrolls within five rows of the end of the list.
        mAdapter.setPreLoadNumber(5);
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {

                // After the first page, start is 10 and count is 10, so this asks for rows 10 to
                // 19; a parsed reply then moves start to 20.
                OkGo.<String>get("https://api.douban.com/v2/movie/in_theaters?apikey=YOUR_DOUBAN_API_KEY&" +
                        "start="+start+"&count="+count).execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {

                        try{
                            Gson gson=new Gson();
                            DoubanMovieList doubanMovieList=gson.fromJson(response.body(),DoubanMovieList.class);
                            mAdapter.addData(doubanMovieList.getSubjects());
                            start=start+count;
                            // An empty page means the listing is used up, so loadMoreEnd stops
                            // further requests; a nonempty page lets load-more fire again.
                            if (doubanMovieList.getSubjects().size()>0){
                                mAdapter.loadMoreComplete();
                            }else {
                                mAdapter.loadMoreEnd();
                            }
                        }catch (Exception e){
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
        // The movie id comes from the row's movieId text view, not the adapter data; an id of 1234
        // opens .../movie/subject/1234 in the web activity.
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            String url="https://m.douban.com/movie/subject/";
            TextView textView = (TextView) view.findViewById(R.id.movieId);
            url=url+textView.getText().toString();
            FunctionTool.startX5WebActivity(getApplicationContext(),url);
        });
        recyclerView.setAdapter(mAdapter);

        // Called after the adapter is attached, so the loading view appears in the list as its
        // empty view.
        onRefresh();

        layout.setOnClickListener(v -> {
            Intent intent=new Intent(MovieActivity.this, MovieSearchActivity.class);
            startActivity(intent);
        });
        findViewById(R.id.goBack).setOnClickListener(v -> {
            finish();
        });
    }


    /**
     * Loads the first page and replaces any rows already shown; the loading view stays as the
     * empty view until the reply or an error arrives.
     */
    private void onRefresh(){

        start=0;
        count=10;
        mAdapter.setEmptyView(FunctionTool.getLoadingView(MovieActivity.this,null));
        OkGo.<String>get("https://api.douban.com/v2/movie/in_theaters?apikey=YOUR_DOUBAN_API_KEY&" +
                "start="+start+"&count="+count).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {

                try
                {
                    Gson gson=new Gson();
                    DoubanMovieList doubanMovieList=gson.fromJson(response.body(),DoubanMovieList.class);
                    // Replaces any earlier rows. The empty view shows only while the list has no
                    // rows: the retry view when the reply holds none.
                    mAdapter.setNewData(doubanMovieList.getSubjects());
                    if (mAdapter.getData().isEmpty())
                        mAdapter.setEmptyView(errorView);
                    // The next load-more continues from offset 10.
                    start=start+count;
                }
                catch (Exception e){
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
     * Builds the list header, inflated without a parent; its buttons open the coming-soon list,
     * the top list, a web page, or the forum screen with bid "1".
     */
    private View getMovieHeaderView(){
        View top_menu=this.getLayoutInflater().inflate(R.layout.header_movie,null);
        top_menu.findViewById(R.id.movie_coming_soon).setOnClickListener(v -> {
            Intent intent=new Intent(MovieActivity.this,MovieComingActivity.class);
            startActivity(intent);
        });
        top_menu.findViewById(R.id.movie_top).setOnClickListener(v -> {
            Intent intent=new Intent(MovieActivity.this,MovieTopActivity.class);
            startActivity(intent);
        });
        top_menu.findViewById(R.id.movie_pf).setOnClickListener(v -> {
            FunctionTool.startX5WebActivity(getApplicationContext(),"http://m.cbooo.cn/");
        });
        top_menu.findViewById(R.id.movie_bbs).setOnClickListener(v -> {

            Intent intent=new Intent(getApplicationContext(), ForumActivity.class);
            Bundle bundle=new Bundle();
            bundle.putString("bid","1");
            bundle.putString("nickname","电影");
            intent.putExtras(bundle);
            startActivity(intent);
        });
        return top_menu;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume and pause are both reported to the analytics agent so each visit to this screen
        // is counted as a matched pair.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
