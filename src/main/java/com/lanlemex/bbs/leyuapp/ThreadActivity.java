/*
 * Hosts one forum thread in an X5 WebView. It sets up the user agent, progress bar and title,
 * copies the login cookie into the WebView, then loads the intent's "url". Every link the page
 * navigates to passes through route, which either consumes the load by opening a native screen
 * (reply dialog, reply editor, user profile, another thread, an external app or X5WebActivity) or
 * lets the WebView follow it. A posted reply comes back either as a broadcast or as an activity
 * result, and both paths end in reload. The receiver registered in onCreate is unregistered in
 * onDestroy, before the WebView is destroyed.
 */
package com.lanlemex.bbs.leyuapp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lanlemex.bbs.leyuapp.utils.ADFilterTool;
import com.lanlemex.bbs.leyuapp.utils.FunctionTool;
import com.lanlemex.bbs.leyuapp.utils.SharedPreferencesUtil;
import com.lanlemex.bbs.leyuapp.utils.ThemeUtil;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Shows the thread page given in "url" and routes its links as LeyuWebActivity does; a reply
 * sent from CommentDialog ("com.lanlemex.bbs.Comment") or WxDemoActivity reloads the page.
 */
public class ThreadActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private WebView thread_webview;
    private ProgressBar progressBar;
    private LeyuApp myapp;
    /**
     * The first URL loaded; route compares link paths against it to keep other pages of the same
     * thread inside this WebView.
     */
    private String url;
    private final BroadcastReceiver commentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The optional "msg" extra is toasted, then the page reloads.
            reload(intent.getStringExtra("msg"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(ThemeUtil.getMyTheme(getApplicationContext()));
        setContentView(R.layout.activity_thread);
        toolbar = initToolBar(this, "");
        myapp = (LeyuApp) getApplication();
        url = getIntent().getExtras().getString("url");
        progressBar = findViewById(R.id.progressBar1);
        thread_webview = findViewById(R.id.thread_webview);
        // same settings and user agent as LeyuWebActivity
        thread_webview.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        boolean ismoon = (Boolean) SharedPreferencesUtil.getData(getApplicationContext(), "moon", false);
        // In night mode the WebView stays hidden until onPageFinished makes it visible.
        if (ismoon)
            thread_webview.setVisibility(View.GONE);
        // The suffix tells the site the mode, app version and theme. For example, version 57 in
        // day mode adds ";YunSo;leyuapp57;apptheme", then the theme value and ";".
        thread_webview.getSettings().setUserAgentString(thread_webview.getSettings().getUserAgentString()
                + (ismoon ? ";lymoonlight" : ";YunSo") + ";leyuapp" + myapp.version
                + ";apptheme" + ThemeUtil.getTheme(getApplicationContext()) + ";");
        thread_webview.getSettings().setJavaScriptEnabled(true);
        thread_webview.getSettings().setDomStorageEnabled(true);
        thread_webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                toolbar.setTitle(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden at 100 percent and shown at any lower value.
                progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
        });
        thread_webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The request-based overload forwards to the string-based one, so route runs
                // whichever one the WebView calls.
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                return route(link);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String link) {
                if (ADFilterTool.isUrlAD(ThreadActivity.this, link) || ADFilterTool.isThreadAd(ThreadActivity.this, link))
                    return new WebResourceResponse(null, null, null);
                return null;
            }

            @Override
            public void onPageFinished(WebView view, String link) {
                thread_webview.setVisibility(View.VISIBLE);
                super.onPageFinished(view, link);
            }
        });
        IntentFilter filter = new IntentFilter("com.lanlemex.bbs.Comment");
        // From API 33 a runtime receiver must say whether it is exported; RECEIVER_NOT_EXPORTED
        // limits it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(commentReceiver, filter, Context.RECEIVER_NOT_EXPORTED); else registerReceiver(commentReceiver, filter);
        // The cookie is synced before loadUrl so that the first request already carries the login.
        FunctionTool.syncCookie(getApplicationContext(), myapp);
        thread_webview.loadUrl(url);
    }

    /** Same link rules as LeyuWebActivity; other sites open in X5WebActivity. */
    private boolean route(String link) {
        // Non-http schemes are handed to whatever app handles them. If none does, startActivity
        // throws and only a toast is shown; the link is consumed either way because true is
        // returned.
        if (!link.startsWith("http")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(this, "由于您未安装相应的客户端，我们会在内页中打开链接！", Toast.LENGTH_LONG).show();
            }
            return true;
        }
        Uri uri = Uri.parse(link);
        // indexOf > 0 requires the marker to appear after the first character, which any full http
        // URL satisfies.
        if (link.indexOf("/index/app/replyto") > 0) {
            // Replying needs a login cookie; without one, only a notice dialog appears.
            if (myapp.bbstoken.isEmpty())
                new MaterialDialog.Builder(this).theme(myapp.theme).content("请先登录再进行回帖操作！").positiveText("确定").show();
            else
                CommentDialog.newInstance(uri.getQueryParameter("to"), uri.getQueryParameter("bid"),
                        uri.getQueryParameter("tid"), uri.getQueryParameter("pid")).show(getFragmentManager(), "TAG");
            return true;
        }
        // Opens the reply editor in WxDemoActivity with request code 0; its result comes back
        // through onActivityResult.
        if (link.indexOf("post/mreply") > 0 || link.contains("app_sign_in")) {
            Intent intent = new Intent(this, WxDemoActivity.class);
            intent.putExtra("tid", uri.getQueryParameter("tid"));
            intent.putExtra("bid", uri.getQueryParameter("bid"));
            intent.putExtra("type", "reply");
            startActivityForResult(intent, 0);
            return true;
        }
        // Profile links on either host open UserActivity with the last path segment as the
        // username, e.g. ".../member/abc" gives "abc".
        if (link.contains(myapp.appdomain + "/member/") || link.contains(myapp.bbsdomain + "/member/")) {
            Intent intent = new Intent(this, UserActivity.class);
            intent.putExtra("username", uri.getLastPathSegment());
            startActivity(intent);
            return true;
        }
        if (link.contains(myapp.bbsdomain + "/p/") || link.contains(myapp.bbsdomain + "/t/") || link.contains(myapp.appdomain + "/t/")
                || link.contains("mgoto?pid=") || link.contains("mgoto?tid=")) {
            // another page of this thread stays here
            if (uri.getPath() != null && uri.getPath().equals(Uri.parse(url).getPath()))
                return false;
            FunctionTool.startThreadActivity(this, link);
            return true;
        }
        String host = uri.getHost();
        // A link whose host differs from both forum hosts, compared without case, opens in
        // X5WebActivity. Anything left, such as links on the forum hosts or links with no host,
        // loads in place because false is returned.
        if (host != null && !host.equalsIgnoreCase(Uri.parse(myapp.bbsdomain).getHost())
                && !host.equalsIgnoreCase(Uri.parse(myapp.appdomain).getHost())) {
            FunctionTool.startX5WebActivity(this, link);
            return true;
        }
        return false;
    }

    /**
     * reload re-fetches the page currently shown, which may differ from url after in-place
     * navigation.
     */
    private void reload(String msg) {
        if (msg != null)
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        thread_webview.reload();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // WxDemoActivity answers 0 with "msg" after a reply is posted
        if (resultCode == 0 && data != null)
            reload(data.getStringExtra("msg"));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView history and closes the screen only when there is no
        // history left.
        if (keyCode == KeyEvent.KEYCODE_BACK && thread_webview.canGoBack()) {
            thread_webview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming and pausing the WebView together with the activity keeps its timers and media
        // in step with the screen.
        thread_webview.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        thread_webview.onPause();
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before the WebView is destroyed, so no broadcast can reach
        // a destroyed view; since onCreate always registers it, the two calls pair.
        unregisterReceiver(commentReceiver);
        thread_webview.destroy();
        super.onDestroy();
    }

    /** The toolbar (id thread_bar) of this app's screens: theme colour, white title, back arrow. */
    static Toolbar initToolBar(final Activity activity, String title) {
        // Any layout that calls this must contain thread_bar, otherwise findViewById returns null.
        Toolbar bar = activity.findViewById(R.id.thread_bar);
        bar.setTitleTextColor(Color.WHITE);
        // The value returned by getThemeColor is used as a colour resource id.
        bar.setBackgroundColor(activity.getResources().getColor(ThemeUtil.getThemeColor(activity.getApplicationContext(), true)));
        bar.setTitle(title);
        bar.setNavigationIcon(R.drawable.icon_left_arrow);
        // The back arrow finishes whichever activity passed itself in.
        bar.setNavigationOnClickListener(v -> activity.finish());
        return bar;
    }
}
