/*
 * Hosts an in-app WebView browser that opens the URL passed in the launching intent, with a title
 * bar that turns into an address bar, a menu of page actions, and fullscreen video. onCreate binds
 * the views, builds the bar through initBar and then configures and loads the WebView through
 * initWebView. After that, the WebViewClient, the WebChromeClient, the download listener and the
 * long-press handler drive everything as pages load. The fields customView, mUploadMessage and
 * mUploadMessageForAndroid5 are shared state between those callbacks, the back key, onStop and
 * onActivityResult. Adding the current page as a site shortcut goes through showDialog, which
 * writes to the local WebsiteDao and, for a logged-in user, mirrors the change to a server.
 */
package com.lanlemex.bbs.leyuapp;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.snackbar.Snackbar;
import com.lanlemex.bbs.leyuapp.database.WebsiteBean;
import com.lanlemex.bbs.leyuapp.database.WebsiteDao;
import com.lanlemex.bbs.leyuapp.utils.ADFilterTool;
import com.lanlemex.bbs.leyuapp.utils.FunctionTool;
import com.lanlemex.bbs.leyuapp.utils.SharedPreferencesUtil;
import com.lanlemex.bbs.leyuapp.utils.ThemeUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The WebView, the start URL and the bar views are fields because the anonymous WebView callbacks
 * and the bar listeners all reach back into them long after onCreate returns.
 */
public class VideoActivity extends AppCompatActivity {
    ProgressBar progressBar;
    LeyuApp myapp;

    TextView titleText;
    RelativeLayout searchRelativeLayout;
    RelativeLayout showRelativeLayout;
    SmartRefreshLayout refreshLayout;
    LinearLayout searchLayout;
    /**
     * Non-null only while a page's fullscreen video view is attached to the window;
     * showCustomView, hideCustomView and the back key test it to know whether fullscreen mode is
     * active.
     */
    View customView;
    /**
     * 全屏时视频加载view
     */
    FrameLayout fullscreenContainer;
    /**
     * Kept so that hideCustomView can tell the WebView its fullscreen view was dismissed, whether
     * that is started by the page or by the back key.
     */
    WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * 视频相关
     */
    protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    /**
     * The two request codes let onActivityResult tell which pending callback, the single-Uri one
     * or the Uri-array one, should receive the picked file.
     */
    private final static int FILE_CHOOSER_RESULT_CODE = 1;
    public static final int FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5 = 2;
    /**
     * Non-null only between opening a chooser and delivering its result, which is why onStop
     * checks both callbacks before it reloads.
     */
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;
    public ValueCallback<Uri> mUploadMessage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied after super.onCreate but before setContentView, so the inflated
        // layout picks it up.
        setTheme(ThemeUtil.getMyTheme(getApplicationContext()));
        PushAgent.getInstance(getApplicationContext()).onAppStart();//友盟统计
        // The "url" extra is required: it becomes webUrl, and later steps such as the bar-hiding
        // check, changeUserAgent and the whitelist in shouldOverrideUrlLoading all read it without
        // a null guard.
        Bundle bundle = getIntent().getExtras();
        webUrl = bundle.getString("url");
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_web);
        webView = findViewById(R.id.webView);
        searchLayout = (LinearLayout) findViewById(R.id.searchLayout);
        searchLayout.setBackgroundColor(getResources().getColor(ThemeUtil.getThemeColor(getApplicationContext(),true)));
        titleText = findViewById(R.id.title);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(false);//是否启用下拉刷新功能
        // Pull-to-refresh is disabled just above, so this listener runs only if refresh is turned
        // on again; onPageFinished calls finishRefresh to end the animation.
        refreshLayout.setOnRefreshListener(layout -> webView.reload());
        myapp = (LeyuApp) this.getApplication();
        // initBar must run before initWebView, because onPageStarted hides and shows the two bar
        // layouts it looks up. webView and myapp are already assigned here, and the bar listeners
        // and changeUserAgent use them.
        initBar();
        //隐藏顶部搜索栏
        if (webUrl.contains("cpu.baidu.com/1033/") || webUrl.contains("jd.shop-guide.example") || webUrl.contains("vip.shop-guide.example") || webUrl.contains("quan.shop-guide.example") || webUrl.contains("yangkeduo.com/duo_cms_mall") || webUrl.contains("vip.bbs-three.example")) {
            // The match is a substring test on the start URL only, so the address bar stays hidden
            // for the life of this activity even after the user navigates elsewhere.
            searchLayout.setVisibility(View.GONE);
        }

        progressBar = findViewById(R.id.progressBar1);
        initWebView();
        // The hint appears only when the launcher explicitly passed "x5" as false and the start
        // URL equals the one saved under "movieurl". A missing extra skips it because of the
        // containsKey check.
        if (bundle.containsKey("x5") && bundle.getBoolean("x5", true) == false) {
            if (webUrl != null && ((String) SharedPreferencesUtil.getData(getApplicationContext(), "movieurl", "")).equals(webUrl)) {
                Snackbar snackbar = Snackbar.make(webView, "X5内核没有加载成功，会影响在线视频观看效果，点击确定进行设置！", Snackbar.LENGTH_LONG);
                snackbar.setAction("确定", view -> {
                    FunctionTool.startThreadActivity(getApplicationContext(), myapp.appdomain + "/t/116708");
                    snackbar.dismiss();
                }).show();
            }
        }
    }

    @Override
    protected void onStop() {
        // A plain reload here also means that returning from any launched activity, such as a
        // thread page, refreshes whatever page is currently shown.
        super.onStop();
        // 只要从其他页面跳转过来，就刷新一下; not while a file chooser is open: its pick goes to this page's form
        if (mUploadMessage == null && mUploadMessageForAndroid5 == null)
            webView.reload();
    }

    /**
     * Configures settings and the user agent, installs the client, chrome client, download and
     * long-press handlers, and only then calls loadUrl. If the load happened earlier, the first
     * page would miss the filters and title updates.
     */
    public void initWebView() {

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);//如果访问的页面中有Javascript，则WebView必须设置支持Javascript

        settings.setUseWideViewPort(true);//设置此属性，可任意比例缩放
        settings.setAllowFileAccess(true);// 允许访问文件
        settings.setSupportZoom(true);//设置支持缩放
        settings.setLoadWithOverviewMode(true);//缩放至屏幕大小
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // 开启DOM storage API功能
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(true);
        }
        // 设置为true表示支持使用js打开新的窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置自动加载图片
        settings.setLoadsImagesAutomatically(true);
        // 设置整个页面的布局排版是否随着WebView控件的变化而变化
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setDatabaseEnabled(true);
        // An app-private directory named "database" is created or reused and serves as the
        // geolocation database path set below.
        String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        //启用地理定位
        settings.setGeolocationEnabled(true);
        //设置定位的数据库路径
        settings.setGeolocationDatabasePath(dir);
        settings.setGeolocationEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some HTTP subresources instead of having
            // all of them blocked.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // The saved mode defaults to 0 when none is stored; changeUserAgent may still override the
        // saved value based on the start URL.
        changeUserAgent((int) SharedPreferencesUtil.getData(getApplicationContext(), "UserAgentMode", 0));
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each new navigation collapses the address input back to the title bar and hides
                // the keyboard, so an address typed and submitted from the bar closes its own
                // editor.
                searchRelativeLayout.setVisibility(View.GONE);//关闭地址输入
                showRelativeLayout.setVisibility(View.VISIBLE);//显示标题栏
                FunctionTool.hideSoftInput(webView);
                titleText.setText("正在加载中...");
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The script is run by loading a "javascript:" URL into the same WebView, which
                // executes it in the page that just finished loading; the null checks in the
                // script keep it quiet on pages without those elements.
                if (!TextUtils.isEmpty(url)) {
                    //隐藏豆瓣顶部导航条
                    if (url.contains("m.douban.com")) {
                        String injectJS = "javascript:document.querySelector(\"#TalionNav\").style.setProperty(\"display\",\"none\");var a = document.querySelector(\".page\");if(a!=null)a.style.setProperty(\"padding-top\",\"0px\");";
                        webView.loadUrl(injectJS);
                    }
                    //隐藏下载按钮
                    if (url.contains("m.cbooo.cn")) {
                        String injectJS = "javascript:var a = document.querySelector(\"#download\");if(a!=null)a.style.setProperty(\"display\",\"none\");";
                        webView.loadUrl(injectJS);
                    }
                }

                // This ends any pull-to-refresh animation; it runs for every finished page,
                // including one with an empty URL.
                refreshLayout.finishRefresh();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // startsWith("http") also accepts "https", so only other schemes such as "tel:" or
                // "mailto:" take this branch and are handed to the system as ACTION_VIEW intents.
                if (!url.startsWith("http")) {
                    try {
                        Log.e("web_log", "scheme:" + url);
                        // Uri.parse and startActivity can both throw for a malformed or unhandled
                        // scheme. The outer catch turns that into a toast, and the link is still
                        // reported as handled.
                        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The whitelist is checked against the host of the start URL, not against
                        // the link being clicked. On a whitelisted start site every non-http link
                        // opens at once; elsewhere the user must confirm in a snackbar.
                        if (hostMatches(webUrl, "pan.baidu.com", "ttyunsou.com", "bbs-one.example", "taobao.com", "bbs-two.example", "bbs-three.example", "shop-guide.example", "tb.cn", "tmall.com", "bbs-four.example", "jq.qq.com", "jd.com")) {
                            //白名单内的网页直接打开外部链接
                            startActivity(intent);
                            // When the external app takes over, the WebView is stepped back so
                            // that returning to it does not show the blank page left by the
                            // unhandled scheme.
                            if (url.contains("alipays://")) {
                                if (webView.canGoBack()) webView.goBack();//防止返回白板
                            }
                        } else {
                            // The snackbar only offers the intent; if the user ignores it for the
                            // long duration nothing is opened and the WebView stays on its current
                            // page.
                            Snackbar snackbar = Snackbar.make(webView, "当前网页将要打开外部链接，是否打开", Snackbar.LENGTH_LONG);
                            snackbar.setActionTextColor(getResources().getColor(ThemeUtil.getThemeColor(getApplicationContext(),false)));
                            snackbar.setAction("打开", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    snackbar.dismiss();
                                    try {
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        Toast.makeText(VideoActivity.this, "由于您未安装相应的客户端，我们会在内页中打开链接！", Toast.LENGTH_LONG).show();
                                        e.printStackTrace();
                                    }//如果用户没装那个APP，提示一下
                                }
                            }).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(VideoActivity.this, "由于您未安装相应的客户端，我们会在内页中打开链接！", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                    // Returning true stops the WebView from trying to load the non-http URL
                    // itself, whatever happened above.
                    return true;//没有使用网页来加载，所以返回true
                } else {
                    // Links to this host never load in the page: installOrOpenApp either launches
                    // a fixed installed app or starts downloading it.
                    if (url.contains("apphtml.ffquan.com")) {
                        installOrOpenApp();
                        return true;
                    }
                    // Forum thread links, recognised by the bbs domain followed by "/t/", open in
                    // ThreadActivity with the URL in a "url" extra instead of loading here.
                    if (url.contains(myapp.bbsdomain + "/t/")) {
                        Intent intent = new Intent(VideoActivity.this, ThreadActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", url);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        return true;
                    }

                    // False lets the WebView load every other http or https URL in place.
                    return false;
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // A request URL containing either statistics host is blocked unless it also
                // contains the exempt host. Everything else goes through ADFilterTool.isAd, which
                // decides ad blocking.
                if (!url.contains("jspoo.com") && (url.contains("cnzz.com") || url.contains("51.la"))) {//屏蔽统计脚本
                    // A response with null MIME type, encoding and data stands in for the
                    // resource, so the page gets nothing back and the real request is never made.
                    return new WebResourceResponse(null, null, null);
                } else {
                    //其他脚本抽离出去
                    if (ADFilterTool.isAd(VideoActivity.this, url)) {
                        Log.e("web_log2", "banuu=" + url);
                        return new WebResourceResponse(null, null, null);//返回相应
                    } else {
                        Log.e("web_log", "passuu=" + url);

                        // Returning the default, which is null for the base client, lets the
                        // WebView fetch the resource normally.
                        return super.shouldInterceptRequest(view, url);

                    }
                }
            }
        };
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // The callback is invoked with retain set to false, so every origin is asked again
                // next time; cancelling the dialog counts as a refusal, so the WebView always gets
                // an answer.
                new AlertDialog.Builder(VideoActivity.this)
                        .setMessage(origin + " 请求获取您的位置信息，是否允许？")
                        .setPositiveButton("允许", (d, w) -> callback.invoke(origin, true, false))
                        .setNegativeButton("拒绝", (d, w) -> callback.invoke(origin, false, false))
                        .setOnCancelListener(d -> callback.invoke(origin, false, false))
                        .show();
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Titles containing either of the two keywords are shortened to that keyword. An
                // empty title falls back to showing the current URL instead of a blank bar.
                String titles = "";
                if (title.contains("优品券")) {
                    titles = "优品券";
                } else if (title.contains("精品购")) {
                    titles = "精品购";
                } else {
                    titles = title;
                }
                if (!TextUtils.isEmpty(titles)) {
                    titleText.setText(titles);
                } else {
                    titleText.setText(webView.getUrl());
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar stays visible and tracks the percentage until the page reports 100,
                // which hides it.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }

            @Override
            public View getVideoLoadingProgressView() {
                Log.e("web_log2", "getVideoLoadingProgressView-->>");
                // An empty full-size FrameLayout is returned as the view the WebView shows while a
                // video is buffering, so nothing is drawn there.
                FrameLayout frameLayout = new FrameLayout(VideoActivity.this);
                frameLayout.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.FILL_PARENT));
                return frameLayout;
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // The orientation is forced to landscape before the video view is attached.
                // onHideCustomView forces portrait again, so the activity ends in portrait after
                // any fullscreen video.
                if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//设置为横向显示
                }
                showCustomView(view, callback);
            }

            @Override
            public void onHideCustomView() {
                if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//设置为竖向显示
                }
                hideCustomView();
            }
            // android 5.0以上，选择文件

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true tells the WebView this activity will deliver the result later
                // through the stored callback in onActivityResult.
                onenFileChooseImpleForAndroid(filePathCallback);
                return true;
            }

        });
        webView.setDownloadListener(new MyWebViewDownLoadListener());
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                return false;
            }
        });
        // Only long presses on an image or an image link produce a menu. For every other hit type,
        // or an empty image URL, the method returns false and the WebView keeps its default
        // long-press behaviour.
        webView.setOnLongClickListener(v -> {
            final WebView.HitTestResult htr = webView.getHitTestResult();
            boolean handled = false;
            if (htr == null)
                return false;
            switch (htr.getType()) {
                case WebView.HitTestResult.IMAGE_TYPE:
                case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                    final String url = htr.getExtra();
                    // 设置点击后的图片数据
                    if (!url.isEmpty()) {
                        // Menu positions map to the choose values below: 0 opens the image viewer,
                        // 1 saves the image after asking for storage permission, and 2 opens a
                        // reverse image search with the image URL appended raw to the query.
                        new AlertDialog.Builder(this)
                                .setItems(new String[]{"查看图片", "保存图片", "以图搜图"}, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int choose) {
                                        if (choose == 0) {
                                            startImageActivity(url);
                                        }
                                        // 申请读写文件的运行时权限
                                        else if (choose == 1) {
                                            // The request is asynchronous. keepBitmap runs only
                                            // once the user grants write access, and a refusal
                                            // just shows a toast.
                                            new RxPermissions(VideoActivity.this)
                                                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                    .subscribe(new Consumer<Boolean>() {
                                                        @Override
                                                        public void accept(Boolean granted) throws Exception {
                                                            if (granted) {
                                                                FunctionTool.keepBitmap(VideoActivity.this, url);
                                                            } else {
                                                                Toast.makeText(VideoActivity.this, "读写SD卡的权限被拒绝，无法保存图片", Toast.LENGTH_SHORT).show();
                                                            }
                                                        }
                                                    });
                                        } else if (choose == 2) {
                                            FunctionTool.startWeb(VideoActivity.this, "http://pic.sogou.com/ris?flag=1&drag=0&query=" + url);
                                        }
                                    }
                                }).create().show();
                        // Returning true consumes the long press so the WebView does not also act
                        // on it while the menu is open.
                        handled = true;
                    }
                    break;

                default:
                    break;
            }
            return handled;
        });
        // Loading happens last, after every client and listener is installed, so the first page
        // also goes through the filters, title updates and link handling.
        webView.loadUrl(webUrl);
    }

    /**
     * 更改浏览器标识
     *
     * @param flag 0 为默认（安卓手机），1为去广告，2为苹果手机，3为塞班，4为电脑模式
     */
    private void changeUserAgent(int flag) {
        // The override is a substring test on the start URL. For example, with webUrl containing
        // "qq.com" and a saved mode of 4, the flag becomes 0 and the default agent is used,
        // although the saved mode stays 4.
        if (webUrl.contains("shop-guide.example") || webUrl.contains("bbs-three.example") || webUrl.contains("bbs-one.example") || webUrl.contains("bbs-two.example") || webUrl.contains("bbs-four.example") || webUrl.contains("ttyunsou.com") || webUrl.contains("ttyunsou.cn") || webUrl.contains("baidu.com") || webUrl.contains("qq.com") || webUrl.contains("taobao.com") || webUrl.contains("jd.com") || webUrl.contains("so.com") || webUrl.contains("haoqu.net") || webUrl.contains("sogou.com") || webUrl.contains("google.com") || webUrl.contains("alipay.com")) {
            flag = 0;
        }
        // Both branches append ";leyuapp" plus the app version and a trailing ";", so pages can
        // recognise the app in every mode. Mode 0 starts from the system default agent, and other
        // modes take their base string from FunctionTool.getUserAgentByMode.
        if (flag == 0) {
            String ua = WebSettings.getDefaultUserAgent(this);
            Log.e("web_log", "ua= " + ua);
            webView.getSettings().setUserAgentString(ua + ";leyuapp" + myapp.version + ";");
        } else {
            String userAgent = FunctionTool.getUserAgentByMode(flag);
            webView.getSettings().setUserAgentString(userAgent + ";leyuapp" + myapp.version + ";");
        }
    }

    /**
     * Downloads are not saved by the WebView; the URL is passed to whatever app handles
     * ACTION_VIEW for it, and a toast is shown when no app can.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(VideoActivity.this, "没有可以打开该下载链接的应用", Toast.LENGTH_SHORT).show();
            }
        }
    }

    WebView webView;
    String webUrl;
    String mColor;

    private static boolean hostMatches(String url, String... domains) {
        if (url == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        // The domains in the list are all written in lower case, so lowering the host with a fixed
        // locale is enough for a case-insensitive comparison.
        host = host.toLowerCase(Locale.ROOT);
        for (String domain : domains) {
            // The leading dot in the suffix test keeps a host that merely ends with the same
            // letters from counting as a subdomain.
            if (host.equals(domain) || host.endsWith("." + domain)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens BigImageActivity with the image URL in a "url" extra, the same extra key this activity
     * and ThreadActivity read.
     */
    final void startImageActivity(String imgUrl) {
        Intent intent = new Intent(this, BigImageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", imgUrl);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Finds the first launcher activity of an installed package and starts it by explicit
     * component. If the package is unknown or has no launcher activity, it returns without any
     * feedback.
     */
    private void doStartApplicationWithPackageName(String packagename) {

        // 通过包名获取此APP详细信息，包括Activities、services、versioncode、name等等
        PackageInfo packageinfo = null;
        try {
            packageinfo = getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageinfo == null) {
            return;
        }

        // 创建一个类别为CATEGORY_LAUNCHER的该包名的Intent
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(packageinfo.packageName);

        // 通过getPackageManager()的queryIntentActivities方法遍历
        List<ResolveInfo> resolveinfoList = getPackageManager().queryIntentActivities(resolveIntent, 0);

        // The query is restricted to the package by setPackage, so the first match is that app's
        // own launcher entry; an empty list leaves resolveinfo null and nothing starts.
        ResolveInfo resolveinfo = resolveinfoList.isEmpty() ? null : resolveinfoList.get(0);
        if (resolveinfo != null) {
            // packagename = 参数packname
            String packageName = resolveinfo.activityInfo.packageName;
            // 这个就是我们要找的该APP的LAUNCHER的Activity[组织形式：packagename.mainActivityname]
            String className = resolveinfo.activityInfo.name;
            // LAUNCHER Intent
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);


            // 设置ComponentName参数1:packagename参数2:MainActivity路径
            ComponentName cn = new ComponentName(packageName, className);

            intent.setComponent(cn);
            startActivity(intent);
        }
    }

    /**
     * Launches the fixed package if it is installed. Otherwise it asks for write-storage
     * permission and hands a fixed download URL to DownLoadService.
     */
    private void installOrOpenApp() {
        if (FunctionTool.isAppInstalled(VideoActivity.this, "com.dataoke.shoppingguide.app458474")) {
            doStartApplicationWithPackageName("com.dataoke.shoppingguide.app458474");
        } else {
            new RxPermissions(this)
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) throws Exception {
                            if (granted) {
                                Toast.makeText(VideoActivity.this, "正在下载中，请稍后...", Toast.LENGTH_SHORT).show();
                                String downloadUrl = "https://ffquan.com/app/1375422E";
                                // The service receives the address in the "downloadurl" extra; the
                                // download itself is carried out inside DownLoadService.
                                Intent intent = new Intent(VideoActivity.this, DownLoadService.class);
                                intent.putExtra("downloadurl", downloadUrl);
                                startService(intent);
                            } else {
                                Toast.makeText(VideoActivity.this, "SD卡下载权限被拒绝，无法下载该APP", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }

    /**
     * Wires the two-state bar. showRelativeLayout shows the title, and searchRelativeLayout holds
     * the address field; exactly one of them is visible at a time, and it starts in the title
     * state.
     */
    private void initBar() {
        searchRelativeLayout = (RelativeLayout) findViewById(R.id.searchRelativeLayout);
        showRelativeLayout = (RelativeLayout) findViewById(R.id.showRelativeLayout);
        LinearLayout addUrll = (LinearLayout) findViewById(R.id.search_layout);
        EditText urlEditText = (EditText) findViewById(R.id.search);
        ImageView refreshBtn = (ImageView) findViewById(R.id.refresh);
        LinearLayout showBar = (LinearLayout) findViewById(R.id.showBar);
        searchRelativeLayout.setVisibility(View.GONE);
        showRelativeLayout.setVisibility(View.VISIBLE);
        // Tapping the address area swaps to the input state, pre-fills the current URL and selects
        // it all, so typing replaces the old address.
        addUrll.setOnClickListener(v -> {
            searchRelativeLayout.setVisibility(View.VISIBLE);
            showRelativeLayout.setVisibility(View.GONE);
            urlEditText.setText(webView.getUrl());
            urlEditText.selectAll();
            urlEditText.requestFocus();
            FunctionTool.showSoftInput(urlEditText);
        });
        urlEditText.setOnEditorActionListener((v, actionId, event) -> {
            // 判断actionId是否为回车键
            if (actionId == EditorInfo.IME_ACTION_SEND ||
                    actionId == EditorInfo.IME_ACTION_DONE ||
                    (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN == event.getAction())) {
                String url = urlEditText.getText().toString().trim();
                if (!url.isEmpty()) {
                    String patternUrl = "(http|ftp|https)://([\\w_-]+(?:(?:\\.[\\w_-]+)+))([\\w.,@?^=%&:/~+#-]*[\\w@?^=%&/~+#-])?";
                    Pattern r = Pattern.compile(patternUrl);
                    Matcher m = r.matcher(url);
                    if (m.matches()) {
                        webView.loadUrl(url);
                    } else {
                        String httpUrl = ("http://" + url).replace("。", ".");
                        Matcher httpMatcher = r.matcher(httpUrl);
                        if (httpMatcher.matches()) {
                            webView.loadUrl(httpUrl);
                        } else {
                            webView.loadUrl("https://www.baidu.com/s?word=" + url);
                        }
                    }
                }
            }
            // Returning false leaves the key event to the default handling as well, even after a
            // page was loaded.
            return false;
        });
        // 这个是设置更多功能的dialog
        AlertDialog setMoreDialog = new AlertDialog.Builder(this)
                .setItems(new String[]{"复制该链接", "在浏览器中打开", "添加到小众导航", "设置UA", "垃圾广告屏蔽"}, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int choose) {
                        switch (choose) {
                            case 0:
                                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                // Both copying and opening externally replace the app domain with
                                // the forum domain in the current URL, so the shared address
                                // points to the public forum site.
                                cmb.setPrimaryClip(ClipData.newPlainText("Label", webView.getUrl().replace(myapp.appdomain, myapp.bbsdomain)));
                                Toast.makeText(VideoActivity.this, "地址已成功复制到剪切板！", Toast.LENGTH_SHORT).show();
                                break;
                            case 1:
                                final Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(webView.getUrl().replace(myapp.appdomain, myapp.bbsdomain)));
                                startActivity(intent);
                                break;
                            case 2:
                                // An id of 0 makes showDialog create a new shortcut rather than
                                // edit one, and the category is preset to "全部".
                                showDialog(titleText.getText().toString(), webView.getUrl(), 0L, "全部");
                                break;
                            case 3:
                                // The saved mode preselects its radio button. Picking one applies
                                // it, stores it and reloads the page so the new agent takes
                                // effect, though changeUserAgent may still force the default for
                                // listed start sites.
                                int mode = (int) SharedPreferencesUtil.getData(getApplicationContext(), "UserAgentMode", 0);
                                AlertDialog.Builder builder = new AlertDialog.Builder(VideoActivity.this);
                                builder.setTitle("设置UA")
                                        .setSingleChoiceItems(new String[]{"安卓手机", "去广告", "苹果手机", "塞班", "电脑模式"}, mode, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog1, int choose1) {
                                                changeUserAgent(choose1);
                                                SharedPreferencesUtil.saveData(getApplicationContext(), "UserAgentMode", choose1);
                                                webView.reload();
                                                dialog1.dismiss();
                                            }
                                        });
                                builder.show();
                                break;
                            case 4:
                                FunctionTool.startThreadActivity(VideoActivity.this, myapp.appdomain + "/t/120333");
                                break;
                        }
                        dialog.dismiss();
                    }
                }).create();

        // The menu dialog is created once in initBar and shown again on each tap, so its items
        // always act on whatever page is current at tap time.
        showBar.setOnClickListener(view -> {
            setMoreDialog.show();
        });
        // The search icon resolves the typed text with the same three steps as the keyboard action
        // above.
        findViewById(R.id.searchIcon).setOnClickListener(view -> {
            String url = urlEditText.getText().toString().trim();
            if (!url.isEmpty()) {
                String patternUrl = "(http|ftp|https)://([\\w_-]+(?:(?:\\.[\\w_-]+)+))([\\w.,@?^=%&:/~+#-]*[\\w@?^=%&/~+#-])?";
                Pattern r = Pattern.compile(patternUrl);
                Matcher m = r.matcher(url);
                if (m.matches()) {
                    webView.loadUrl(url);
                } else {
                    String httpUrl = ("http://" + url).replace("。", ".");
                    Matcher httpMatcher = r.matcher(httpUrl);
                    if (httpMatcher.matches()) {
                        webView.loadUrl(httpUrl);
                    } else {
                        webView.loadUrl("https://www.baidu.com/s?word=" + url);
                    }
                }
            }
        });
        refreshBtn.setOnClickListener(view -> {
            webView.reload();
        });
        // The back arrow in the bar closes the activity directly, unlike the hardware back key,
        // which first walks back through page history.
        findViewById(R.id.goBack).setOnClickListener(view -> {
            finish();
        });
    }

    /**
     * 视频播放全屏
     **/
    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // if a view already exists then immediately terminate the new one
        if (customView != null) {
            // A second fullscreen request while one is active is refused at once by reporting it
            // hidden, so at most one custom view is attached.
            callback.onCustomViewHidden();
            return;
        }
        Window window = getWindow(); // 得到全屏窗口
        View decorView = window.getDecorView();
        // The holder is added to the window's decor view on top of the whole layout, so the video
        // covers the bar and the WebView without rearranging them.
        fullscreenContainer = new VideoActivity.FullscreenHolder(this);
        fullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
        FrameLayout decor = (FrameLayout) decorView;
        decor.addView(fullscreenContainer, COVER_SCREEN_PARAMS);
        customView = view;
        setStatusBarVisibility(false);
        customViewCallback = callback;
    }

    /**
     * 视频界面恢复
     **/
    private void hideCustomView() {
        // The null check makes this safe to reach twice, once from the back key and once from
        // onHideCustomView, without removing views or notifying the callback a second time.
        if (customView == null) {
            return;
        }
        setStatusBarVisibility(true);
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        decor.removeView(fullscreenContainer);
        fullscreenContainer = null;
        customView = null;
        // The fields are cleared before the WebView is told the view is gone, so a new fullscreen
        // request raised from that call is not refused as a duplicate.
        customViewCallback.onCustomViewHidden();
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * 显示或隐藏状态栏
     *
     * @param b true 显示，false 隐藏
     */
    private void setStatusBarVisibility(boolean b) {
        // FLAG_FULLSCREEN is always the mask, so passing true clears the flag and passing false
        // sets it, leaving all other window flags untouched.
        int flag = b ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    // 按返回键依次关闭地址输入、退出全屏、网页后退或关闭页面
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Each press undoes only one level: it closes the address input first, then fullscreen
        // video, then steps back in page history, and only then finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (searchRelativeLayout.isShown()) {
                searchRelativeLayout.setVisibility(View.GONE);
                showRelativeLayout.setVisibility(View.VISIBLE);
            } else if (customView != null) {
                hideCustomView();
            } else if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            // Consuming the back key here stops super.onKeyUp from also finishing the activity
            // after one of the earlier steps.
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * A black backdrop for fullscreen video. onTouchEvent returns true, so touches the video view
     * does not use stop here instead of reaching the page underneath.
     */
    static class FullscreenHolder extends FrameLayout {

        public FullscreenHolder(VideoActivity ctx) {
            super(ctx);
            setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }

    }

    //android 5.0 以下的选择文件处理
    private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {

        // Handles the older single-Uri callback. It keeps the callback for onActivityResult and
        // opens a system chooser limited to openable images.
        mUploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(
                Intent.createChooser(i, "File Chooser"),
                FILE_CHOOSER_RESULT_CODE);
    }

    //android 5.0 的选择文件处理
    private void onenFileChooseImpleForAndroid(ValueCallback<Uri[]> uploadMsg) {
        // Handles the Uri-array callback from onShowFileChooser. The callback is stored before the
        // chooser starts so that onActivityResult can answer it; the WebView's own chooser
        // parameters are not used, and images are always requested.
        mUploadMessageForAndroid5 = uploadMsg;
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");

        startActivityForResult(chooserIntent, FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5);
    }

    /**
     * Routes a chooser result to whichever callback is pending, then clears that field so onStop
     * may reload again and the next chooser starts fresh.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled chooser or a missing intent is treated the same way: result becomes null.
        if (null == intent || resultCode != RESULT_OK) {
            intent = null;
        }
        Uri result = intent == null ? null : intent.getData();

        switch (requestCode) {
            case FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5:

                if (null == mUploadMessageForAndroid5) {
                    return;
                }
                if (result != null) {
                    mUploadMessageForAndroid5.onReceiveValue(new Uri[]{result});
                } else {
                    // Even a cancelled pick answers the WebView with an empty array, so the page's
                    // file request is completed rather than left waiting.
                    mUploadMessageForAndroid5.onReceiveValue(new Uri[]{});

                }
                mUploadMessageForAndroid5 = null;
                break;
            case FILE_CHOOSER_RESULT_CODE:
                if (null == this.mUploadMessage) {
                    return;
                }
                // The older callback receives null when nothing was picked.
                this.mUploadMessage.onReceiveValue(result);
                this.mUploadMessage = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // pauseTimers and resumeTimers act on JavaScript timers for every WebView in the process,
        // so they are paired one-to-one with this activity's pause and resume.
        webView.onResume();
        webView.resumeTimers();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
        webView.pauseTimers();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed after super.onDestroy, and onDestroy is the last place this
        // activity touches it.
        super.onDestroy();
        webView.destroy();
    }

    /**
     * Builds the add or edit shortcut dialog. An id greater than 0 edits that record; 0 adds a new
     * one. An empty category falls back to the last selected category stored in preferences, and
     * if none is stored, "全部".
     */
    private void showDialog(String title, String url, Long id, String category) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.website_add_dialog, null);
        EditText nameEditText = view.findViewById(R.id.name);
        EditText urlEditText = view.findViewById(R.id.url);
        TextView cancelTextView = view.findViewById(R.id.cancel);
        EditText categoryEditText = view.findViewById(R.id.category);
        TextView confirmTextView = view.findViewById(R.id.confirm);
        TextView titleTextView = view.findViewById(R.id.title);
        builder.setView(view);
        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        if (!TextUtils.isEmpty(title)) {
            nameEditText.setText(title);
            nameEditText.setSelection(title.length());
        }
        if (!TextUtils.isEmpty(url)) {
            urlEditText.setText(url);
        }
        if (!TextUtils.isEmpty(category)) {
            categoryEditText.setText(category);
        } else {
            categoryEditText.setText(SharedPreferencesUtil.getData(getApplicationContext(), "selectedCategory", "全部").toString());
        }
        // mColor is shared by the colour swatches and the confirm handler. It is reset for every
        // dialog, holds a six-digit hex string without "#" or is empty for the default colour, and
        // is saved exactly as stored.
        mColor = "";
        view.findViewById(R.id.redColor).setOnClickListener(v -> {
            mColor = "FA5151";
            nameEditText.setTextColor(Color.parseColor("#" + mColor));
        });
        view.findViewById(R.id.greenColor).setOnClickListener(v -> {
            mColor = "07C160";
            nameEditText.setTextColor(Color.parseColor("#" + mColor));
        });
        view.findViewById(R.id.blueColor).setOnClickListener(v -> {
            mColor = "10AEFF";
            nameEditText.setTextColor(Color.parseColor("#" + mColor));
        });
        view.findViewById(R.id.purpleColor).setOnClickListener(v -> {
            mColor = "FF33CC";
            nameEditText.setTextColor(Color.parseColor("#" + mColor));
        });
        view.findViewById(R.id.orangeColor).setOnClickListener(v -> {
            mColor = "FF6600";
            nameEditText.setTextColor(Color.parseColor("#" + mColor));
        });
        view.findViewById(R.id.blackColor).setOnClickListener(v -> {
            mColor = "333333";
            nameEditText.setTextColor(Color.parseColor("#" + mColor));
        });
        view.findViewById(R.id.emptyColor).setOnClickListener(v -> {
            mColor = "";
            nameEditText.setTextColor(getResources().getColor(R.color.black_white));
        });
        nameEditText.requestFocus();
        // The keyboard is requested 150 ms later from a timer, so that it comes up after the
        // dialog has been shown and the name field has focus.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                FunctionTool.showSoftInput(nameEditText);
            }

        }, 150);
        // The id is unboxed here, so a null id would throw; this file only calls the dialog with
        // 0L.
        if (id > 0) {
            titleTextView.setText("修改网站导航");
        } else {
            titleTextView.setText("新增网站导航");
        }
        cancelTextView.setOnClickListener(v -> dialog.dismiss());
        confirmTextView.setOnClickListener(v -> {
            String webName = nameEditText.getText().toString();
            String siteUrl = urlEditText.getText().toString();
            String siteCategory = categoryEditText.getText().toString();
            // Saving needs a non-empty name and an address starting with "http", which also covers
            // "https"; either failure shows a message and leaves the dialog open.
            if (!TextUtils.isEmpty(webName) && !TextUtils.isEmpty(siteUrl)) {
                if (!siteUrl.startsWith("http")) {
                    new MaterialDialog.Builder(VideoActivity.this).content("网站地址必须以http或者https开头！").positiveText("确定").show();
                    return;
                }
                try {
                    WebsiteBean webInfo = new WebsiteBean();
                    webInfo.setId(id);
                    webInfo.setUrl(siteUrl);
                    webInfo.setWebName(webName);
                    webInfo.setColor(mColor);
                    webInfo.setCategory(siteCategory);
                    // The server base URL comes from preferences under "dhurl", with a built-in
                    // default used when it is unset.
                    String dhurl = SharedPreferencesUtil.getData(getApplicationContext(), "dhurl", "http://hao.shop-guide.example").toString();
                    // Edits update the local record first and, when a user is logged in, send the
                    // same fields to the server's update endpoint. The server response is ignored,
                    // so the local change stands whether or not the sync succeeds.
                    if (id > 0) {
                        WebsiteDao.updateWebsite(webInfo);
                        if (myapp.userid > 0) {
                            OkGo.<String>get(dhurl + "/index/app/updateWebsite")
                                    .params("uid", myapp.userid)
                                    .params("wid", id.longValue())
                                    .params("webName", webName)
                                    .params("url", siteUrl)
                                    .params("color", mColor)
                                    .params("category", siteCategory)
                                    .execute(new StringCallback() {
                                        @Override
                                        public void onSuccess(Response<String> response) {
                                        }
                                    });
                        }
                        Toast.makeText(VideoActivity.this, "导航编辑成功", Toast.LENGTH_SHORT).show();
                    } else {
                        // The id is nulled so the database assigns one. queryLastWeb then reads
                        // back the newest row to learn that id, which the add request sends to the
                        // server as "wid".
                        webInfo.setId(null);
                        WebsiteDao.insertWebsite(webInfo);
                        WebsiteBean webBean = WebsiteDao.queryLastWeb();
                        if (webBean != null && myapp.userid > 0) {
                            OkGo.<String>get(dhurl + "/index/app/addWebsite")
                                    .params("uid", myapp.userid)
                                    .params("wid", webBean.getId().longValue())
                                    .params("webName", webName)
                                    .params("url", siteUrl)
                                    .params("color", mColor)
                                    .params("category", siteCategory)
                                    .execute(new StringCallback() {
                                        @Override
                                        public void onSuccess(Response<String> response) {
                                        }
                                    });
                        }
                        Toast.makeText(VideoActivity.this, "导航添加成功", Toast.LENGTH_SHORT).show();
                    }
                    // The keyboard is hidden and the dialog closed only after a successful save;
                    // any exception keeps the dialog open and shows a failure toast.
                    FunctionTool.hideSoftInput(view);
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "数据保存失败！", Toast.LENGTH_SHORT).show();
                }
            } else {
                new MaterialDialog.Builder(VideoActivity.this).content("网站名称和网址不能为空！").positiveText("确定").show();
            }
        });
        dialog.show();

    }
}
