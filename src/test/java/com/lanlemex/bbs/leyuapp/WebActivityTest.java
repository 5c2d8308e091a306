/*
 * Robolectric tests for the two web screens, WebActivity and WeixinWebActivity, each built
 * straight from an intent with the extras it reads. Each test reaches the shadow of the underlying
 * system WebView and calls its clients and listeners by hand, as the web view would. It then
 * checks the activity started next, the toast, the clipboard or the intercepted response. setUp
 * waits for the application's domains before anything is built, because link routing compares
 * against app.bbsdomain.
 */
package com.lanlemex.bbs.leyuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Scanner;

/** The two web pages nothing in the app opens, started with the extras they read. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    /**
     * One share address serves as the "url" extra and as the value expected back from the loaded
     * page, the clipboard copy and the open-in-browser intent.
     */
    private static final String SHARE = "https://pan.baidu.com/share/link?uk=1001&third=0&shareid=1";
    private LeyuApp app;

    @Before
    public void setUp() {
        // Polls until appdomain holds the expected value, so the application's startup
        // configuration is in place before a screen reads the domains.
        app = (LeyuApp) RuntimeEnvironment.getApplication();
        Screens.waitUntil(() -> "http://app.forum.standin".equals(app.appdomain));
    }

    /**
     * Pops the next activity started on the application; each call consumes one, so the assertions
     * must follow the order of the starts, and it returns null when none is queued.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * setup() drives create, start and resume, so the page is already loaded and the clients are
     * installed when the activity is returned.
     */
    private WebActivity web(boolean canGoBack) {
        Intent intent = new Intent(app, WebActivity.class).putExtra("url", SHARE).putExtra("cangoback", canGoBack);
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    /**
     * The "\A" delimiter matches only at the start of input, so next() returns the whole stream as
     * one token; an empty stream would make next() throw.
     */
    private static String text(WebResourceResponse response) {
        return new Scanner(response.getData(), "UTF-8").useDelimiter("\\A").next();
    }

    @Test
    public void webPageOpensTheAddressAndServesTheSiteScriptsFromTheAssets() throws Exception {
        WebActivity screen = web(false);
        WebView view = screen.findViewById(R.id.webView);
        assertEquals(SHARE, shadowOf(view).getLastLoadedUrl());
        // The user agent suffix is asserted exactly, so any change to the appended tokens breaks
        // this check.
        assertTrue(view.getSettings().getUserAgentString().endsWith(";YunSo;leyuapp4.0"));
        // Calling the chrome client by hand stands in for the page reporting its title; the
        // toolbar then shows it unchanged.
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "资源分享");
        assertEquals("资源分享", ((Toolbar) screen.findViewById(R.id.thread_bar)).getTitle().toString());

        WebViewClient client = shadowOf(view).getWebViewClient();
        // A script request that carries a query string is still answered from the bundled
        // updown.js asset, so the match does not depend on the query.
        WebResourceResponse js = client.shouldInterceptRequest(view, "https://pan.baidu.com/static/js/updown.js?v=2");
        assertEquals("text/javascript", js.getMimeType());
        assertEquals(text(js), new Scanner(app.getAssets().open("updown.js"), "UTF-8").useDelimiter("\\A").next());
        assertEquals("text/css", client.shouldInterceptRequest(view, "https://pan.baidu.com/css/weuix.min.css").getMimeType());
        // A blocked host gets a response whose data is null, which differs from the null response
        // on the next line that leaves the web view to fetch the page itself.
        assertNull(client.shouldInterceptRequest(view, "https://pagead2.googlesyndication.com/ad.js").getData());
        assertNull(client.shouldInterceptRequest(view, "https://pan.baidu.com/share/home"));
    }

    @Test
    public void webPageRoutesLinksAndDownloadsAndItsMenuCopiesOpensAndRefreshes() {
        WebActivity screen = web(true);
        WebView view = screen.findViewById(R.id.webView);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // A forum address is taken over (true) and started as a screen that carries the address in
        // its "url" extra.
        assertTrue(client.shouldOverrideUrlLoading(view, app.bbsdomain + "/t/101"));
        assertEquals(app.bbsdomain + "/t/101", next().getStringExtra("url"));
        assertTrue(client.shouldOverrideUrlLoading(view, "baiduyun://open?shareid=1"));
        // An app scheme is handed to the system with new-task and single-top flags combined.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP, next().getFlags());
        // false means the web view loads this ordinary share page itself.
        assertFalse(client.shouldOverrideUrlLoading(view, "https://pan.baidu.com/s/1abc"));
        shadowOf(view).getDownloadListener().onDownloadStart("http://nav.standin/a.zip", "", "", "application/zip", 10);
        assertEquals("http://nav.standin/a.zip", next().getDataString());
        // With checkActivities(true) the shadow refuses intents that nothing resolves, so the blob
        // download below fails and the screen shows its toast instead; it is switched off again so
        // later starts are not checked.
        shadowOf(app).checkActivities(true);
        shadowOf(view).getDownloadListener().onDownloadStart("blob:http://nav.standin/1", "", "", "application/zip", 10);
        assertEquals("没有可以打开该下载链接的应用", ShadowToast.getTextOfLatestToast());
        shadowOf(app).checkActivities(false);

        Toolbar bar = screen.findViewById(R.id.thread_bar);
        // performIdentifierAction runs the menu handler as a tap on the item would.
        bar.getMenu().performIdentifierAction(R.id.action_copy_url, 0);
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(SHARE, clip.getPrimaryClip().getItemAt(0).getText().toString());
        bar.getMenu().performIdentifierAction(R.id.action_open, 0);
        assertEquals(SHARE, next().getDataString());
        bar.getMenu().performIdentifierAction(R.id.action_refresh, 0);
        // Exactly one reload is expected, so the refresh item must reload once and not also load
        // the address again.
        assertEquals(1, shadowOf(view).getReloadInvocations());
        shadowOf(view).setCanGoBack(true);
        // Once the view can go back, the back key is consumed and turned into a single goBack
        // instead of closing the screen.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(view).getGoBackInvocations());
    }

    private WeixinWebActivity article() {
        // The article screen builds its page from these extras (title, time, account name, HTML
        // content) and keeps "url" for the read-original action.
        Intent intent = new Intent(app, WeixinWebActivity.class).putExtra("title", "春天的雨").putExtra("time", "2024-03-01")
                .putExtra("weixinname", "林晓").putExtra("content", "<p>春天的雨总是来得悄无声息。</p>").putExtra("url", "http://nav.standin/weixin.html");
        return Robolectric.buildActivity(WeixinWebActivity.class, intent).setup().get();
    }

    @Test
    public void weixinArticleIsRenderedAndItsLinksRouted() {
        WeixinWebActivity screen = article();
        // The activity holds the X5 wrapper; getView() returns the system WebView inside it, whose
        // shadow records loads and holds the clients.
        WebView view = (WebView) ((com.tencent.smtt.sdk.WebView) screen.findViewById(R.id.webView)).getView();
        // The article is loaded as data with a base URL, so the assertions below search the
        // generated HTML for the title heading, the "name time" line and the body text.
        String page = shadowOf(view).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("<h2>春天的雨</h2>") && page.contains("林晓 2024-03-01") && page.contains("悄无声息"));
        assertEquals("林晓", ((Toolbar) screen.findViewById(R.id.thread_bar)).getTitle().toString());

        WebViewClient client = shadowOf(view).getWebViewClient();
        // Article links are opened in X5WebActivity, image-host links in BigImageActivity, and
        // .apk links are handed to the system as a view intent.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://mp.weixin.qq.com/s/abc"));
        assertEquals(X5WebActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(client.shouldOverrideUrlLoading(view, "https://mmbiz.qpic.cn/a/640?wx_fmt=png"));
        assertEquals(BigImageActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(client.shouldOverrideUrlLoading(view, "http://nav.standin/app.apk"));
        assertEquals("http://nav.standin/app.apk", next().getDataString());
        // The ad list is saved after the screen is set up and still takes effect, so the client
        // reads the "myad" preference per request rather than once at start.
        app.getSharedPreferences("leyu", Context.MODE_PRIVATE).edit().putString("myad", "ads.standin|").commit();
        assertNull(client.shouldInterceptRequest(view, "http://ads.standin/x.js").getData());
        // The counter script is blocked although its host is not in the saved list.
        assertNull(client.shouldInterceptRequest(view, "https://js.51.la/count.js").getData());
        // Images from the article's image host are not intercepted and load normally.
        assertNull(client.shouldInterceptRequest(view, "https://mmbiz.qpic.cn/a/640"));

        ((Toolbar) screen.findViewById(R.id.thread_bar)).getMenu().performIdentifierAction(R.id.action_read, 0);
        // The read action opens the "url" extra given to the screen.
        assertEquals("http://nav.standin/weixin.html", next().getStringExtra("url"));
    }
}
