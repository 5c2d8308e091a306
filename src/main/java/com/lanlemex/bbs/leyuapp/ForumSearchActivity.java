/*
 * Lets the user search forum posts, with live keyword suggestions fetched over the network, saved
 * past keywords when the field is empty, and a WebView showing the result page for a submitted
 * query. Every way of submitting goes through initData: the keyboard action, a suggestion tap and
 * a history tap. initData hides the keyboard, stores the keyword under "lySearch", swaps the list
 * for the result layout and loads the result URL. searchList and searchResultLayout are shown in
 * turn, and bSearch lets Back return from the list to earlier results instead of closing. The
 * WebView sends thread links to ThreadActivity and serves some scripts and styles from bundled
 * assets.
 */
package com.lanlemex.bbs.leyuapp;

import android.content.Intent;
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
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanlemex.bbs.leyuapp.adapter.QuickSuggestiListAdapter;
import com.lanlemex.bbs.leyuapp.utils.ADFilterTool;
import com.lanlemex.bbs.leyuapp.utils.FunctionTool;
import com.lanlemex.bbs.leyuapp.utils.SharedPreferencesUtil;
import com.lanlemex.bbs.leyuapp.utils.ThemeUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ForumSearchActivity extends AppCompatActivity {

    EditText search;
    WebView webview;
    LeyuApp myapp;
    ProgressBar progressBar;
    LinearLayout searchLayout;
    LinearLayout searchResultLayout;
    RecyclerView searchList;
    /**
     * Board id from the "bid" extra, "0" when absent. It is sent as the bid parameter of every
     * result URL.
     */
    String mBid;
    /**
     * False until initData first runs and never reset afterwards, so once any search has happened,
     * Back can bring the result page back.
     */
    Boolean bSearch;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(ThemeUtil.getMyTheme(getApplicationContext()));
        setContentView(R.layout.activity_forum_search);
        progressBar = findViewById(R.id.progressBar1);
        webview = findViewById(R.id.forum_search_webview);
        search = findViewById(R.id.forum_search);
        searchLayout = findViewById(R.id.searchLayout);
        searchResultLayout = findViewById(R.id.searchResultLayout);
        searchList = findViewById(R.id.searchList);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(),2);
        searchList.setLayoutManager(gridLayoutManager);
        searchLayout.setBackgroundColor(getResources().getColor(ThemeUtil.getThemeColor(getApplicationContext(),true)));
        myapp = (LeyuApp)getApplication();
        bSearch = false;
        Bundle bundle = getIntent().getExtras();
        mBid = bundle.getString("bid","0");
        String bbsname = bundle.getString("bbsname");
        // A non-numeric bid is swallowed here. Like "0" or a negative id, it keeps the layout's
        // default hint, so only a positive board id gets the board-specific hint.
        try {
            int nbid = Integer.parseInt(mBid);
            if(nbid > 0){
                search.setHint("搜索"+bbsname+"版块中的帖子");
            }
        }catch (NumberFormatException e){}

            // Shows the keyboard 200 ms later, so requestFocus near the end of onCreate has
            // already run.
            search.postDelayed(() -> {
                InputMethodManager inputManager = (InputMethodManager) search.getContext().getSystemService(INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(search, 0);
            }, 200);

        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //判断是否是发送、完成或回车键
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE ||((event != null) && KeyEvent.KEYCODE_ENTER == event.getKeyCode()) && (KeyEvent.ACTION_DOWN == event.getAction())){

                    String query = search.getText().toString().trim();
                    // Trimmed blank input is ignored, so no empty keyword is saved or loaded.
                    if (!query.isEmpty()){
                        initData(query);
                    }

                    return false;
                }
                return false;
            }
        });

        showHistorySearch();

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.e("sss", s.toString());
                String cs = s.toString();
                // Any edit switches from the result page back to the list, including the setText
                // done by a suggestion or history tap. In that case initData runs right after this
                // listener and shows the results again.
                searchResultLayout.setVisibility(View.GONE);
                searchList.setVisibility(View.VISIBLE);
                // An empty field shows saved keywords instead of asking for suggestions.
                if(!TextUtils.isEmpty(cs)){
                    // Each change sends its own request, and each successful reply builds a new
                    // adapter for the list, unless the text has changed since: a late reply for
                    // older text is dropped.
                    OkGo.<String>get("https://sp0.baidu.com/5a1Fazu8AA54nxGko9WTAnF6hhy/su?wd="+Uri.encode(cs)).execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            if (!cs.equals(search.getText().toString()))
                                return;
                            // search_string gets the markers "s:[" and "]" from the reply body.
                            // Its result is then treated as a comma-separated list of quoted
                            // words.
                            String suggestions = FunctionTool.search_string(response.body(), "s:[", "]");
                            Log.e("sss", "onSuccess: "+suggestions);
                            if(!TextUtils.isEmpty(suggestions)){
                                // For example, "\"ab\",\"cd\",\"ef\"" loses its quotes and splits
                                // into ab, cd and ef. A string of only commas splits to an empty
                                // array and builds no adapter.
                                String unquoted = suggestions.replace("\"", "");
                                String[] array = unquoted.split(",");
                                if (array.length>0){
                                    // Arrays.asList gives a fixed-size list, so the odd case below
                                    // copies the words into an ArrayList before adding the padding
                                    // item.
                                    List<String> data = Arrays.asList(array);
                                    // 两列显示，奇数个时补一个空项
                                    if(array.length % 2 == 1){
                                        data = new ArrayList<>();
                                        for(String word:array){
                                            data.add(word);
                                        }
                                        data.add("");
                                    }
                                    QuickSuggestiListAdapter quickSuggestiListAdapter = new QuickSuggestiListAdapter(data);
                                    // The footer is a plain inflated view with no click handling.
                                    quickSuggestiListAdapter.setFooterView(getSuggestFootView());
                                    searchList.setAdapter(quickSuggestiListAdapter);
                                    quickSuggestiListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                            // The keyword is read from the tapped row's title
                                            // view. The empty padding cell gives an empty string
                                            // and is skipped by the check below.
                                            String keyword = ((TextView)view.findViewById(R.id.title)).getText().toString();
                                            if (!TextUtils.isEmpty(keyword)){
                                                // setText fires onTextChanged first, which sends a
                                                // suggestion request for the same text. A reply that
                                                // arrives later still matches, so it only replaces
                                                // the adapter of the hidden list.
                                                search.setText(keyword);
                                                initData(keyword);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    });

                }else{
                    showHistorySearch();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        search.requestFocus();


        // Hidden until onPageFinished, so nothing shows before the first result page has loaded.
        webview.setVisibility(View.GONE);
        String ua = webview.getSettings().getUserAgentString();
        // Appends the marker ";YunSo;leyuapp1.0" to the WebView's default user agent for every
        // page loaded here.
        webview.getSettings().setUserAgentString(ua+";YunSo;leyuapp1.0");
        WebChromeClient webChromeClient = new WebChromeClient()
        {
            //设置加载进度
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);//加载完网页进度条消失
                }
                else {
                    progressBar.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                    progressBar.setProgress(newProgress);//设置进度值
                }
            }

        };
        webview.setWebChromeClient(webChromeClient);
        webview.getSettings().setJavaScriptEnabled(true);

        webview.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only URLs containing the forum domain followed by "/t/" open ThreadActivity.
                // Returning true for every URL means a tapped link never navigates the result page
                // itself.
                if (url.contains(myapp.bbsdomain+"/t/")){
                    Intent threadintent = new Intent(ForumSearchActivity.this, ThreadActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url",url);
                    threadintent.putExtras(bundle);
                    startActivity(threadintent);
                }
                return true;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // The ad check comes first, so a URL that is both an ad and an asset name gets an
                // empty response with null type, encoding and data.
                if(ADFilterTool.isUrlAD(ForumSearchActivity.this, url)){
                    return new WebResourceResponse(null,null, null);
                }else if(url.contains("updown.js")){
                    try {
                        InputStream in = getAssets().open("updown.js");
                        return new WebResourceResponse("text/javascript", "UTF-8", in);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else if(url.contains("lazyimg.js")){
                    try {
                        InputStream in = getAssets().open("lazyimg.js");
                        return new WebResourceResponse("text/javascript", "UTF-8", in);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else if(url.contains("zepto.min.js")){
                    try {
                        InputStream in = getAssets().open("zepto.min.js");
                        return new WebResourceResponse("text/javascript", "UTF-8", in);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else if(url.contains("weuix.min.css")){
                    try {
                        InputStream in = getAssets().open("weuix.min.css");
                        return new WebResourceResponse("text/css", "UTF-8", in);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                webview.setVisibility(View.VISIBLE);
            }
        });

        findViewById(R.id.goBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the list covers results from an earlier search, the arrow reveals those
                // results again; otherwise it closes the screen.
                if (searchResultLayout.getVisibility() == View.GONE && bSearch){
                    searchResultLayout.setVisibility(View.VISIBLE);
                    searchList.setVisibility(View.GONE);
                }else{
                    finish();
                }
            }
        });
    }

    private View getSuggestFootView() {
        return getLayoutInflater().inflate(R.layout.foot_suggest, null);
    }
    /**
     * Builds the history footer, whose clear button wipes the stored keywords.
     */
    private View getHistoryWordFootView() {
        View footView = getLayoutInflater().inflate(R.layout.foot_history_word, null);
        LinearLayout clearWords = footView.findViewById(R.id.clearWords);
        clearWords.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the history by saving an empty string under "lySearch", the key that
                // saveKeyWord and getKeyWord also use. The list is hidden, but its adapter is not
                // replaced.
                SharedPreferencesUtil.saveData(getApplicationContext(),"lySearch", "");
                searchList.setVisibility(View.GONE);
            }
        });
        return footView;
    }

    /**
     * Builds the history list only when at least one keyword is stored. With none, visibility and
     * the current adapter are left as they are.
     */
    private void showHistorySearch(){
        List<String> lysearch = FunctionTool.getKeyWord(getApplicationContext(), "lySearch");
        if (lysearch.size()>0){
            searchList.setVisibility(View.VISIBLE);
            searchResultLayout.setVisibility(View.GONE);
            QuickSuggestiListAdapter quickHistoryListAdapter = new QuickSuggestiListAdapter(lysearch);
            quickHistoryListAdapter.setFooterView(getHistoryWordFootView());
            searchList.setAdapter(quickHistoryListAdapter);
            quickHistoryListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    String keyword = ((TextView)view.findViewById(R.id.title)).getText().toString();
                    if (!TextUtils.isEmpty(keyword)){
                        search.setText(keyword);
                        // Puts the cursor after the inserted keyword.
                        search.setSelection(keyword.length());
                        initData(keyword);
                    }
                }
            });
        }
    }

    /**
     * Runs one search. The keyboard is hidden first, while the field still has focus. The query is
     * saved before loading, so it appears in the history the next time the field is emptied. For
     * example, query "a b" with bid 12 loads appdomain + "/xs?wd=a%20b&bid=12".
     */
    private void initData(String query) {
        closeInputMethod();
        bSearch = true;
        FunctionTool.saveKeyWord(getApplicationContext(), "lySearch", query);
        searchResultLayout.setVisibility(View.VISIBLE);
        searchList.setVisibility(View.GONE);
        webview.loadUrl(myapp.appdomain +"/xs?wd="+Uri.encode(query)+"&bid="+mBid);

    }

    private void closeInputMethod(){
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // 隐藏软键盘
        if (inputMethodManager.isActive()){
            try {
                inputMethodManager.hideSoftInputFromWindow(ForumSearchActivity.this.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Back is acted on at key up only, with the same choice as the goBack arrow. Consuming the
        // up event keeps the default back handling from also closing the screen.
        if (event.getKeyCode()==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_UP) {
            if (searchResultLayout.getVisibility() == View.GONE && bSearch){
                searchResultLayout.setVisibility(View.VISIBLE);
                searchList.setVisibility(View.GONE);
            }else{
                finish();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
