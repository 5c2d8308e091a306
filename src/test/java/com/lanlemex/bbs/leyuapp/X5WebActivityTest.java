/*
 * Robolectric tests for X5WebActivity, the in-app browser, run as if the X5 core were loaded: the
 * X5Core shadow gives the X5 WebView a non-null extension. Each test opens a page from an intent
 * and reaches the system WebView inside. It calls that view's client, chrome client, long-click
 * and download listeners as the page would, or taps the screen's bar and list dialogs. The results
 * are read from the next started activity or service, toasts, snackbars, the clipboard,
 * preferences, the local website database and the server's navigation list.
 */
package com.lanlemex.bbs.leyuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.R.id;
import com.lanlemex.bbs.leyuapp.database.WebsiteBean;
import com.lanlemex.bbs.leyuapp.database.WebsiteDao;
import com.lanlemex.bbs.leyuapp.utils.SharedPreferencesUtil;
import com.lzy.okgo.OkGo;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Proxy;

/**
 * The X5 browser as on a device whose X5 core is loaded: the shadow gives the web view the core's extension
 * (without it the screen hands every page to VideoActivity, see VideoActivityTest); pages run in the system web view inside.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = X5WebActivityTest.X5Core.class, instrumentedPackages = "com.tencent.smtt.sdk")
public class X5WebActivityTest {

    @Implements(value = com.tencent.smtt.sdk.WebView.class, isInAndroidSdk = false)
    public static class X5Core extends ShadowViewGroup {
        @Implementation
        protected IX5WebViewExtension getX5WebViewExtension() {
            // Every method of the proxy extension returns null; it exists only so the screen sees
            // an extension.
            return (IX5WebViewExtension) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{IX5WebViewExtension.class}, (p, m, a) -> null);
        }
    }

    private LeyuApp app;
    /**
     * Replaced on each open(), so after a second open the helpers act on the newest screen and
     * view.
     */
    private X5WebActivity screen;
    private WebView web;

    @Before
    public void setUp() {
        app = (LeyuApp) RuntimeEnvironment.getApplication();
        Screens.waitUntil(() -> "http://app.forum.standin".equals(app.appdomain));
    }

    private void open(String url) {
        screen = Robolectric.buildActivity(X5WebActivity.class, new Intent(app, X5WebActivity.class).putExtra("url", url)).setup().get();
        // The system WebView inside the X5 view is where the shadow records loads and holds the
        // clients.
        web = (WebView) screen.thread_webview.getView();
    }

    private boolean click(String url) {
        // Returns the client's decision: true when the screen takes the link over, false when the
        // web view loads it.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    private static void choose(int item) {
        ListView list = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicks the item in the latest AlertDialog's list, then idles the main looper so the
        // click handler and any dialog it opens run before the caller checks.
        list.performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensThePageAndShowsItsTitle() {
        open("http://nav.standin/shop.html");
        assertEquals("http://nav.standin/shop.html", shadowOf(web).getLastLoadedUrl());
        // The user agent must end with ";leyuapp", the app version, and ";".
        assertTrue(web.getSettings().getUserAgentString().endsWith(";leyuapp" + app.version + ";"));
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, web.getSettings().getMixedContentMode());
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED) != 0);
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "优品券 - 今日好券");
        // The title is cut at " - ", so "优品券 - 今日好券" shows as "优品券".
        assertEquals("优品券", ((TextView) screen.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void forumThreadsAndBoardsOpenTheirScreens() {
        open(app.bbsdomain + "/t/101");
        // A forum thread address is not shown: the screen forwards it to a thread screen and
        // finishes straight away.
        assertTrue(screen.isFinishing());
        assertEquals(app.bbsdomain + "/t/101", next().getStringExtra("url"));
        open(app.bbsdomain + "/f/soft");
        // A board address is resolved asynchronously (here "soft" to bid "7" and its name), so the
        // finish is awaited.
        Screens.waitUntil(screen::isFinishing);
        Intent board = next();
        assertEquals(ForumActivity.class.getName(), board.getComponent().getClassName());
        assertEquals("7", board.getStringExtra("bid"));
        assertEquals("精品软件", board.getStringExtra("nickname"));

        open("http://nav.standin/shop.html");
        assertTrue(click(app.bbsdomain + "/t/102"));
        assertEquals(ThreadActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(click(app.bbsdomain + "/f/movie"));
        Screens.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("影视资源", next().getStringExtra("nickname"));
        // An unknown board is still taken over and ends in a "board does not exist" toast, while
        // an ordinary page of another site is left to the web view.
        assertTrue(click(app.bbsdomain + "/f/nosuchboard") && !click("http://nav.standin/movie.html"));
        Screens.waitUntil(() -> "版块不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void couponSiteHidesTheBarAndItsAppLinkOpensOrDownloadsTheApp() {
        open("http://quan.myshop.example/index.html");
        assertEquals(View.GONE, screen.findViewById(R.id.searchLayout).getVisibility());
        // On this site the app scheme is consumed without starting anything, since the app is not
        // installed.
        assertTrue(click("tbopen://m.taobao.com/item?id=1"));
        assertNull(next());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the storage permission granted, the app link starts DownLoadService with the app's
        // download address.
        assertTrue(click("https://apphtml.ffquan.com/app.html"));
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(DownLoadService.class.getName(), download.getComponent().getClassName());
        assertEquals("https://ffquan.com/app/YOUR_APP_ID", download.getStringExtra("downloadurl"));

        String pkg = "com.dataoke.shoppingguide.app458474";
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = pkg;
        launcher.activityInfo.name = pkg + ".MainActivity";
        // Installing the package and a launcher activity for it makes the same link launch the app
        // instead of downloading it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), launcher);
        assertTrue(click("https://apphtml.ffquan.com/app.html"));
        assertEquals(pkg + ".MainActivity", next().getComponent().getClassName());
        open("http://quan.myshop.example/index.html");
        // Idling lets the snackbar offered on reopening the site appear; its action launches the
        // installed app.
        shadowOf(Looper.getMainLooper()).idle();
        screen.getWindow().getDecorView().findViewById(id.snackbar_action).performClick();
        assertEquals(pkg + ".MainActivity", next().getComponent().getClassName());
    }

    @Test
    public void otherAppsAndDownloadsAreHandedOver() {
        open("https://pan.baidu.com/s/1abc");
        // On this page the scheme link and the .APK link (upper case) are both handed to the
        // system as view intents.
        assertTrue(click("baiduyun://open?shareid=1"));
        assertEquals("baiduyun://open?shareid=1", next().getDataString());
        assertTrue(click("http://nav.standin/files/tool.APK"));
        assertEquals("http://nav.standin/files/tool.APK", next().getDataString());
        shadowOf(web).getDownloadListener().onDownloadStart("http://nav.standin/a.zip", "", "", "application/zip", 10);
        assertEquals("http://nav.standin/a.zip", next().getDataString());

        open("http://nav.standin/shop.html");
        // Here the same kind of link starts nothing at once; it is offered in a snackbar, and only
        // its action opens it.
        assertTrue(click("weixin://dl/business"));
        assertNull(next());
        shadowOf(Looper.getMainLooper()).idle();
        View action = screen.getWindow().getDecorView().findViewById(id.snackbar_action);
        action.performClick();
        assertEquals("weixin://dl/business", next().getDataString());
    }

    @Test
    public void menuCopiesOpensRefreshesSetsTheAgentAndShowsTheAdHelp() {
        open(app.appdomain + "/xs?wd=1");
        View bar = screen.findViewById(R.id.showBar);
        bar.performClick();
        // Item 0 copies the address and item 1 opens it in another app; both are expected under
        // app.bbsdomain.
        choose(0);
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(app.bbsdomain + "/xs?wd=1", clip.getPrimaryClip().getItemAt(0).getText().toString());
        bar.performClick();
        choose(1);
        assertEquals(app.bbsdomain + "/xs?wd=1", next().getDataString());
        screen.findViewById(R.id.refresh).performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        bar.performClick();
        // Item 3 opens a second list, and its item 2 stores UserAgentMode 2, whose agent contains
        // "iPhone".
        choose(3);
        choose(2);
        assertEquals(2, SharedPreferencesUtil.getData(app, "UserAgentMode", 0));
        assertTrue(web.getSettings().getUserAgentString().contains("iPhone"));
        bar.performClick();
        choose(4);
        // Item 4 opens the help thread under app.appdomain.
        assertEquals(app.appdomain + "/t/120333", next().getStringExtra("url"));
    }

    @Test
    public void addressBarLoadsAnAddressOrSearches() {
        open("http://nav.standin/shop.html");
        screen.findViewById(R.id.search_layout).performClick();
        EditText search = screen.findViewById(R.id.search);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.searchRelativeLayout).getVisibility());
        assertEquals("http://nav.standin/shop.html", search.getText().toString());
        search.setText("nav.standin/movie.html");
        screen.findViewById(R.id.searchIcon).performClick();
        assertEquals("http://nav.standin/movie.html", shadowOf(web).getLastLoadedUrl());
        search.setText("手机 推荐");
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        // Text that is not an address is sent to a search page as the word parameter, spaces as
        // typed; the done key acts like the search icon.
        assertEquals("https://www.baidu.com/s?word=手机 推荐", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void adsOfTheSavedListAndCountersAreBlocked() {
        // "myad" entries are separated by "|", and an entry can be a host or a path part.
        SharedPreferencesUtil.saveData(app, "myad", "ads.standin|/adv/|");
        open("http://nav.standin/shop.html");
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
        // A request that matches no entry gets a null response and loads normally; a matching
        // request or a counter script gets a response with null data.
        assertNull(client.shouldInterceptRequest(web, "http://nav.standin/static/img/a.png"));
        assertNull(client.shouldInterceptRequest(web, "http://ads.standin/banner.js").getData());
        assertNull(client.shouldInterceptRequest(web, "http://nav.standin/adv/1.html").getData());
        assertNull(client.shouldInterceptRequest(web, "https://s4.cnzz.com/z_stat.php").getData());
    }

    @Test
    public void longPressOnAnImageViewsSavesOrSearchesIt() {
        open("http://nav.standin/shop.html");
        String img = "http://app.forum.standin/static/img/banner1.png";
        longPress(img);
        // Long-press menu item 0 shows the image, item 1 saves it, and item 2 searches by it.
        choose(0);
        Intent view = next();
        assertEquals(BigImageActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(img, view.getStringExtra("url"));
        longPress(img);
        choose(2);
        Intent search = next();
        assertEquals(SearchPicActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(img, search.getStringExtra("url"));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        longPress(img);
        choose(1);
        Screens.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("图片已保存至"));
        // The toast is the 6-character prefix followed by the saved file's path, and that file
        // must not be empty.
        assertTrue(new java.io.File(ShadowToast.getTextOfLatestToast().substring(6)).length() > 0);
    }

    @Test
    public void searchByImageOpensTheImageSearchForTheImage() {
        String img = "http://app.forum.standin/static/img/banner1.png";
        SearchPicActivity search = Robolectric.buildActivity(SearchPicActivity.class, new Intent(app, SearchPicActivity.class).putExtra("url", img)).setup().get();
        // SearchPicActivity finishes at once and starts a page whose address carries the
        // URL-encoded image address as its query.
        assertTrue(search.isFinishing());
        Intent page = next();
        assertEquals("http://pic.sogou.com/ris?flag=1&drag=0&query=http%3A%2F%2Fapp.forum.standin%2Fstatic%2Fimg%2Fbanner1.png", page.getStringExtra("url"));
        screen = Robolectric.buildActivity(X5WebActivity.class, page).setup().get();
        // Opening that intent in the browser loads exactly that address.
        assertEquals(page.getStringExtra("url"), screen.thread_webview.getUrl());
    }

    private void longPress(String img) {
        // Sets what the web view reports under the finger, then fires the long-click listener
        // directly.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, img));
        shadowOf(web).getOnLongClickListener().onLongClick(web);
    }

    @Test
    public void addsThePageToTheNavigationAndTheCloud() throws Exception {
        Screens.signIn("alice", "alice123");
        // The navigation entry is also sent to the cloud for user 2.
        app.userid = 2;
        String url = "http://nav.standin/shop.html?bookmark=" + System.nanoTime();
        open(url);
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "领券商城");
        screen.findViewById(R.id.showBar).performClick();
        choose(2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("新增网站导航", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        // The red choice is stored as "FA5151".
        dialog.findViewById(R.id.redColor).performClick();
        dialog.findViewById(R.id.confirm).performClick();
        assertEquals("导航添加成功", ShadowToast.getTextOfLatestToast());
        WebsiteBean saved = WebsiteDao.queryLastWeb();
        assertEquals(url, saved.getUrl());
        assertEquals("领券商城", saved.getWebName());
        assertEquals("FA5151", saved.getColor());
        // The server copy is saved asynchronously, so the server list is polled until it holds the
        // new address.
        Screens.waitUntil(() -> cloud().contains(url));
    }

    private static String cloud() {
        try {
            // Reads user 2's cloud navigation list from the "dhurl" address; any failure is
            // rethrown as an AssertionError so the method can be polled from a lambda.
            return OkGo.<String>get(SharedPreferencesUtil.getData(RuntimeEnvironment.getApplication(), "dhurl", "") + "/index/app/getWebsiteByUid").params("uid", 2).execute().body().string();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void badImageAddressIsRefused() {
        open("http://nav.standin/shop.html");
        longPress("blob:http://nav.standin/3f2a");
        choose(2);
        // A blob image address starts no search and shows an address error dialog instead.
        assertNull(next());
        assertEquals("图片地址错误", ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        longPress("http://nav.standin/static/missing.png");
        choose(1);
        // Saving an address that does not answer with an image ends in a failure toast.
        Screens.waitUntil(() -> "图片保存失败！".equals(ShadowToast.getTextOfLatestToast()));
    }
}
