/*
 * Shows GIFs one at a time, fetched in pages of 20 from a base address kept in shared preferences.
 * Page 1 is requested when the view is built. The prev and next buttons move the index mCur
 * through mGifs and display that entry. Next also starts a prefetch of the following page when
 * mCur nears the end of what is loaded. Each successful page is appended to mGifs and advances
 * start, the next page number. mLoading is set for each request and cleared when it ends, so only
 * one prefetch runs at a time; tapping the picture opens the current GIF full size.
 */
package com.lanlemex.bbs.leyuapp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lanlemex.bbs.leyuapp.BigImageActivity;
import com.lanlemex.bbs.leyuapp.LeyuApp;
import com.lanlemex.bbs.leyuapp.R;
import com.lanlemex.bbs.leyuapp.adapter.QuickGifListAdapter;
import com.lanlemex.bbs.leyuapp.myclass.ConetntListGif;
import com.lanlemex.bbs.leyuapp.myclass.ShowapiMsgGif;
import com.lanlemex.bbs.leyuapp.utils.SharedPreferencesUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

import me.panpf.sketch.SketchImageView;
import me.panpf.sketch.request.DisplayOptions;

/**
 * GIF 图片浏览界面
 */

public class GifFragment extends Fragment {

    private RecyclerView recyclerview;
    private TwinklingRefreshLayout refreshLayout;
    private QuickGifListAdapter adapter;
    private LinearLayout nofollow;
    private LinearLayout loading;
    /**
     * Every GIF loaded so far, with pages appended in the order they arrive; mCur indexes into
     * this list.
     */
    private List<ConetntListGif> mGifs;
    /**
     * Number of the next page to request. It starts at 1 and grows only after a page parses with
     * result code 0.
     */
    private int start;
    /** True while a page request is out, so that taps meanwhile ask for no page again. */
    private boolean mLoading;
    private SketchImageView msketchImageView;
    private Button mPrev;
    private Button mNext;
    /**
     * Index of the GIF on screen. The buttons keep it within 0 to size - 1, or at 0 while the list
     * is empty.
     */
    private int mCur;
    private LeyuApp myapp;
    private String mDhUrl;
    private TextView mContent;


    public GifFragment() {

    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static GifFragment getInstance() {
        return new GifFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gif, null);
        mGifs = new ArrayList<>();
        myapp = (LeyuApp) getActivity().getApplication();
        // Reads the base address stored under the key dhurl, passing a default for when none is
        // stored.
        mDhUrl = SharedPreferencesUtil.getData(getContext(), "dhurl", "http://links.example").toString();
        start = 1;
        mCur = 0;
        msketchImageView = (SketchImageView) view.findViewById(R.id.pic);
        mPrev = (Button) view.findViewById(R.id.prev);
        mNext = (Button) view.findViewById(R.id.next);
        mContent = (TextView) view.findViewById(R.id.content);
        // Requests page 1. When it arrives, the success callback shows index 0, because mCur is
        // still 0 then.
        initData(start);
        mPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Decrements first and clamps afterwards, so a tap at index 0, or on an empty
                // list, stays at 0 and only shows the toast.
                mCur--;
                if (mCur < 0) {
                    mCur = 0;
                    Toast.makeText(getActivity(), "不能再往前了哦~", Toast.LENGTH_SHORT).show();
                } else {
                    mContent.setText("NO"+Integer.toString(mCur+1)+"："+mGifs.get(mCur).title);
                    // Options are rebuilt on every tap so the loading image follows the night flag
                    // is_moon as it is at that moment.
                    DisplayOptions options = new DisplayOptions();
                    if (myapp.is_moon) {
                        options.setLoadingImage(R.drawable.image_loading_night);
                    } else {
                        options.setLoadingImage(R.drawable.image_loading);
                    }
                    //显示gif图，这个一定要加上去，否则gif图显示不出来
                    options.setDecodeGifImage(true);
                    msketchImageView.setOptions(options);
                    msketchImageView.setShowDownloadProgressEnabled(true);
                    msketchImageView.displayImage(mGifs.get(mCur).img);
                }
            }
        });
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Past the end, mCur is clamped back to the last index, or to 0 when nothing is
                // loaded, and a toast is shown. For example, with 20 items and mCur at 19, it goes
                // to 20 and back to 19, with no prefetch.
                mCur++;
                if (mCur > mGifs.size() - 1) {
                    mCur = mGifs.size() - 1;
                    if (mCur < 0) {
                        mCur = 0;
                    }
                    Toast.makeText(getActivity(), "已经到最后一页了哦~", Toast.LENGTH_SHORT).show();
                } else {
                    mContent.setText("NO"+Integer.toString(mCur+1)+"："+mGifs.get(mCur).title);
                    DisplayOptions options = new DisplayOptions();
                    if (myapp.is_moon) {
                        options.setLoadingImage(R.drawable.image_loading_night);
                    } else {
                        options.setLoadingImage(R.drawable.image_loading);
                    }
                    //显示gif图，这个一定要加上去，否则gif图显示不出来
                    options.setDecodeGifImage(true);
                    msketchImageView.setOptions(options);
                    msketchImageView.setShowDownloadProgressEnabled(true);
                    msketchImageView.displayImage(mGifs.get(mCur).img);
                    // Prefetch when mCur % 20 is 15 to 19 and mCur / 10 + 1 >= start - 1, unless a
                    // page is still on its way. Example: after page 1, start is 2; at index 15,
                    // 15 % 20 = 15 and 15 / 10 + 1 = 2 >= 1, so page 2 is requested.
                    if (!(mCur % 20 < 15 || mCur / 10 + 1 < start - 1) && !mLoading) {
                        initData(start);
                    }
                }
            }
        });
        // Opens the current GIF full size. The guard skips the tap while nothing is loaded.
        msketchImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCur < mGifs.size()) {
                    startImageActivity(mGifs.get(mCur).img);
                }
            }
        });
        return view;
    }

    private void startImageActivity(String img) {
        // The viewer gets the GIF address under the key "url".
        Intent intent = new Intent(getActivity(),BigImageActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putString("url",img);
        intent.putExtras(mBundle);
        startActivity(intent);
    }

    /**
     * Requests one page of 20 with the page number in the query. Success appends the parsed list,
     * bumps start and redraws the entry at mCur. Because the redraw runs on every page, a
     * prefetched page also reloads the GIF already on screen.
     */
    private void initData(final int page) {
        mLoading = true;
        OkGo.<String>get(mDhUrl + "/gif.php?page=" + Integer.toString(page) + "&maxResult=20").execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                Log.e("thhi", "GIF:" + body);
                // Bodies that are empty or lack showapi_res_code are ignored, and so are non-zero
                // result codes. start is left unchanged, so the same page is asked for again on
                // the next prefetch.
                if (!(body == null || body.isEmpty()) && body.contains("showapi_res_code")) {
                    Gson gson = new Gson();
                    ShowapiMsgGif showapiMsgGif = gson.fromJson(body, ShowapiMsgGif.class);
                    if (showapiMsgGif.showapi_res_code == 0) {
                        // start moves on before the items are added. The prefetch test in the next
                        // button compares mCur against this new value.
                        start++;
                        mGifs.addAll(showapiMsgGif.showapi_res_body.contentlist);
                        DisplayOptions options = new DisplayOptions();
                        if (myapp.is_moon) {
                            options.setLoadingImage(R.drawable.image_loading_night);
                        } else {
                            options.setLoadingImage(R.drawable.image_loading);
                        }
                        //显示gif图，这个一定要加上去，否则gif图显示不出来
                        options.setDecodeGifImage(true);
                        msketchImageView.setOptions(options);
                        msketchImageView.setShowDownloadProgressEnabled(true);
                        // a page without GIFs leaves nothing to show
                        if (mCur < mGifs.size()) {
                            mContent.setText("NO"+Integer.toString(mCur+1)+"："+mGifs.get(mCur).title);
                            msketchImageView.displayImage(mGifs.get(mCur).img);
                        }

                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                // Only a failure of the first page is reported, and only while the screen is
                // shown; failed prefetches of later pages stay silent.
                if (page == 1 && getActivity() != null){
                    Toast.makeText(getActivity(), "数据加载失败！", Toast.LENGTH_SHORT).show();
                }
                super.onError(response);
            }

            @Override
            public void onFinish() {
                // Clears the flag once the request has ended, whether it succeeded or failed, so a
                // later next tap can prefetch again.
                mLoading = false;
            }

        });

    }
}
