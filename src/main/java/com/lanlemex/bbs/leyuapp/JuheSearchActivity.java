/*
 * Runs a combined search screen: typed text feeds a suggestion grid, and a submitted keyword
 * starts four independent searches whose results fill separate sections. As the user types, each
 * change sends a suggestion request and puts the returned words into a two-column grid. Pressing
 * send, done or enter, or tapping a suggestion, calls initData, which hides the keyboard and the
 * suggestions, shows the result scroll area and fires all four requests. Each source clears its
 * section, then on success inflates a few title rows and shows the section; on empty or failed
 * input it calls showNoResult. The shared counter mCount makes the no-result dialog appear only
 * after every source has reported nothing. Whether scrollView or searchList is visible decides
 * what back does: return from suggestions to results, or close the screen.
 */
package com.lanlemex.bbs.leyuapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.lanlemex.bbs.leyuapp.adapter.QuickSuggestiListAdapter;
import com.lanlemex.bbs.leyuapp.myclass.CrazyMovieMsg;
import com.lanlemex.bbs.leyuapp.myclass.ListMsg;
import com.lanlemex.bbs.leyuapp.myclass.MyList;
import com.lanlemex.bbs.leyuapp.myclass.Yunsou;
import com.lanlemex.bbs.leyuapp.myclass.YunsouListMsg;
import com.lanlemex.bbs.leyuapp.utils.FunctionTool;
import com.lanlemex.bbs.leyuapp.utils.ThemeUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class JuheSearchActivity extends AppCompatActivity {
    EditText search;
    /**
     * Number of searches still able to report "no result"; initData sets it to the number of
     * sources it starts, and showNoResult counts it down.
     */
    int mCount = 0;

    /**
     * Intro text shown until the first search; hidden both while typing and after a search.
     */
    HtmlTextView note;
    LinearLayout searchLayout;
    /**
     * Suggestion grid; shown while the box holds text, hidden in favour of scrollView after a
     * search or when going back.
     */
    RecyclerView searchList;
    /**
     * Holds the per-source result sections; its visibility is also what the back handlers test.
     */
    ScrollView scrollView;
    Context mContext;
    View mView;
    /**
     * Application object; supplies the dialog theme and the base domains used by getLeyuSearch.
     */
    LeyuApp myapp;
    /**
     * Loading indicator; only the success callback of getTTYunSou hides it.
     */
    LinearLayout loading;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so that the layout inflates with the chosen
        // theme's attributes.
        setTheme(ThemeUtil.getMyTheme(getApplicationContext()));
        setContentView(R.layout.activity_juhe_search);
        mView = JuheSearchActivity.this.getWindow().getDecorView();
        mContext = getApplicationContext();
        note = findViewById(R.id.note);
        searchLayout = findViewById(R.id.searchLayout);
        searchList = findViewById(R.id.searchList);
        scrollView = findViewById(R.id.scrollView);
        search = findViewById(R.id.search);
        myapp = (LeyuApp)getApplication();
        // The header bar and the loader take two colour variants from the same theme helper,
        // chosen by the boolean flag.
        searchLayout.setBackgroundColor(getResources().getColor(ThemeUtil.getThemeColor(getApplicationContext(), true)));
        AVLoadingIndicatorView avLoadingIndicatorView =  findViewById(R.id.avLoading);
        TextView loadText = findViewById(R.id.loadText);
        int themeColor = getResources().getColor(ThemeUtil.getThemeColor(getApplicationContext(), false));
        loadText.setTextColor(themeColor);
        avLoadingIndicatorView.setIndicatorColor(themeColor);
        // Suggestions are laid out two per row, which is why an odd word list is padded to an even
        // length below.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
        searchList.setLayoutManager(gridLayoutManager);
        //绑定搜索键
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Covers the keyboard's send and done actions and a hardware enter key on
                // key-down; event is null for keyboard actions, so it is checked before use.
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN == event.getAction())) {
                    String keyword = search.getText().toString().trim();
                    // A blank or whitespace-only keyword starts no search. Returning false below
                    // leaves the action unconsumed, so default editor handling still runs.
                    if (!keyword.isEmpty()) {
                        initData(keyword);
                    }
                }
                return false;
            }
        });
        //绑定获取焦点
        search.setOnFocusChangeListener((v,hasFocus) ->{
            if (hasFocus)
                Log.e("sss", "focus");
        });
        //绑定改变
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change, including the programmatic setText done by a suggestion
                // click.
                Log.e("sss", s.toString());
                String key = s.toString();
                // Non-empty text switches to the suggestion grid and asks for suggestions;
                // clearing the box returns to the result area.
                if (!TextUtils.isEmpty(key)) {
                    note.setVisibility(View.GONE);
                    scrollView.setVisibility(View.GONE);
                    searchList.setVisibility(View.VISIBLE);
                    // One request is sent per change, and each reply replaces the grid's adapter.
                    // Replies to earlier keystrokes may land after later ones, because nothing
                    // cancels or orders them.
                    OkGo.<String>get("https://sp0.baidu.com/5a1Fazu8AA54nxGko9WTAnF6hhy/su?wd=" + key)
                            .execute(new StringCallback() {
                                @Override
                                public void onSuccess(Response<String> response) {
                                    String result = response.body();
                                    // The helper is given the start marker and closing bracket
                                    // around the suggestion array; an empty result leaves the grid
                                    // unchanged.
                                    String json = FunctionTool.search_string(result, "s:[", "]");
                                    Log.e("sss", "onSuccess: "+ json);
                                    if (!TextUtils.isEmpty(json)) {
                                        // Quotes are removed and the text is split on commas; for
                                        // example "a","b","c" becomes the three words a, b and c.
                                        String[] array = json.replace("\"", "").split(",");
                                        if (array.length > 0) {
                                            // Arrays.asList gives a fixed-size list, which cannot
                                            // be appended to. For an odd count the words are
                                            // copied into an ArrayList and an empty string is
                                            // added, so three words become four entries and the
                                            // last row is full.
                                            List<String> list = Arrays.asList(array);
                                            if (array.length % 2 == 1){
                                                list = new ArrayList<>();
                                                for(String word : array) {
                                                    list.add(word);
                                                }
                                                list.add("");
                                            }
                                            QuickSuggestiListAdapter quickSuggestiListAdapter = new QuickSuggestiListAdapter(list);
                                            // A fresh footer view is inflated for every adapter,
                                            // since a view can sit under only one parent.
                                            quickSuggestiListAdapter.setFooterView(getSuggestFootView());
                                            searchList.setAdapter(quickSuggestiListAdapter);
                                            // The clicked cell's title text is read; the empty
                                            // padding cell fails the isEmpty check and is ignored.
                                            quickSuggestiListAdapter.setOnItemClickListener((adapter, view, position) -> {
                                                TextView textView = view.findViewById(R.id.title);
                                                String text = textView.getText().toString();
                                                if (!TextUtils.isEmpty(text)) {
                                                    // setText fires onTextChanged, which shows the grid
                                                    // and sends another suggestion request. initData
                                                    // runs afterwards, so its hiding of the grid wins.
                                                    search.setText(text);
                                                    // Puts the cursor after the inserted suggestion
                                                    // instead of at the start.
                                                    search.setSelection(text.length());
                                                    initData(text);
                                                }
                                            });
                                        }
                                    }
                                }
                            });
                } else {
                    // With the box empty, the results (or intro) area is shown again.
                    scrollView.setVisibility(View.VISIBLE);
                    searchList.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        loading = findViewById(R.id.loading);
        // The intro is HTML with links; the image getter loads any images the markup references
        // into the same view.
        note.setHtml("天天云搜搜索功能全新升级了，采用聚合搜索的方式帮助用户更快地找到想要的资源，点击软键盘右下角搜索图标即可搜索！部分内容来自盘多多(<a href='http://panduoduo.net'>panduoduo.net</a>)、疯狂影视搜索(<a href='http://ifkdy.com/'>ifkdy.com</a>)，与天天云搜无关。后续我们会增加更多的第三方网站内容！据说，99%的用户可以在小众网站里找到想要的内容，我们强烈建议您使用小众网站！",  new HtmlHttpImageGetter(note));
        // Same rule as the hardware back key: the first press leaves suggestions for results, and
        // a press on the results screen closes the activity.
        findViewById(R.id.goBack).setOnClickListener(v->{
            if (scrollView.getVisibility() == View.GONE){
                scrollView.setVisibility(View.VISIBLE);
                searchList.setVisibility(View.GONE);
            } else {
                finish();
            }
        });
        // Focus goes to the search box as soon as the screen opens.
        search.requestFocus();
    }

    private View getSuggestFootView () {
        // Inflated with a null parent, so the adapter attaches it later.
        return getLayoutInflater().inflate(R.layout.foot_suggest, null);
    }

    /**
     * The keyboard is hidden first, then the view switches to the results area before any request
     * goes out. mCount must be 4, equal to the four calls that follow, and it is set before them
     * because their callbacks count it down.
     */
    private void initData(String keyword) {
        closeInputMethod();
        note.setVisibility(View.GONE);
        searchList.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        mCount = 4;
        getTTYunSou(keyword);
        getPanDuoDuoSearch(keyword);
        getCrazySearch(keyword);
        getLeyuSearch(keyword);
    }

    private void showNoResult() {
        // Called once per source request when it finds nothing or fails. For example, three empty
        // sources and one with rows leave mCount at 1 and no dialog; four empty sources reach 0
        // and the dialog shows.
        mCount = mCount -1;
        Log.e("count", "showNoResult: count =" + mCount);
        if (mCount <= 0) {
            // Any exception from building or showing the dialog is printed and swallowed, so a
            // late callback cannot crash the screen.
            try {
                new MaterialDialog.Builder(this)
                        .theme(myapp.theme)
                        .content("暂时没有找到相关结果，建议更换关键字进行搜索或者去小众网站里搜索！")
                        .positiveText("确定")
                        .show();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Divides by 1024 per unit with integer division, so values truncate: 1536 gives "1KB", and
     * 5,000,000 gives 4882 KB, then "4M". Sizes still at or above 1024 after the third division
     * fall through every branch and return the empty string.
     */
    private String sizeToStr(long size) {
        String sizeStr = "";
        if (size < 1024) {
            sizeStr = Long.toString(size) + "B";
        } else {
            size = size / 1024;
            if (size < 1024) {
                sizeStr = Long.toString(size) + "KB";
            } else {
                size = size / 1024;
                if (size < 1024) {
                    sizeStr = Long.toString(size) + "M";
                } else {
                    size = size / 1024;
                    if (size < 1024) {
                        sizeStr = Long.toString(size) + "G";
                    }
                }
            }
        }
        return sizeStr;
    }

    private String formatData(String dataFormat, long timeStamp){
        // A zero timestamp yields an empty string rather than the epoch date. Other values are
        // milliseconds, as java.util.Date expects, formatted with the pattern the caller passes.
        if(timeStamp == 0){
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(dataFormat);
        return sdf.format(new java.util.Date(timeStamp));
    }

    private void startX5WebActivity(String url){
        // The target web activity reads the address from the extras under the key "url".
        Intent intent = new Intent(JuheSearchActivity.this, X5WebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 获取天天云搜数据
     * @param keyword
     */
    @SuppressLint("SetTextI18n")
    private void getTTYunSou(String keyword) {
        // The section is hidden and its rows removed up front, so results from an earlier keyword
        // never remain. It reappears only if this request returns rows.
        final LinearLayout layout = findViewById(R.id.layoutTTYunSouMain);
        layout.setVisibility(View.GONE);
        LinearLayout childLayout = findViewById(R.id.layoutTTYunSouChild);
        childLayout.removeAllViews();
        // The keyword is concatenated into the query string, and results are asked for in
        // feed-time order.
        OkGo.<String>get("https://api.search-app.example/pc/app?keyword=" + keyword + "&order=feedtime").execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // The loader is hidden on any successful HTTP reply, even one that later counts as
                // no result.
                loading.setVisibility(View.GONE);
                String json = response.body();
                // Bodies without an "errno" field are not parsed and fall through to showNoResult
                // below.
                if (json.contains("errno")) {
                    Gson gson = new Gson();
                    YunsouListMsg yunsouListMsg = gson.fromJson(response.body(), YunsouListMsg.class);
                    // Only errno 0 with a non-empty data list renders rows; any other code falls
                    // through to the no-result count.
                    if (yunsouListMsg.errno == 0) {
                        int listSize = yunsouListMsg.data.size();
                        if (listSize > 0) {
                            layout.setVisibility(View.VISIBLE);
                            TextView textViewMore = findViewById(R.id.ttYunSouMore);
                            // More than five entries shows a "more" link that opens a separate
                            // search activity with the keyword under "keyword".
                            if (listSize > 5) {
                                textViewMore.setVisibility(View.VISIBLE);
                                textViewMore.setOnClickListener(v-> {
                                    Intent intent = new Intent(JuheSearchActivity.this, BaiduSearchActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("keyword", keyword);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                });
                            } else {
                                textViewMore.setVisibility(View.GONE);
                            }
                            // The counter is incremented before the check, so exactly rows one to
                            // five are added. With eight entries, the sixth pass breaks.
                            int shown = 0;
                            for (Yunsou yunsou : yunsouListMsg.data) {
                                shown++;
                                if (shown > 5)
                                    break;
                                View item = getLayoutInflater().inflate(R.layout.item_list_text, null);
                                TextView title = item.findViewById(R.id.title);
                                String type = "";
                                // The numeric type string becomes a bracketed label. Codes 0, 1,
                                // 2, 4, 5 and 6 each have their own label, and any other code, or
                                // null, gets the fallback label.
                                if ("6".equals(yunsou.type)) {
                                    type = "[种子]";
                                } else if ("2".equals(yunsou.type)) {
                                    type = "[视频]";
                                } else if ("5".equals(yunsou.type)) {
                                    type = "[压缩]";
                                } else if ("0".equals(yunsou.type)) {
                                    type = "[文件夹]";
                                } else if ("1".equals(yunsou.type)) {
                                    type = "[音乐]";
                                } else if ("4".equals(yunsou.type)) {
                                    type = "[文档]";
                                }  else {
                                    type = "[其他]";
                                }
                                SpannableStringBuilder ssb = new SpannableStringBuilder(type);
                                // The colour span covers only the label. EXCLUSIVE_EXCLUSIVE keeps
                                // the appended title uncoloured, and Html.fromHtml lets markup in
                                // titles render as styled text.
                                ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#E64A19")), 0, type.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                ssb.append(Html.fromHtml(yunsou.title));
                                title.setText(ssb);
                                // Each row captures its own entry, so a tap opens that entry's url
                                // in the web activity.
                                item.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(JuheSearchActivity.this, X5WebActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("url", yunsou.url);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    }
                                });
                                childLayout.addView(item);
                            }
                            // Returning here skips the showNoResult call below, so a source with
                            // rows never counts down mCount.
                            return;
                        }
                    }
                }
                // no list, an error code or no answer to read
                showNoResult();
            }

            @Override
            public void onError(Response<String> response) {
                // Network or HTTP failures also count as an empty source, so the dialog can still
                // appear when every source fails.
                showNoResult();
                super.onError(response);
            }
        });
    }


    /**
     * Same section pattern as getTTYunSou, but it posts form parameters asking for page 1 with up
     * to 10 rows. Its "more" link opens the site's mobile result page in the web view.
     */
    @SuppressLint("SetTextI18n")
    private void getCrazySearch(String keyword) {
        final LinearLayout layout = findViewById(R.id.layoutCrazySearchMain);
        layout.setVisibility(View.GONE);
        LinearLayout childLayout = findViewById(R.id.layoutCrazySearchChild);
        childLayout.removeAllViews();
        HttpParams params = new HttpParams();
        params.put("keyword", keyword);
        params.put("page", 1);
        params.put("list_rows", 10);
        OkGo.<String>post("http://api.ifkdy.com/ifkdy/index/index").headers("User-Agent", "Android").params(params).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                // Any exception while parsing or reading the reply, such as a non-JSON body or a
                // null data list, is treated as no result.
                try {
                    Gson gson = new Gson();
                    CrazyMovieMsg crazyMovieMsg = gson.fromJson(json, CrazyMovieMsg.class);
                    if (crazyMovieMsg.getError_code() == 0) {
                        List<CrazyMovieMsg.DataBean> dataBeans = crazyMovieMsg.getData();
                        if (dataBeans.size() > 0) {
                            layout.setVisibility(View.VISIBLE);
                            TextView textViewMore = findViewById(R.id.crazySearchMore);
                            // More than five entries shows the "more" link; at most five rows are
                            // added below.
                            if (dataBeans.size() > 5) {
                                textViewMore.setVisibility(View.VISIBLE);
                                textViewMore.setOnClickListener(v-> {
                                    startX5WebActivity("http://m.ifkdy.com/result?q=" + keyword);
                                });
                            } else {
                                textViewMore.setVisibility(View.GONE);
                            }
                            int shown = 0;
                            for (CrazyMovieMsg.DataBean dataBean : dataBeans) {
                                shown++;
                                if (shown > 5)
                                    break;
                                // The link is read into a local so each row's click handler opens
                                // its own address.
                                String link = dataBean.getLink();
                                String title = dataBean.getTitle();
                                View item = getLayoutInflater().inflate(R.layout.item_list_text, null);
                                TextView titleTextView = item.findViewById(R.id.title);
                                SpannableStringBuilder ssb = new SpannableStringBuilder("");
                                ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#E64A19")), 0, 0, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                ssb.append(Html.fromHtml(title));
                                titleTextView.setText(ssb);
                                item.setOnClickListener(v-> {
                                    startX5WebActivity(link);
                                });
                                childLayout.addView(item);
                            }
                            return;
                        }
                        // An error code of 0 with an empty list still counts as no result.
                        showNoResult();
                    } else {
                        showNoResult();
                    }
                } catch (Exception e) {
                    showNoResult();
                }
            }

            @Override
            public void onError(Response<String> response) {
                showNoResult();
                super.onError(response);
            }
        });
    }



    /**
     * Searches the app's own backend under myapp.appdomain; rows open a thread screen, and "more"
     * opens the forum's web search under myapp.bbsdomain.
     */
    @SuppressLint("SetTextI18n")
    private void getLeyuSearch(String keyword) {
        final LinearLayout layout = findViewById(R.id.layoutLeyuSearchMain);
        layout.setVisibility(View.GONE);
        LinearLayout childLayout = findViewById(R.id.layoutLeyuSearchChild);
        childLayout.removeAllViews();
        OkGo.<String>get(myapp.appdomain + "/index/app/search?wd=" + keyword).headers("User-Agent", "Android").execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                // An empty body or one without "errno" is not parsed. For parsed replies the errno
                // value is not checked here; only the size of data decides.
                if (!TextUtils.isEmpty(json) && json.contains("errno")) {
                    Gson gson = new Gson();
                    ListMsg listMsg = gson.fromJson(response.body(), ListMsg.class);
                    List<MyList> dataBeans = listMsg.data;
                    if (dataBeans.size() > 0) {
                        layout.setVisibility(View.VISIBLE);
                        TextView textViewMore = findViewById(R.id.leyuSearchMore);
                        // Here five or more entries show "more", so exactly five results also get
                        // the link, while the loop still adds at most five rows.
                        if (dataBeans.size() >= 5) {
                            textViewMore.setVisibility(View.VISIBLE);
                            textViewMore.setOnClickListener(v-> {
                                startX5WebActivity(myapp.bbsdomain + "/xs?bid=0&wd=" + keyword);
                            });
                        } else {
                            textViewMore.setVisibility(View.GONE);
                        }
                        int shown = 0;
                        for (MyList dataBean : dataBeans) {
                            shown++;
                            if (shown > 5)
                                break;
                            // The forum name, when present, is wrapped in brackets as the coloured
                            // prefix; an empty name leaves the prefix empty.
                            String bbsname = dataBean.bbsname;
                            if (!TextUtils.isEmpty(bbsname)) {
                                bbsname = "[" + bbsname + "]";
                            }
                            int tid = dataBean.tid;
                            String title = dataBean.subject;
                            View item = getLayoutInflater().inflate(R.layout.item_list_text, null);
                            TextView titleTextView = item.findViewById(R.id.title);
                            SpannableStringBuilder ssb = new SpannableStringBuilder(bbsname);
                            ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#E64A19")), 0, bbsname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            ssb.append(Html.fromHtml(title));
                            titleTextView.setText(ssb);
                            // The thread address is built from myapp.appdomain and the numeric
                            // tid, and passed to ThreadActivity under "url".
                            item.setOnClickListener(v-> {
                                Intent intent = new Intent(JuheSearchActivity.this, ThreadActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("url", myapp.appdomain + "/t/" + Integer.toString(tid));
                                intent.putExtras(bundle);
                                startActivity(intent);
                            });
                            childLayout.addView(item);
                        }
                        return;
                    }
                }
                showNoResult();
            }

            @Override
            public void onError(Response<String> response) {
                showNoResult();
                super.onError(response);
            }
        });
    }


    /**
     * Scrapes an HTML result page instead of reading JSON. Each result block found with a regex
     * becomes one row with a bracketed tag label, a title and a redirect link built from the
     * block's id.
     */
    @SuppressLint("SetTextI18n")
    private void getPanDuoDuoSearch(String keyword) {
        final LinearLayout layout = findViewById(R.id.layoutPanDuoDuoSearchMain);
        layout.setVisibility(View.GONE);
        LinearLayout childLayout = findViewById(R.id.layoutPanDuoDuoSearchChild);
        childLayout.removeAllViews();
        OkGo.<String>get("http://m.panduoduo.net/s/name/" + keyword).headers("User-Agent", "Android").execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String html = response.body();
                // Newlines and tabs are removed so the extraction markers below match across the
                // page's line breaks; the null check keeps replace from being called on a missing
                // body.
                if (null != html)
                    html = html.replace("\n", "").replace("\t", "");
                // A cheap contains check avoids running the regex on pages with no result blocks.
                if (!TextUtils.isEmpty(html) && html.contains("content")) {
                    // The lazy quantifier stops each match at the first closing div, so every
                    // content block becomes its own entry.
                    List<String> matchers = FunctionTool.getMatchers("<div class=\"content\">[\\s\\S]+?</div>", html);
                    if (matchers.size() > 0) {
                        layout.setVisibility(View.VISIBLE);
                        TextView textViewMore = findViewById(R.id.panDuoDuoSearchMore);
                        // More than five blocks shows "more", but this loop adds up to eight rows.
                        if (matchers.size() > 5) {
                            textViewMore.setVisibility(View.VISIBLE);
                            textViewMore.setOnClickListener(v-> {
                                startX5WebActivity("http://m.panduoduo.net/s/name/" + keyword);
                            });
                        } else {
                            textViewMore.setVisibility(View.GONE);
                        }
                        int shown = 0;
                        for (String text : matchers) {
                            shown++;
                            if (shown > 8)
                                break;
                            String tag = FunctionTool.search_string(text, "<a class=\"tag\"", "/a>");
                            // The tag fragment is searched again between '>' and '<' to get the
                            // label text, which is then bracketed when non-empty.
                            String class_name = FunctionTool.search_string(tag, ">", "<");
                            if (!TextUtils.isEmpty(class_name)) {
                                class_name = "[" + class_name + "]";
                            }
                            // The id that follows the result path in the href is appended to a
                            // fixed redirect base; when no id is found, the row keeps an empty
                            // link.
                            String id = FunctionTool.search_string(text, "href=\"/r/", "\"");
                            if (!TextUtils.isEmpty(id)) {
                                id = "http://pdd.19mi.net/go/" + id;
                            }
                            String title = FunctionTool.search_string(text, "<h3>", "</h3>");
                            View item = getLayoutInflater().inflate(R.layout.item_list_text, null);
                            TextView titleTextView = item.findViewById(R.id.title);
                            SpannableStringBuilder ssb = new SpannableStringBuilder(class_name);
                            ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#E64A19")), 0, class_name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            ssb.append(Html.fromHtml(title));
                            titleTextView.setText(ssb);
                            // id is reassigned above, so it is copied into an effectively final
                            // local that the lambda may capture.
                            String finalId = id;
                            item.setOnClickListener(v-> {
                                // Rows without a link show a toast pointing the user to the "more"
                                // page instead of opening an empty address.
                                if (TextUtils.isEmpty(finalId))
                                    ToastUtils.showShort("获取链接失败，请从点击更多从网页版中获取！");
                                else
                                    startX5WebActivity(finalId);
                            });
                            childLayout.addView(item);
                        }
                        return;
                    }
                }
                showNoResult();
            }

            @Override
            public void onError(Response<String> response) {
                showNoResult();
                super.onError(response);
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * 关闭键盘
     */
    private void closeInputMethod() {
        // Hiding uses the focused view's window token. When no view has focus, getCurrentFocus()
        // returns null and the resulting exception is caught and printed.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
       boolean isOpen = imm.isActive();
        if(isOpen){
            try {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    //监听物理返回键
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-up of back is handled; it behaves like the on-screen goBack button.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (scrollView.getVisibility() == View.GONE){
                scrollView.setVisibility(View.VISIBLE);
                searchList.setVisibility(View.GONE);
            } else {
                finish();
            }
            // handled here so the default back handling does not close the activity
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Session tracking by the analytics agent; this call is paired with the one in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
