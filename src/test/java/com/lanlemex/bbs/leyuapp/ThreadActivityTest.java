package com.lanlemex.bbs.leyuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lzy.okgo.OkGo;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Request;
import okhttp3.Response;

/** A thread's page: loaded in the web view, its links routed to the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class ThreadActivityTest {
    private LeyuApp app;
    private ThreadActivity screen;
    private WebView web;
    private String page;

    @Before
    public void setUp() {
        app = (LeyuApp) RuntimeEnvironment.getApplication();
        Screens.waitUntil(() -> "http://app.forum.standin".equals(app.appdomain));
    }

    private void open(String url) throws Exception {
        screen = Robolectric.buildActivity(ThreadActivity.class, new Intent(app, ThreadActivity.class).putExtra("url", url)).setup().get();
        web = screen.findViewById(R.id.thread_webview);
        try (Response r = OkGo.getInstance().getOkHttpClient().newCall(new Request.Builder().url(web.getUrl()).build()).execute()) {
            page = r.body().string();
        }
    }

    /** The first link of the page whose address matches. */
    private String link(String regex) {
        // The pattern is wrapped in href quotes and captured as group 1; when nothing matches, the
        // test fails with the pattern as its message.
        Matcher m = Pattern.compile("href=\"(" + regex + ")\"").matcher(page);
        assertTrue(regex, m.find());
        // HTML attributes write & as &amp;, which is undone so the URL equals what a click would
        // pass.
        return m.group(1).replace("&amp;", "&");
    }

    /** Taps the link as the page would; the screen started, if any. */
    private Intent tap(String url) {
        WebViewClient client = web.getWebViewClient();
        assertTrue(url, client.shouldOverrideUrlLoading(web, url));
        // Null when the link showed a dialog or fragment instead of starting an activity.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void threadPageIsLoadedWithItsTitle() throws Exception {
        open(app.appdomain + "/t/101");
        assertEquals(app.appdomain + "/t/101", web.getUrl());
        assertTrue(page, page.contains("<title>分享一款超好用的文件管理器</title>"));
        // The title callback is fired by hand because the shadow web view loads nothing and never
        // reports a title.
        web.getWebChromeClient().onReceivedTitle(web, "分享一款超好用的文件管理器");
        assertEquals("分享一款超好用的文件管理器", ((Toolbar) screen.findViewById(R.id.thread_bar)).getTitle());
    }

    @Test
    public void linksToUsersThreadsAndOtherSitesOpenTheirScreens() throws Exception {
        open(app.appdomain + "/t/101");
        Intent user = tap(link("[^\"]+/member/[^\"]+"));
        assertEquals(UserActivity.class.getName() + " 数码控", user.getComponent().getClassName() + " " + user.getStringExtra("username"));
        Intent other = tap(app.bbsdomain + "/t/102");
        assertEquals(ThreadActivity.class.getName() + " " + app.bbsdomain + "/t/102", other.getComponent().getClassName() + " " + other.getStringExtra("url"));
        // Another page of the same thread is not overridden, so it stays in this web view.
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(web, app.appdomain + "/t/101?page=2"));
        Intent outside = tap("http://nav.standin/shop.html");
        assertEquals(X5WebActivity.class.getName(), outside.getComponent().getClassName());
    }

    @Test
    public void replyLinksOpenTheEditorsOrAskAGuestToSignIn() throws Exception {
        open(app.appdomain + "/t/101");
        tap(link("[^\"]+/index/app/replyto[^\"]+"));
        assertEquals("请先登录再进行回帖操作！", ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());

        Screens.signIn("alice", "alice123");
        tap(link("[^\"]+/index/app/replyto[^\"]+"));
        // Fragment commits run later on the main thread; executing them now lets the tag lookup
        // find the reply fragment.
        screen.getFragmentManager().executePendingTransactions();
        assertNotNull(screen.getFragmentManager().findFragmentByTag("TAG"));

        tap(link("[^\"]+/index/post/mreply[^\"]+"));
        // The editor is started for a result from the activity, so it is recorded on the
        // activity's shadow, not the application's.
        Intent editor = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(WxDemoActivity.class.getName() + " 101 7 reply", editor.getComponent().getClassName() + " "
                + editor.getStringExtra("tid") + " " + editor.getStringExtra("bid") + " " + editor.getStringExtra("type"));
    }
}
