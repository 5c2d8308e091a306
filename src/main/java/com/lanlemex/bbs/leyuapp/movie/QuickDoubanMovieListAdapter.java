/*
 * Binds one SubjectsBean to an item_list_douban_movie row for both the search and ranking screens.
 * Each optional field gets its own row, which is hidden when the data is null or empty. convert
 * dereferences getRating() and getImages() without checks, so every item must carry both beans.
 * That holds for the search scraper, which always sets them.
 */
package com.lanlemex.bbs.leyuapp.movie;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanlemex.bbs.leyuapp.R;
import com.lanlemex.bbs.leyuapp.utils.FunctionTool;

import java.util.ArrayList;
import java.util.List;

public class QuickDoubanMovieListAdapter extends BaseQuickAdapter<DoubanMovieList.SubjectsBean, BaseViewHolder> {

    public QuickDoubanMovieListAdapter(List<DoubanMovieList.SubjectsBean> data) {
        super(R.layout.item_list_douban_movie, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DoubanMovieList.SubjectsBean item) {

        // The movieId text is what both screens' click handlers read to build the movie page URL.
        // The rating text shows the raw average, such as 8.5.
        helper.setText(R.id.title, item.getTitle())
                .setText(R.id.movieId, item.getId())
                .setText(R.id.year, "时间：" + item.getYear())
                .setText(R.id.rateText, String.valueOf(item.getRating().getAverage()));


        if (item.getGenres() != null){
            // Genres are joined with a backslash separator. An empty list shows the fallback text,
            // and a null list hides the row.
            helper.setText(R.id.genres, "类型：" + (item.getGenres().size() > 0 ? FunctionTool.listToString(item.getGenres(), '\\') : "暂无"));
            helper.getView(R.id.genres).setVisibility(View.VISIBLE);
        }else{
            helper.getView(R.id.genres).setVisibility(View.GONE);
        }


        if (item.getYear() != null){
            helper.setText(R.id.year, "时间：" + item.getYear());
            helper.getView(R.id.year).setVisibility(View.VISIBLE);
        }else{
            helper.getView(R.id.year).setVisibility(View.GONE);
        }


        LinearLayout ratingLayout = helper.getView(R.id.rating);
        RatingBar ratingBar = helper.getView(R.id.ratingBar);
        // An average of exactly 0, which the scraper produces for a missing rating, hides the
        // whole rating layout.
        if (item.getRating().getAverage() == 0.0) {
            ratingLayout.setVisibility(View.GONE);
        } else {
            ratingLayout.setVisibility(View.VISIBLE);
            // The bar is given half the average, so 8.5 becomes 4.25.
            ratingBar.setRating((float) item.getRating().getAverage() / 2);
        }

        List<String> casts = new ArrayList<>();
        List<String> directors = new ArrayList<>();
        // A null cast or director list leaves its name list empty, and the matching row is hidden
        // below.
        if (item.getCasts() != null) {
            for (DoubanMovieList.SubjectsBean.CastsBean cast : item.getCasts()) {
                casts.add(cast.getName());
            }
        }

        if (item.getDirectors() != null) {
            for (DoubanMovieList.SubjectsBean.DirectorsBean director : item.getDirectors()) {
                directors.add(director.getName());
            }
        }

        if (casts.size() > 0){
            helper.getView(R.id.casts).setVisibility(View.VISIBLE);
            helper.setText(R.id.casts, "主演：" + FunctionTool.listToString(casts, '\\'));
        }else{
            helper.getView(R.id.casts).setVisibility(View.GONE);
        }

        if (directors.size() > 0){
            helper.getView(R.id.directors).setVisibility(View.VISIBLE);
            helper.setText(R.id.directors, "导演：" + FunctionTool.listToString(directors, '\\'));
        }else{
            helper.getView(R.id.directors).setVisibility(View.GONE);
        }



        // The small image URL is loaded into the row's image view with Glide, using the adapter's
        // context.
        Glide.with(mContext)
                .load(item.getImages().getSmall())
                .into((ImageView) helper.getView(R.id.image));
    }
}
