/*
 * Shows a web page in a WebView whose URL arrives in the intent extras, with a toolbar that
 * mirrors the page title and offers copy, open-externally and refresh actions. The WebViewClient
 * routes each navigation: non-http schemes go out by intent, forum thread links go to
 * ThreadActivity, and the rest load in place. Each resource request is first checked by
 * ADFilterTool and then may be answered from bundled assets. The cangoback extra decides whether
 * the back key steps through page history or closes the screen, and the lifecycle callbacks pause
 * and resume the WebView and report sessions to MobclickAgent.
 */
package com.lanlemex.bbs.leyuapp;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lanlemex.bbs.leyuapp.utils.ADFilterTool;
import com.lanlemex.bbs.leyuapp.utils.ThemeUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;

public class WebActivity extends AppCompatActivity {
    /**
     * Read from the cangoback extra; while false, the back key closes the activity instead of
     * stepping back through history.
     */
    private boolean cangoback;
    /**
     * Application object, read for its appdomain and bbsdomain strings when routing and rewriting
     * URLs.
     */
    LeyuApp myapp;
    private ProgressBar progressBar;
    private WebView webView;
    private Toolbar webToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so the layout and toolbar inflate under the user's chosen
        // theme.
        setTheme(ThemeUtil.getMyTheme(getApplicationContext()));
        setContentView(R.layout.activity_web);
        myapp = (LeyuApp) getApplication();
        // Must run before the chrome client is attached, because onReceivedTitle writes into
        // webToolbar.
        initToolBar();
        cangoback = false;
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        webView = (WebView) findViewById(R.id.webView);
        String userAgentString = webView.getSettings().getUserAgentString();
        // Appends markers to the stock user agent so the served site can tell requests from this
        // app apart.
        webView.getSettings().setUserAgentString(userAgentString + ";YunSo;leyuapp4.0");
        WebChromeClient chromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The toolbar title follows the page's title; initToolBar starts it empty, so no
                // stale text shows before the first title arrives.
                WebActivity.this.webToolbar.setTitle(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; any lower value shows it again, so a new load after a
                // finished one brings the bar back.
                if (newProgress == 100) {
                    WebActivity.this.progressBar.setVisibility(View.GONE);
                } else {
                    WebActivity.this.progressBar.setVisibility(View.VISIBLE);
                    WebActivity.this.progressBar.setProgress(newProgress);
                }
            }
        };
        webView.setWebChromeClient(chromeClient);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Non-http schemes are handed to an external app
                if (!url.startsWith("http")) {
                    try {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        WebActivity.this.startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(WebActivity.this,
                                "\u7531\u4e8e\u60a8\u672a\u5b89\u88c5\u76f8\u5e94\u7684\u5ba2\u6237\u7aef\uff0c\u6211\u4eec\u4f1a\u5728\u5185\u9875\u4e2d\u6253\u5f00\u94fe\u63a5\uff01",
                                Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                    // Returning true tells the WebView the URL was handled, whether or not an app
                    // accepted the intent, so the current page stays where it is.
                    return true;
                }
                // Forum thread links open in the native thread view
                if (url.contains(WebActivity.this.myapp.bbsdomain + "/t/")) {
                    Intent intent = new Intent(WebActivity.this, ThreadActivity.class);
                    Bundle bundle = new Bundle();
                    // ThreadActivity receives the whole link under the url key, not a parsed
                    // thread id.
                    bundle.putString("url", url);
                    intent.putExtras(bundle);
                    WebActivity.this.startActivity(intent);
                    return true;
                }
                // False lets the WebView load every other URL starting with http, which includes
                // https, itself.
                return false;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // The ad check runs first, so an ad URL is blocked even if it also names one of
                // the bundled files; a response with null type, encoding and stream gives the page
                // no content for that request.
                if (ADFilterTool.isUrlAD(WebActivity.this, url)) {
                    return new WebResourceResponse(null, null, null);
                }
                // Serve common scripts and styles from bundled assets
                if (url.contains("updown.js")) {
                    try {
                        InputStream stream = WebActivity.this.getAssets().open("updown.js");
                        return new WebResourceResponse("text/javascript", "UTF-8", stream);
                    } catch (IOException e) {
                        // If the asset cannot be opened, control falls through to return null and
                        // the request goes to the network.
                        e.printStackTrace();
                    }
                } else if (url.contains("lazyimg.js")) {
                    try {
                        InputStream stream = WebActivity.this.getAssets().open("lazyimg.js");
                        return new WebResourceResponse("text/javascript", "UTF-8", stream);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (url.contains("zepto.min.js")) {
                    try {
                        InputStream stream = WebActivity.this.getAssets().open("zepto.min.js");
                        return new WebResourceResponse("text/javascript", "UTF-8", stream);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (url.contains("weuix.min.css")) {
                    try {
                        InputStream stream = WebActivity.this.getAssets().open("weuix.min.css");
                        return new WebResourceResponse("text/css", "UTF-8", stream);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Null means no interception, so the WebView fetches the resource normally.
                return null;
            }

            @Override
            public void onPageFinished(WebView view, String url) {}
        });
        Bundle extras = getIntent().getExtras();
        // Callers must supply the url extra; cangoback is optional, and getBoolean yields false
        // when it is absent.
        String url = extras.getString("url");
        cangoback = extras.getBoolean("cangoback");
        webView.setDownloadListener(new MyWebViewDownLoadListener());
        webView.loadUrl(url);
    }

    /**
     * Finds the toolbar in the inflated layout, so it can only be called after setContentView; the
     * navigation icon closes the activity and the menu comes from base_web_menu.
     */
    private void initToolBar() {
        webToolbar = (Toolbar) findViewById(R.id.thread_bar);
        webToolbar.setTitleTextColor(Color.WHITE);
        webToolbar.setBackgroundColor(getResources()
                .getColor(ThemeUtil.getThemeColor(getApplicationContext(), true)));
        webToolbar.setTitle("");
        webToolbar.setNavigationIcon(R.drawable.icon_close);
        webToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebActivity.this.finish();
            }
        });
        webToolbar.inflateMenu(R.menu.base_web_menu);
        webToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The nested ifs pick one of three items: copy URL, open in another app, or
                // refresh; any other item does nothing but is still reported as handled.
                int itemId = item.getItemId();
                if (itemId != R.id.action_copy_url) {
                    if (itemId != R.id.action_open) {
                        if (itemId == R.id.action_refresh) {
                            WebActivity.this.webView.reload();
                            Toast.makeText(WebActivity.this,
                                    "\u6b63\u5728\u5237\u65b0\u5730\u5740\uff0c\u8bf7\u7a0d\u540e...", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        // The current URL has appdomain replaced by bbsdomain before it is sent
                        // out, so a page under appdomain reaches outside apps under the forum's
                        // bbsdomain address.
                        intent.setData(Uri.parse(WebActivity.this.webView.getUrl()
                                .replace(WebActivity.this.myapp.appdomain, WebActivity.this.myapp.bbsdomain)));
                        WebActivity.this.startActivity(intent);
                    }
                } else {
                    ((ClipboardManager) WebActivity.this.getSystemService("clipboard"))
                            .setPrimaryClip(ClipData.newPlainText("Label",
                            WebActivity.this.webView.getUrl()
                            .replace(WebActivity.this.myapp.appdomain, WebActivity.this.myapp.bbsdomain)));
                    Toast.makeText(WebActivity.this,
                            "\u5730\u5740\u5df2\u6210\u529f\u590d\u5236\u5230\u526a\u5207\u677f\uff01", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item closes the screen, yet true is returned for every item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // All three conditions must hold: the caller allowed history navigation, the key is back,
        // and there is a page to return to; otherwise the default handling runs and closes the
        // activity.
        if (cangoback && keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        // onResume resumes this view, while resumeTimers restarts JavaScript timers for every
        // WebView in the process, undoing pauseTimers from onPause.
        webView.onResume();
        webView.resumeTimers();
        super.onResume();
        // MobclickAgent.onResume and onPause are called as a matching pair so the analytics
        // library can time each visit to this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        // pauseTimers acts process-wide, so other WebViews also stop their timers until
        // resumeTimers is called again.
        webView.onPause();
        webView.pauseTimers();
        super.onPause();
        MobclickAgent.onPause(this);
    }

    // Downloads are handed to an external app; a toast tells when no app can take the link
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                long contentLength) {
            // The download URL is offered to any app that handles VIEW for it; only
            // ActivityNotFoundException is caught.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            try {
                WebActivity.this.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(WebActivity.this, "\u6ca1\u6709\u53ef\u4ee5\u6253\u5f00\u8be5\u4e0b\u8f7d\u94fe\u63a5\u7684\u5e94\u7528", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
