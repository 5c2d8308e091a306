/*
 * Runs an in-app browser screen on an X5 WebView, which either forwards a URL to a native screen
 * or loads it in the view. onCreate reads the "url" extra and sends forum thread links to the
 * thread screen. It resolves forum links through a server lookup, and falls back to VideoActivity
 * when the X5 core is switched off or not running. Otherwise it builds the bars (initBar),
 * configures the view (initWebView) and loads the page. The WebViewClient routes later navigations
 * the same way, hands non-http schemes and downloads to other apps, and blocks requests judged to
 * be ads. A menu for copying, opening, bookmarking and user-agent choice, the file chooser results
 * and lifecycle hooks share the view fields set during onCreate.
 */
package com.lanlemex.bbs.leyuapp;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.StringUtils;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.lanlemex.bbs.leyuapp.database.WebsiteBean;
import com.lanlemex.bbs.leyuapp.database.WebsiteDao;
import com.lanlemex.bbs.leyuapp.myclass.ForumListMsg;
import com.lanlemex.bbs.leyuapp.utils.ADFilterTool;
import com.lanlemex.bbs.leyuapp.utils.FunctionTool;
import com.lanlemex.bbs.leyuapp.utils.SharedPreferencesUtil;
import com.lanlemex.bbs.leyuapp.utils.ThemeUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.functions.Consumer;

/**
 * The fields are filled in onCreate and initBar, then read by the web clients, menus and key
 * handler. The bar layouts and progress bar must exist before the first page starts loading,
 * because onPageStarted and onProgressChanged write to them.
 */
public class X5WebActivity extends AppCompatActivity {
    WebView thread_webview;//webview
    ProgressBar progressBar;  //进度条
    /**
     * These are swapped views: every toggle in this class shows one and hides the other.
     * searchRelativeLayout holds the editable address field and showRelativeLayout the title bar.
     * Both are assigned in initBar.
     */
    RelativeLayout searchRelativeLayout, showRelativeLayout;
    SmartRefreshLayout refreshLayout;
    LinearLayout searchLayout;
    TextView titleText;
    /**
     * Holds the hex colour without the leading '#' chosen in the bookmark dialog. An empty string
     * means the default text colour. It is reset each time showDialog opens.
     */
    String mColor;
    LeyuApp myapp;
    /**
     * The URL the activity was started with, never updated while the user navigates.
     * changeUserAgent and the non-http scheme handling therefore judge by the starting page, not
     * the page currently shown.
     */
    String weburl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the layout inflates with it.
        setTheme(ThemeUtil.getMyTheme(getApplicationContext()));
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_x5);
        PushAgent.getInstance(getApplicationContext()).onAppStart();
        //得到url
        Bundle bundle = getIntent().getExtras();
        // The caller must pass a non-null "url" extra, since every branch below reads it.
        String url = bundle.getString("url");
        refreshLayout = findViewById(R.id.refreshLayout);
        searchLayout = findViewById(R.id.searchLayout);
        searchLayout.setBackgroundColor(getResources().getColor(ThemeUtil.getThemeColor(getApplicationContext(), true)));

        titleText = findViewById(R.id.title);
        refreshLayout.setEnableLoadMore(false);
        // Pull-to-refresh reloads the page, and onPageFinished ends the refresh animation. Refresh
        // is switched off further down in onCreate.
        refreshLayout.setOnRefreshListener(layout -> thread_webview.reload());
        myapp = (LeyuApp) getApplication();
        // weburl must be set before initWebView, because changeUserAgent reads it.
        weburl = url;
        thread_webview = findViewById(R.id.webView);
        // Forum thread links go to the native thread screen, and this activity ends before any web
        // setup happens.
        if (url.contains(myapp.bbsdomain + "/t/")){
            FunctionTool.startThreadActivity(getApplicationContext(),url);
            finish();
            return;
        }
        if (url.contains(myapp.bbsdomain + "/f/")){
            // The forum key is whatever remains after stripping the domain and "/f/". If bbsdomain
            // is D, the URL D/f/abc yields the key abc.
            String key = url.replace(myapp.bbsdomain + "/f/","");

            // The lookup is asynchronous, so the setup below carries on and the page may start
            // loading before the reply arrives. Replies without an "errno" field are ignored.
            OkGo.<String>get(myapp.appdomain + "/index/app/forum/name/" + key).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    String body = response.body();
                    if ( body!=null && !body.isEmpty() && body.contains("errno")){
                        ForumListMsg msg = new Gson().fromJson(response.body(), ForumListMsg.class);

                        // errno 0 opens ForumActivity with the board id and nickname. Any other
                        // value toasts the server's message. Both paths end this activity.
                        if (msg.errno == 0) {
                            Intent intent = new Intent(getApplicationContext(), ForumActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("bid", Integer.toString(msg.bid));
                            bundle.putString("nickname", msg.nickname);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), msg.msg, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                }
            });
        }

        // The "x5core" preference defaults to true. When it is off, every URL except the excluded
        // debug host goes to VideoActivity instead.
        boolean useX5 = (boolean) SharedPreferencesUtil.getData(getApplicationContext(), "x5core", true);
        if (!useX5 && !url.contains("debugtbs.qq.com")) {
            startVideoActivity(X5WebActivity.this, url);
            finish();
            return;
        }
        // A null X5 extension means the view is running without the X5 core. Such http URLs are
        // handed off as well, unless they contain one of the excluded substrings.
        if (thread_webview.getX5WebViewExtension() == null && !StringUtils.isEmpty(url) &&
                url.startsWith("http") && !url.contains("debugtbs.qq.com")
                && !url.contains("quan.myforum-") && !url.contains("quan.myshop.") ){
            startVideoActivity(X5WebActivity.this, url);
            finish();
            return;
        }
        // initBar must run before loadUrl, because onPageStarted hides and shows the layouts it
        // assigns.
        initBar();
        refreshLayout.setEnableRefresh(false);
        // The address bar is hidden for the listed pages, and the page takes the full height.
        if (weburl.contains("cpu.baidu.com/1033/") || weburl.contains("jd.myshop.example") ||
                weburl.contains("vip.myshop.example") || weburl.contains("yangkeduo.com/duo_cms_mall") || weburl.contains("vip.myforum-cn.example")){
            searchLayout.setVisibility(View.GONE);
        }
        // For this page the address bar is hidden. If the app with the hard-coded package name is
        // installed, a snackbar offers to launch it through doStartApplicationWithPackageName.
        if (weburl.contains("quan.myshop.example") ){


            searchLayout.setVisibility(View.GONE);
            refreshLayout.setEnableRefresh(false);
            String dtkPackageName = "com.dataoke.shoppingguide.app458474";
            if (FunctionTool.isAppInstalled(X5WebActivity.this,dtkPackageName)){
                Snackbar snackbar = Snackbar.make(thread_webview,"您已安装相关APP，是否直接打开？",Snackbar.LENGTH_LONG);
                snackbar.setActionTextColor(getResources().getColor(ThemeUtil.getThemeColor(getApplicationContext(), false)));
                snackbar.setAction("打开", view -> {
                    snackbar.dismiss();

                    doStartApplicationWithPackageName(dtkPackageName);
                }).show();
            }

        }
        // progressBar must be assigned before initWebView, since the chrome client's
        // onProgressChanged writes to it.
        progressBar = findViewById(R.id.progressBar1);
        initWebView();
        // 执行下载功能
        thread_webview.setDownloadListener(new MyWebViewDownLoadListener());

        // The page loads only after the clients, the download listener and the user agent are in
        // place.
        thread_webview.loadUrl(url);
    }

    /**
     * Configures the view in one pass. It sets the user agent from the saved mode, then the
     * settings, a chrome client for prompts, title, progress and file choosing, a web client for
     * routing and filtering, and an image long-press menu. It depends on weburl, progressBar and
     * the bar layouts being set already.
     */
    public void initWebView() {

        APIWebviewTBS.getAPIWebview().initTBSActivity(X5WebActivity.this);

        // Runs after every layout change of the window, not just once. Each time, it hides the
        // first view whose text contains the given label.
        getWindow().getDecorView().addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            ArrayList<View> outViews = new ArrayList<>();
            getWindow().getDecorView().findViewsWithText(outViews, "QQ浏览器", View.FIND_VIEWS_WITH_TEXT);
            if (outViews.size() > 0) {
                outViews.get(0).setVisibility(View.GONE);
            }
        });

        // "UserAgentMode" defaults to 0, and the cast expects an Integer to be stored under that
        // key.
        changeUserAgent((Integer) SharedPreferencesUtil.getData(getApplicationContext(), "UserAgentMode", 0));

        WebSettings webSettings = thread_webview.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setMediaPlaybackRequiresUserGesture(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // The geolocation database lives in the app-private "database" directory.
        String dir = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setGeolocationEnabled(true);
        webSettings.setGeolocationDatabasePath(dir);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 混合内容只允许图片、音视频这类被动内容，不允许脚本
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        thread_webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
                // Every way out of the dialog answers the callback: allow, deny, or a cancel by
                // back or outside tap, which counts as deny. The last argument false asks the
                // engine not to remember the choice.
                new AlertDialog.Builder(X5WebActivity.this)
                        .setMessage(origin + " 请求获取您的位置信息，是否允许？")
                        .setPositiveButton("允许", (d, w) -> callback.invoke(origin, true, false))
                        .setNegativeButton("拒绝", (d, w) -> callback.invoke(origin, false, false))
                        .setOnCancelListener(d -> callback.invoke(origin, false, false))
                        .show();
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                // Titles containing either keyword collapse to just that keyword. For example,
                // "优品券 - 首页" is shown as "优品券".
                if (title.contains("优品券")) {
                    title = "优品券";
                } else if (title.contains("精品购")) {
                    title = "精品购";
                }
                if (!TextUtils.isEmpty(title)) {
                    titleText.setText(title);
                } else  {
                    // An empty title falls back to the current URL, so the bar is never blank
                    // after a load.
                    titleText.setText(thread_webview.getUrl());
                }

            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden. Any lower value shows it with that progress.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    progressBar.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                    progressBar.setProgress(newProgress);//设置进度值
                }
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                // Older engines ask for a single Uri. The callback is stored and answered in
                // onActivityResult.
                openFileChooserImpl(uploadMsg);
            }

            // For Android > 5.0
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsg, FileChooserParams fileChooserParams) {
                // Returning true tells the engine the app will answer the callback, which happens
                // later in onActivityResult.
                onenFileChooseImpleForAndroid(uploadMsg);
                return true;
            }
        });

        // JavaScript must be on for the style-hiding scripts that onPageFinished injects.
        webSettings.setJavaScriptEnabled(true);
        thread_webview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The cache mode is reset to default on every navigation.
                view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

                String lowerUrl = url.toLowerCase();
                Log.e("X5WebActivity","pp = "+url);
                // Matching on the lowercased URL means ".APK" is caught too. Package files leave
                // the view through a VIEW intent.
                if (lowerUrl.endsWith(".apk")) {
                    //跳转系统下载
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    startActivity(intent);
                    return true;
                }
                // Links to this host are never loaded. They open or download the app instead.
                if (lowerUrl.contains("apphtml.ffquan.com")) {
                    installOrOpenApp();
                    return true;
                }
                // Both http and https start with "http". The routing below is tried in order:
                // thread links first, then forum links, and the view loads anything left.
                if (url.startsWith("http")) {
                    if (url.contains(myapp.bbsdomain + "/t/")){
                        Intent intent = new Intent(X5WebActivity.this, ThreadActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", url);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        return true;
                    }

                    // indexOf > 0 matches "com/f/" anywhere after the first character. The key is
                    // built as in onCreate, so a URL on another domain keeps its full text as the
                    // key.
                    if (url.indexOf("com/f/") > 0){
                        String key = url.replace(myapp.bbsdomain + "/f/","");

                        OkGo.<String>get(myapp.appdomain + "/index/app/forum/name/" + key).execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                String body = response.body();
                                if ( body!=null && !body.isEmpty() && body.contains("errno")){
                                    ForumListMsg msg = new Gson().fromJson(response.body(), ForumListMsg.class);

                                    if (msg.errno == 0) {
                                        Intent intent = new Intent(X5WebActivity.this, ForumActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("bid", Integer.toString(msg.bid));
                                        bundle.putString("nickname", msg.nickname);
                                        intent.putExtras(bundle);
                                        startActivity(intent);

                                    } else {
                                        Toast.makeText(X5WebActivity.this, msg.msg, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });
                        // Returning true keeps the view on the current page. The forum screen
                        // opens only when the lookup succeeds, and this activity stays open.
                        return true;
                    }
                    // false lets the engine load every other web URL itself.
                    return false;
                } else {
                    try {
                        // When the activity was started on this page, tbopen links are swallowed
                        // silently.
                        if (X5WebActivity.this.weburl.contains("quan.myshop.example") && url.startsWith("tbopen://")) {
                            return true;
                        }
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        // NEW_TASK with SINGLE_TOP launches the handler app in its own task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        // hostMatches checks the starting page, not the target. If the activity
                        // began on one of these domains, any external scheme is launched without
                        // asking.
                        if (hostMatches(X5WebActivity.this.weburl, "pan.baidu.com", "ttyunsou.com",
                                "myforum-com.example", "taobao.com",
                                "myforum-top.example", "myforum-cn.example",
                                "myshop.example", "tb.cn",
                                "tmall.com", "myforum-net.example",
                                "jq.qq.com", "jd.com")) {
                            startActivity(intent);
                            // After an alipays launch, the view steps back one history entry when
                            // it can.
                            if (url.contains("alipays://") && thread_webview.canGoBack()) {
                                thread_webview.goBack();
                            }

                        } else {
                            // For all other starting pages the user must confirm in a snackbar. A
                            // failed launch there only toasts.
                            Snackbar snackbar = Snackbar.make(thread_webview,"当前网页将要打开外部链接，是否打开",Snackbar.LENGTH_LONG);
                            snackbar.setActionTextColor(getResources().getColor(ThemeUtil.getThemeColor(getApplicationContext(), false)));
                            snackbar.setAction("打开", v -> {
                                snackbar.dismiss();
                                try {
                                    startActivity(intent);
                                } catch (Exception e) {
                                    Toast.makeText(X5WebActivity.this, "由于您未安装相应的客户端，我们会在内页中打开链接！", Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                }
                            }).show();
                        }
                    } catch (Exception e) {
                        // Reached when startActivity finds no app for the scheme, or when any
                        // other step above throws.
                        Toast.makeText(X5WebActivity.this, "由于您未安装相应的客户端，我们会在内页中打开链接！", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                    // Every non-http URL returns true, so the engine never tries to load the
                    // scheme itself.
                    return true;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each page start closes the address field, hides the keyboard and shows a
                // placeholder title until onReceivedTitle replaces it.
                searchRelativeLayout.setVisibility(View.GONE);
                showRelativeLayout.setVisibility(View.VISIBLE);
                FunctionTool.hideSoftInput(view);
                titleText.setText("正在加载中...");
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!TextUtils.isEmpty(url)) {
                    // After these pages load, injected scripts hide named elements. The null
                    // checks in the script let it do nothing when the element is absent.
                    if (url.contains("m.douban.com")) {
                        thread_webview.loadUrl("javascript:document.querySelector(\"#TalionNav\").style.setProperty(\"display\",\"none\");" +
                                "var a = document.querySelector(\".page\");if(a!=null)a.style.setProperty(\"padding-top\",\"0px\");");
                    }
                    if (url.contains("m.cbooo.cn")){
                        thread_webview.loadUrl("javascript:var a = document.querySelector(\"#download\");if(a!=null)a.style.setProperty(\"display\",\"none\");");

                    }
                }

                // Called on every finish, so a pull-to-refresh animation always ends.
                refreshLayout.finishRefresh();
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // An empty response blocks the request. Requests to the two statistics hosts are
                // blocked unless the URL contains the exempt substring, and this check runs before
                // the ad filter.
                if (!url.contains("jspoo.com") && (url.contains("cnzz.com") || url.contains("51.la"))){
                    return new WebResourceResponse(null,null,null);
                }

                // Whatever ADFilterTool classes as an ad is blocked the same way.
                if (ADFilterTool.isAd(X5WebActivity.this,url)){
                    Log.e("X5WebAdFilter","banuu=" + url);
                    return new WebResourceResponse(null,null,null);
                }
                Log.e("X5WebActivity","passuu=" + url);
                // Everything else goes through the default handling.
                return super.shouldInterceptRequest(view, url);
            }
        });
        thread_webview.setOnLongClickListener(v -> {
            WebView.HitTestResult result = thread_webview.getHitTestResult();
            // With no hit result, or an unknown one, the long press is not consumed and default
            // handling continues.
            if (null == result)
                return false;
            int type = result.getType();
            if (type == WebView.HitTestResult.UNKNOWN_TYPE) {
                return false;
            }
            switch (type) {
                case WebView.HitTestResult.IMAGE_TYPE: // 点击图片连接
                case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE: // 处理长按事件中有链接的图片
                    // For both image types the extra holds the image URL.
                    final String url = result.getExtra();
                    if (!url.isEmpty()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(X5WebActivity.this);
                        builder.setItems(new String[]{"查看图片", "保存图片", "以图搜图"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The index follows the item order: view, save, reverse image
                                // search.
                                switch (which) {
                                    case 0: {
                                        startImageActivity(url);
                                    }
                                    break;
                                    case 1: {
                                        //保存图片
                                        RxPermissions rxPermissions = new RxPermissions(X5WebActivity.this);
                                        // Saving needs storage permission. Without it the user is
                                        // told and nothing is written.
                                        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
                                            @Override
                                            public void accept(Boolean granted) throws Exception {
                                                if (granted) { // Always true pre-M
                                                    FunctionTool.saveImage(X5WebActivity.this, url);
                                                } else {
                                                    Toast.makeText(X5WebActivity.this, "SD卡写入权限被拒绝，无法保存该图片", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });

                                    }
                                    break;
                                    case 2: {
                                        // An invalid URL shows an error dialog and never reaches
                                        // SearchPicActivity.
                                        if (!URLUtil.isValidUrl(url)) {
                                            new MaterialDialog.Builder(X5WebActivity.this)
                                                    .content("图片地址错误")
                                                    .positiveText("确定").show();
                                            return;
                                        }
                                        try {
                                            Intent intent = new Intent(X5WebActivity.this, SearchPicActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("url", url);
                                            intent.putExtras(bundle);
                                            startActivity(intent);

                                        } catch (Exception e) {
                                            Toast.makeText(X5WebActivity.this, "图片保存失败", Toast.LENGTH_SHORT).show();
                                            e.printStackTrace();
                                        }

                                    }
                                    break;
                                    default:
                                        break;

                                }
                            }
                        }).create().show();
                        // Only a non-empty image URL consumes the long press. Every other path
                        // returns false.
                        return true;
                    }
                    break;
                default:
                    break;
            }
            return false;
        });

    }

    /**
     * Matches the host of url against each domain, either exactly or as a subdomain. A null URL or
     * a URL without a host gives false. For example, host "a.foo.bar" matches domain "foo.bar",
     * but "xfoo.bar" does not, because it neither equals "foo.bar" nor ends with ".foo.bar". Hosts
     * are lowercased before comparing.
     */
    private static boolean hostMatches(String url, String... domains) {
        if (url == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase();
        for (String domain : domains) {
            if (host.equals(domain) || host.endsWith("." + domain)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens BigImageActivity for the given image URL.
     */
    final void startImageActivity(String url) {
        Intent intent = new Intent(X5WebActivity.this, BigImageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        intent.putExtras(bundle);
        startActivity(intent);
    }


    /**
     * Launches an installed app by package name. An unknown package returns silently after the
     * lookup fails.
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
        List<ResolveInfo> resolveinfoList = getPackageManager()
                .queryIntentActivities(resolveIntent, 0);

        // An empty query result means the package has no launcher activity, and nothing happens.
        // Otherwise the first match is started by explicit component.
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

    // 安装或者打开优品券APP
    private void installOrOpenApp() {
        // If the app is installed it is launched. Otherwise, once storage permission is granted,
        // DownLoadService fetches it.
        if (FunctionTool.isAppInstalled(X5WebActivity.this, "com.dataoke.shoppingguide.app458474")) {
            doStartApplicationWithPackageName("com.dataoke.shoppingguide.app458474");
        } else {
            RxPermissions rxPermissions = new RxPermissions(X5WebActivity.this);
            rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean granted) throws Exception {
                    if (granted) { // Always true pre-M
                        Toast.makeText(X5WebActivity.this, "正在下载中，请稍后...", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(X5WebActivity.this, DownLoadService.class);

                        // DownLoadService reads the address from the "downloadurl" extra.
                        intent.putExtra("downloadurl", "https://ffquan.com/app/YOUR_APP_ID");
                        startService(intent);
                    } else {
                        Toast.makeText(X5WebActivity.this, "SD卡下载权限被拒绝，无法下载该APP", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }


    /**
     * Wires the top bar: a title bar that turns into an address field, a more menu, search,
     * refresh and close buttons. It also assigns the two swap layouts that onPageStarted and
     * onKeyDown use.
     */
    private void initBar() {
        searchRelativeLayout = findViewById(R.id.searchRelativeLayout);
        showRelativeLayout = findViewById(R.id.showRelativeLayout);
        LinearLayout searchBarLayout, showBarLayout;
        EditText searchBar;
        ImageView refreshBtn;
        searchBarLayout = findViewById(R.id.search_layout);
        showBarLayout = findViewById(R.id.showBar);
        searchBar = findViewById(R.id.search);
        refreshBtn = findViewById(R.id.refresh);
        searchRelativeLayout.setVisibility(View.GONE);
        showRelativeLayout.setVisibility(View.VISIBLE);
        // Tapping the title bar switches to the address field, prefilled with the current URL
        // fully selected so typing replaces it.
        searchBarLayout.setOnClickListener(v -> {
            searchRelativeLayout.setVisibility(View.VISIBLE);
            showRelativeLayout.setVisibility(View.GONE);
            searchBar.setText(thread_webview.getUrl());
            searchBar.selectAll();
            searchBar.requestFocus();
            FunctionTool.showSoftInput(searchBar);
        });

        searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the send or done actions, or a hardware Enter key-down. Returning false
                // leaves the keyboard's default handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    String url = searchBar.getText().toString().trim();
                    if (!url.isEmpty()) {
                        Pattern r = Pattern.compile("(http|ftp|https)://([\\w_-]+(?:(?:\\.[\\w_-]+)+))([\\w.,@?^=%&:/~+#-]*[\\w@?^=%&/~+#-])?");
                        Matcher m = r.matcher(url);
                        if (m.matches()) {
                            thread_webview.loadUrl(url);
                        } else {
                            Pattern p = Pattern.compile("(http|ftp|https)://([\\w_-]+(?:(?:\\.[\\w_-]+)+))([\\w.,@?^=%&:/~+#-]*[\\w@?^=%&/~+#-])?");
                            Matcher mm = p.matcher(("http://" + url).replace("。", "."));
                            if (mm.matches()) {
                                thread_webview.loadUrl(("http://" + url).replace("。", "."));
                            } else {
                                // Text that still fails, such as "hello" (no dot in the host),
                                // becomes a search query.
                                thread_webview.loadUrl("https://www.baidu.com/s?word=" + url);
                            }

                        }
                    }
                }
                return false;
            }
        });

        // The menu dialog is built once here and reused every time the more button is tapped.
        Dialog moreDialog = new AlertDialog.Builder(this)
                .setItems(new String[]{"复制该链接", "在浏览器中打开", "添加到小众导航","设置UA","垃圾广告屏蔽"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case 0:
                        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        // appdomain is swapped for bbsdomain, so copied and externally opened
                        // links use the forum domain.
                        ClipData mClipData = ClipData.newPlainText("Label", thread_webview.getUrl().replace(myapp.appdomain, myapp.bbsdomain));
                        cm.setPrimaryClip(mClipData);
                        Toast.makeText(X5WebActivity.this, "地址已成功复制到剪切板！", Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(thread_webview.getUrl().replace(myapp.appdomain, myapp.bbsdomain));
                        intent.setData(content_url);
                        startActivity(intent);
                        break;
                    case 2:
                        // An id of 0 puts showDialog in add mode, with the page title and URL
                        // prefilled.
                        showDialog(titleText.getText().toString(), thread_webview.getUrl(), 0l, "全部");
                        break;
                    case 3:
                        // The saved mode is the preselected item. Indices 0 to 4 follow the five
                        // labels, and a choice is applied, saved and followed by a reload.
                        final int mode = (int) SharedPreferencesUtil.getData(getApplicationContext(), "UserAgentMode", 0);
                        AlertDialog.Builder builder = new AlertDialog.Builder(X5WebActivity.this);
                        builder.setTitle("设置UA")
                                .setSingleChoiceItems(new String[]{"安卓手机", "去广告", "苹果手机", "塞班", "电脑模式"}, mode, (dialog1, which1) -> {
                                    changeUserAgent(which1);
                                    SharedPreferencesUtil.saveData(getApplicationContext(), "UserAgentMode", which1);
                                    thread_webview.reload();
                                    dialog1.dismiss();
                                });
                        builder.show();
                        break;
                    case 4:
                        // Opens a fixed forum thread in the native thread screen.
                        FunctionTool.startThreadActivity(X5WebActivity.this,myapp.appdomain + "/t/120333");
                        break;

                    default:
                        break;
                }
                // The menu closes after any item.
                dialog.dismiss();
            }
        }).create();

        showBarLayout.setOnClickListener(v -> moreDialog.show());

        //搜索按钮的作用
        findViewById(R.id.searchIcon).setOnClickListener(v -> {
            String url = searchBar.getText().toString().trim();
            if (!url.isEmpty()) {
                Pattern r = Pattern.compile("(http|ftp|https)://([\\w_-]+(?:(?:\\.[\\w_-]+)+))([\\w.,@?^=%&:/~+#-]*[\\w@?^=%&/~+#-])?");
                Matcher m = r.matcher(url);
                if (m.matches()) {
                    thread_webview.loadUrl(url);
                } else {
                    Pattern p = Pattern.compile("(http|ftp|https)://([\\w_-]+(?:(?:\\.[\\w_-]+)+))([\\w.,@?^=%&:/~+#-]*[\\w@?^=%&/~+#-])?");
                    Matcher mm = p.matcher(("http://" + url).replace("。", "."));
                    if (mm.matches()) {
                        thread_webview.loadUrl(("http://" + url).replace("。", "."));
                    } else {
                        thread_webview.loadUrl("https://www.baidu.com/s?word=" + url);
                    }
                }
            }
        });

        refreshBtn.setOnClickListener(v -> {
            thread_webview.reload();
        });

        findViewById(R.id.goBack).setOnClickListener(v -> {
            // Closes the screen outright, whatever history the view holds.
            finish();
        });

    }

    /**
     * Sets the user agent for a mode index. Mode 0 edits the engine default, and modes 1 to 4 come
     * from FunctionTool. Both append ";leyuapp", the app version and ";".
     */
    private void changeUserAgent(int which){
        // These are substring checks on the starting URL, so any URL containing, say, "qq.com"
        // forces mode 0 whatever the saved choice is.
        if (weburl.contains("myshop.example") || weburl.contains("myforum-cn.example") ||
                weburl.contains("myforum-com.example") || weburl.contains("myforum-top.example") || weburl.contains("myforum-net.example")
                || weburl.contains("ttyunsou.com") || weburl.contains("ttyunsou.cn")
                || weburl.contains("baidu.com") || weburl.contains("qq.com") || weburl.contains("taobao.com") || weburl.contains("jd.com")
                || weburl.contains("so.com") || weburl.contains("haoqu.net")  || weburl.contains("sogou.com") || weburl.contains("google.com")
                || weburl.contains("alipay.com")) {
            which = 0;
        }
        if (which == 0) {
            String oldUserAgent = WebSettings.getDefaultUserAgent(this);
            Log.e("X5WebActivity","ua= " + oldUserAgent);
            // The default agent's "MQQBrowser" token is renamed. With version 5, the agent ends in
            // ";leyuapp5;".
            String newUserAgent = oldUserAgent.replace("MQQBrowser", "MLYBrowser") + ";leyuapp" + myapp.version + ";";
            thread_webview.getSettings().setUserAgentString(newUserAgent);
        } else {
            String newUserAgent = FunctionTool.getUserAgentByMode(which);
            thread_webview.getSettings().setUserAgentString(newUserAgent + ";leyuapp" + myapp.version + ";");
        }

    }

    /**
     * The pending single-Uri callback from the older chooser path. It is answered once in
     * onActivityResult, then cleared.
     */
    public ValueCallback<Uri> mUploadMessage;

    /**
     * Opens an image-only content picker, and the result comes back under
     * FILE_CHOOSER_RESULT_CODE.
     */
    private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
        mUploadMessage = uploadMsg;
        Intent i = new Intent(
                Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(
                Intent.createChooser(i, "File Chooser"),
                FILE_CHOOSER_RESULT_CODE);
    }

    // For Android > 5.0
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;

    /**
     * The newer chooser path stores the array callback and opens an image picker inside a system
     * chooser.
     */
    private void onenFileChooseImpleForAndroid(ValueCallback<Uri[]> filePathCallback) {
        mUploadMessageForAndroid5 = filePathCallback;
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        startActivityForResult(chooserIntent, FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5);

    }

    /**
     * The two request codes tell onActivityResult which stored callback to answer.
     */
    private final static int FILE_CHOOSER_RESULT_CODE = 1;
    public final static int FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5 = 2;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // A cancelled pick, or one with no data, gives a null result.
        Uri result = (intent == null || resultCode != Activity.RESULT_OK) ? null : intent.getData();
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (null == this.mUploadMessage) {
                return;
            }
            // The older callback receives the Uri or null and is then cleared.
            this.mUploadMessage.onReceiveValue(result);
            this.mUploadMessage = null;

        } else if (requestCode == FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5) {
            if (null == mUploadMessageForAndroid5) {
                return;
            } else if (result != null) {
                // The newer callback receives a one-element array, or an empty array on cancel.
                // Clearing it afterwards means a later result never reaches a stale callback.
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{result});
            } else {
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{});
            }
            mUploadMessageForAndroid5 = null;
        }

    }

    /**
     * Downloads are not handled in the app. The URL goes to whatever app opens it, and a toast
     * appears when none can.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(X5WebActivity.this, "没有可以打开该下载链接的应用", Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open address field, then walks the web history. With no history it
        // ends the activity, even if the address field is open. The key is always consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//如果按返回键
            if (thread_webview.canGoBack()) {
                if (searchRelativeLayout.isShown()) {
                    searchRelativeLayout.setVisibility(View.GONE);
                    showRelativeLayout.setVisibility(View.VISIBLE);
                } else {
                    thread_webview.goBack();// 返回前一个页面
                }


            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the view and the timers paused in onPause, then reports the resume to the
        // analytics agent.
        thread_webview.onResume();
        thread_webview.resumeTimers();
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onPause() {
        Log.e("ssd", "onPause: ");
        super.onPause();
        thread_webview.onPause();
        // Timers are paused here and resumed in onResume. The two calls must stay paired.
        thread_webview.pauseTimers();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        Log.e("ssd", "onDestroy: X5WebActivity");
        // "autoclear" in the "leyu" preferences defaults to true.
        boolean autoClear = getSharedPreferences("leyu", MODE_PRIVATE).getBoolean("autoclear", true);
        if (autoClear) {
            try {
                // The cache is cleared only when it holds at least 30 * 1024 * 1024 = 31,457,280
                // bytes. Errors while measuring or clearing are logged and ignored.
                if (DataCleanManager.getTotalCacheSizeLong(getApplicationContext()) >= 30 * 1024 * 1024) {
                    DataCleanManager.clearAllCache(getApplicationContext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
        // The view is destroyed after super.onDestroy, once the cache step has run.
        thread_webview.destroy();
    }


    /**
     * Starts VideoActivity from the given activity with the URL and x5 set to false. It is used
     * when the X5 path is skipped.
     */
    public void startVideoActivity(Activity activity, String url) {

        Intent intent = new Intent(activity, VideoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putBoolean("x5", false);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Shows the add/edit bookmark dialog. An id greater than 0 edits that record; 0 adds a new
     * one. Saves go to WebsiteDao, and when a user is logged in they are also sent to the server.
     */
    private void showDialog(String name, String url, Long id, String category) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(X5WebActivity.this);
        View view = LayoutInflater.from(X5WebActivity.this).inflate(R.layout.website_add_dialog, null);

        final EditText nameText = view.findViewById(R.id.name);
        final EditText urlText = view.findViewById(R.id.url);
        final EditText categoryText = view.findViewById(R.id.category);
        final TextView cancelText = view.findViewById(R.id.cancel);
        final TextView confirmText = view.findViewById(R.id.confirm);
        final TextView titleText = view.findViewById(R.id.title);

        builder.setView(view);
        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        if (!TextUtils.isEmpty(name)) {
            nameText.setText(name);
            nameText.setSelection(name.length());
        }
        if (!TextUtils.isEmpty(url)) {
            urlText.setText(url);
        }
        if (!TextUtils.isEmpty(category)) {
            categoryText.setText(category);
        } else {
            // An empty category falls back to the saved "selectedCategory", defaulting to "全部".
            categoryText.setText(SharedPreferencesUtil.getData(getApplicationContext(), "selectedCategory", "全部").toString());
        }
        // The colour starts empty on every open, so a colour from an earlier dialog never carries
        // over.
        mColor = "";
        view.findViewById(R.id.redColor).setOnClickListener(v -> {
            mColor = "FA5151";
            nameText.setTextColor(Color.parseColor("#" + mColor));
        });
        view.findViewById(R.id.greenColor).setOnClickListener(v -> {
            mColor = "07C160";
            nameText.setTextColor(Color.parseColor("#" + mColor));
        });
        view.findViewById(R.id.blueColor).setOnClickListener(v -> {
            mColor = "10AEFF";
            nameText.setTextColor(Color.parseColor("#" + mColor));
        });
        view.findViewById(R.id.purpleColor).setOnClickListener(v -> {
            mColor = "FF33CC";
            nameText.setTextColor(Color.parseColor("#" + mColor));
        });
        view.findViewById(R.id.orangeColor).setOnClickListener(v -> {
            mColor = "FF6600";
            nameText.setTextColor(Color.parseColor("#" + mColor));
        });
        view.findViewById(R.id.blackColor).setOnClickListener(v -> {
            mColor = "333333";
            nameText.setTextColor(Color.parseColor("#" + mColor));
        });
        view.findViewById(R.id.emptyColor).setOnClickListener(v -> {
            mColor = "";
            // Clearing the colour restores the theme's default text colour resource.
            nameText.setTextColor(getResources().getColor(R.color.black_white));
        });

        nameText.requestFocus();
        // The keyboard is shown 150 ms later, after the dialog window is up.
        nameText.postDelayed(() -> FunctionTool.showSoftInput(nameText), 150);
        if (id > 0) {
            titleText.setText("修改网站导航");
        } else {
            titleText.setText("新增网站导航");
        }


        cancelText.setOnClickListener(v -> {
            dialog.dismiss();
        });

        confirmText.setOnClickListener(v -> {
            String siteName = nameText.getText().toString();
            String siteUrl = urlText.getText().toString();
            String siteCategory = categoryText.getText().toString();
            // Both name and URL are required. Otherwise a dialog explains this and nothing is
            // saved.
            if (!TextUtils.isEmpty(siteName) && !TextUtils.isEmpty(siteUrl)) {

                if (!siteUrl.startsWith("http")) {
                    new MaterialDialog.Builder(X5WebActivity.this)
                            .content("网站地址必须以http或者https开头！")
                            .positiveText("确定").show();
                    return;
                }

                try {
                    WebsiteBean webBean = new WebsiteBean();
                    webBean.setId(id);
                    webBean.setUrl(siteUrl);
                    webBean.setWebName(siteName);
                    webBean.setColor(mColor);
                    webBean.setCategory(siteCategory);
                    // The sync server base comes from the "dhurl" preference, with a built-in
                    // default.
                    String dhurl = SharedPreferencesUtil.getData(getApplicationContext(),"dhurl","http://hao.myshop.example").toString();
                    if (id > 0) {
                        // An edit updates the local record first. It syncs only when userid > 0,
                        // and the server reply is ignored.
                        WebsiteDao.updateWebsite(webBean);
                        if (myapp.userid > 0) {
                            OkGo.<String>get(dhurl + "/index/app/updateWebsite")
                                    .params("uid", myapp.userid)
                                    .params("wid", id)
                                    .params("webName", siteName)
                                    .params("url", siteUrl)
                                    .params("color", mColor)
                                    .params("category", siteCategory)
                                    .execute(new StringCallback() {
                                        @Override
                                        public void onSuccess(Response<String> response) {
                                        }
                                    });
                        }
                        Toast.makeText(X5WebActivity.this, "导航编辑成功", Toast.LENGTH_SHORT).show();
                    } else {
                        // The id is cleared so the DAO assigns a new one. queryLastWeb then reads
                        // that record back, so the sync sends the local id.
                        webBean.setId(null);
                        WebsiteDao.insertWebsite(webBean);
                        WebsiteBean lastWeb = WebsiteDao.queryLastWeb();
                        if (lastWeb != null) {
                            if (myapp.userid > 0) {
                                OkGo.<String>get(dhurl + "/index/app/addWebsite")
                                        .params("uid", myapp.userid)
                                        .params("wid", lastWeb.getId())
                                        .params("webName", siteName)
                                        .params("url", siteUrl)
                                        .params("color", mColor)
                                        .params("category", siteCategory)
                                        .execute(new StringCallback() {
                                            @Override
                                            public void onSuccess(Response<String> response) {
                                            }
                                        });
                            }

                        }
                        Toast.makeText(X5WebActivity.this, "导航添加成功", Toast.LENGTH_SHORT).show();
                    }
                    FunctionTool.hideSoftInput(view);
                    dialog.dismiss();
                } catch (Exception e) {
                    // On any failure the dialog stays open and a toast reports it.
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "数据保存失败！", Toast.LENGTH_SHORT).show();
                }
            } else {
                new MaterialDialog.Builder(X5WebActivity.this)
                        .content("网站名称和网址不能为空！")
                        .positiveText("确定").show();
            }
        });

        // The dialog is shown only after all listeners are wired.
        dialog.show();
    }

}
