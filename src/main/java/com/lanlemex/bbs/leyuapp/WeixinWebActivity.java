/*
 * Renders one article from intent extras (title, account name, time and HTML body) as a generated
 * page in a Tencent X5 WebView. onCreate first calls initWebView to set up the view and its
 * clients, then reads the extras, builds the toolbar and loads the page. Links tapped in the
 * article never load in this view: .apk and non-http links go to outside apps, image links to
 * BigImageActivity, and other pages to X5WebActivity. Requests are filtered against analytics
 * hosts and ADFilterTool, and the toolbar's read action opens the article's original URL.
 */
package com.lanlemex.bbs.leyuapp;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lanlemex.bbs.leyuapp.utils.ADFilterTool;
import com.lanlemex.bbs.leyuapp.utils.ThemeUtil;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class WeixinWebActivity extends AppCompatActivity {
    /**
     * Original article address from the url extra; only the toolbar's read action uses it, and it
     * is not loaded here.
     */
    private String mUrl;
    private ProgressBar progressBar;
    private WebView webView;
    private Toolbar webToolbar;
    /**
     * Shown both as the toolbar title and in the article's byline, so it must be read before
     * initToolBar runs.
     */
    private String weixinname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(ThemeUtil.getMyTheme(getApplicationContext()));
        setContentView(R.layout.activity_x5);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        webView = (WebView) findViewById(R.id.webView);
        // Runs before the page is loaded so the user agent, clients and JavaScript setting apply
        // to the generated page.
        initWebView();
        Bundle extras = getIntent().getExtras();
        String content = extras.getString("content");
        String title = extras.getString("title");
        String time = extras.getString("time");
        weixinname = extras.getString("weixinname");
        mUrl = extras.getString("url");
        initToolBar();
        // Builds the page by plain concatenation: title becomes an h2, name and time a grey
        // byline, and content is appended unchanged as HTML; the style rule caps images at the
        // screen width.
        String html = "<html><head><meta charset=\"utf-8\">\n<meta name=\"viewport\" content=\"width=device-width,initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\"/><style>img{max-width:100%}</style></head><body><h2>"
                + title + "</h2><div style=\"color:#8c8c8c;margin-bottom:2px;\">" + weixinname + " " + time
                + "</div>" + content;
        String page = html + "</body></html>";
        // The document is loaded from this string with no base or history URL, so the page itself
        // is not fetched from any address.
        webView.loadDataWithBaseURL(null, page, "text/html", "utf-8", null);
    }

    /**
     * Opens BigImageActivity for one image URL, passed under the url key.
     */
    private void startImageActivity(String url) {
        Intent intent = new Intent(this, BigImageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void initWebView() {
        APIWebviewTBS.getAPIWebview().initTBSActivity(this);
        // Hide the browser branding view the X5 core adds to the window
        getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                    int oldRight, int oldBottom) {
                // Runs on every layout pass, so a matching view added after startup is still
                // found; only the first match is hidden.
                ArrayList<View> list = new ArrayList<>();
                WeixinWebActivity.this.getWindow().getDecorView().findViewsWithText(list, "QQ\u6d4f\u89c8\u5668", View.FIND_VIEWS_WITH_TEXT);
                if (list.size() > 0) {
                    list.get(0).setVisibility(View.GONE);
                }
            }
        });
        String userAgentString = webView.getSettings().getUserAgentString();
        // Logs the stock user agent before the app markers are appended.
        Log.e("devlog", "ua=" + userAgentString);
        webView.getSettings().setUserAgentString(userAgentString + ";YunSo;leyuapp1.0");
        // Together these lay the page out at the width from its viewport meta tag and start zoomed
        // out to fit the screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        WebChromeClient chromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    WeixinWebActivity.this.progressBar.setVisibility(View.GONE);
                } else {
                    WeixinWebActivity.this.progressBar.setVisibility(View.VISIBLE);
                    WeixinWebActivity.this.progressBar.setProgress(newProgress);
                }
            }
        };
        webView.setWebChromeClient(chromeClient);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each navigation resets caching to the default policy, undoing the cache-first
                // mode that the back key sets.
                view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                String lowerUrl = url.toLowerCase();
                // The check is case-insensitive, so FILE.APK matches too; the original URL, not
                // the lowered copy, goes into the VIEW intent.
                if (lowerUrl != null && lowerUrl.endsWith(".apk")) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.parse(url));
                    WeixinWebActivity.this.startActivity(intent);
                    return true;
                }
                if (!url.startsWith("http")) {
                    try {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        WeixinWebActivity.this.startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(WeixinWebActivity.this,
                                "\u7531\u4e8e\u60a8\u672a\u5b89\u88c5\u76f8\u5e94\u7684\u5ba2\u6237\u7aef\uff0c\u6211\u4eec\u4f1a\u5728\u5185\u9875\u4e2d\u6253\u5f00\u94fe\u63a5\uff01",
                                Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                    // Every branch here and below returns true, so no tapped link loads inside
                    // this view.
                    return true;
                }
                // Article images open in the image viewer, other links in a separate web view
                if (!url.contains("wx_fmt=") && !url.contains("mmbiz.qpic.cn")) {
                    Intent intent = new Intent(WeixinWebActivity.this, X5WebActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    intent.putExtras(bundle);
                    WeixinWebActivity.this.startActivity(intent);
                    return true;
                }
                WeixinWebActivity.this.startImageActivity(url);
                return true;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // This overload takes a request object; the string overload below applies its own,
                // different host rules before the same ADFilterTool check.
                String url = request.getUrl().toString();
                // A response with null type, encoding and data gives the page nothing for the
                // request; every 51.la request is stopped here, and cnzz.com requests pass only
                // when they carry that exact id parameter.
                if (url.contains("51.la")) {
                    return new WebResourceResponse(null, null, null);
                }
                if (url.contains("cnzz.com") && !url.contains("id=YOUR_CNZZ_SITE_ID")) {
                    return new WebResourceResponse(null, null, null);
                }
                if (ADFilterTool.isAd(WeixinWebActivity.this, url)) {
                    // Blocked and passed URLs are logged under separate tags.
                    Log.e("devlogg", "banuu=" + url);
                    return new WebResourceResponse(null, null, null);
                }
                Log.e("devlog", "passuu=" + url);
                // Requests no filter stopped fall back to the default handling.
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Here cnzz.com and 51.la URLs are blocked unless they also mention
                // forum-site.example, which lets any URL containing that name through.
                if (!url.contains("forum-site.example") && (url.contains("cnzz.com") || url.contains("51.la"))) {
                    return new WebResourceResponse(null, null, null);
                }
                if (ADFilterTool.isAd(WeixinWebActivity.this, url)) {
                    Log.e("devlogg", "banuu=" + url);
                    return new WebResourceResponse(null, null, null);
                }
                Log.e("devlog", "passuu=" + url);
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {}
        });
    }

    private void initToolBar() {
        webToolbar = (Toolbar) findViewById(R.id.thread_bar);
        webToolbar.setTitleTextColor(Color.WHITE);
        webToolbar.setBackgroundColor(getResources()
                .getColor(ThemeUtil.getThemeColor(getApplicationContext(), true)));
        // Set from weixinname, which onCreate reads before calling this method.
        webToolbar.setTitle(weixinname);
        webToolbar.setNavigationIcon(R.drawable.icon_left_arrow);
        webToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WeixinWebActivity.this.finish();
            }
        });
        webToolbar.inflateMenu(R.menu.weixin_menu);
        webToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only action_read is handled, opening mUrl in X5WebActivity; every item is
                // reported as handled.
                if (item.getItemId() == R.id.action_read) {
                    Log.e("devlog", "mUrl = " + WeixinWebActivity.this.mUrl);
                    Intent intent = new Intent(WeixinWebActivity.this, X5WebActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", WeixinWebActivity.this.mUrl);
                    intent.putExtras(bundle);
                    WeixinWebActivity.this.startActivity(intent);
                }
                return true;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            // Going back switches to cache-first loading so the previous page comes from cache
            // when it can; the next link tap restores LOAD_DEFAULT.
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        // Only analytics sessions are tracked here, with MobclickAgent.onResume paired with
        // onPause below.
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
