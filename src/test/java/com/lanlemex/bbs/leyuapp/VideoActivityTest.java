/*
 * Tests VideoActivity, which X5WebActivity starts in its place when the X5 core is not loaded.
 * open builds X5WebActivity, takes the start it recorded and builds VideoActivity from that
 * intent. The shadow web view loads nothing, so the tests call the activity's web and chrome
 * clients, download and long-click listeners directly. They then read the results from recorded
 * intents, services, toasts, dialogs, settings and the reload counter. Menu items are chosen by
 * index from the latest AlertDialog, so the tests rest on the item order of those menus.
 */
package com.lanlemex.bbs.leyuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.R.id;
import com.lanlemex.bbs.leyuapp.database.WebsiteDao;
import com.lanlemex.bbs.leyuapp.utils.SharedPreferencesUtil;
import com.lzy.okgo.OkGo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The browser on the system web view: what X5WebActivity opens when the X5 core is not loaded (as here). */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    private LeyuApp app;
    private ActivityController<VideoActivity> controller;
    private VideoActivity screen;
    private WebView web;

    @Before
    public void setUp() {
        app = (LeyuApp) RuntimeEnvironment.getApplication();
        Screens.waitUntil(() -> "http://app.forum.standin".equals(app.appdomain));
    }

    private void open(String url) {
        // X5WebActivity is built only for the intent it starts; that intent, not a hand-made one,
        // carries the extras VideoActivity receives.
        Robolectric.buildActivity(X5WebActivity.class, new Intent(app, X5WebActivity.class).putExtra("url", url)).setup();
        Intent intent = next();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        screen = controller.get();
        web = screen.findViewById(R.id.webView);
    }

    private boolean click(String url) {
        // true means the app took the URL over; false lets the web view load it.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    private static void choose(int item) {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        // Idling runs whatever the item click posted to the main thread, such as the next dialog
        // or the started activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void snackbarAction() {
        // The snackbar appears through posted work, so the looper must run before its action view
        // can be found.
        shadowOf(Looper.getMainLooper()).idle();
        screen.getWindow().getDecorView().findViewById(id.snackbar_action).performClick();
    }

    @Test
    public void withoutTheX5CoreThePageOpensHereWithAHintForTheMovieSite() {
        String movies = SharedPreferencesUtil.getData(app, "movieurl", "").toString();
        open(movies);
        // Read with a default of true, so only an explicit false passes.
        assertFalse(screen.getIntent().getBooleanExtra("x5", true));
        assertEquals(movies, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "热映电影");
        assertEquals("热映电影", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        snackbarAction();
        // On the movie site the snackbar's action opens a thread screen with this fixed thread
        // URL.
        assertEquals(app.appdomain + "/t/116708", next().getStringExtra("url"));
    }

    @Test
    public void threadLinksOtherAppsAndDownloadsAreHandedOver() {
        open("https://pan.baidu.com/s/1abc");
        assertTrue(click(app.bbsdomain + "/t/102"));
        assertEquals(ThreadActivity.class.getName(), next().getComponent().getClassName());
        assertFalse(click("http://nav.standin/movie.html"));
        assertTrue(click("baiduyun://open?shareid=1"));
        // A non-web scheme is handed on as a view intent carrying the URL as its data.
        assertEquals("baiduyun://open?shareid=1", next().getDataString());
        shadowOf(web).getDownloadListener().onDownloadStart("http://nav.standin/a.zip", "", "", "application/zip", 10);
        assertEquals("http://nav.standin/a.zip", next().getDataString());
        // With the storage permission granted, this link starts a download service, not an
        // activity, with the address as the downloadurl extra.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(click("https://apphtml.ffquan.com/app.html"));
        assertEquals("https://ffquan.com/app/1375422E", shadowOf(app).getNextStartedService().getStringExtra("downloadurl"));

        open("http://nav.standin/shop.html");
        assertTrue(click("weixin://dl/business"));
        // On this page the scheme link starts nothing at once; the snackbar's action starts it
        // instead.
        assertNull(next());
        snackbarAction();
        assertEquals("weixin://dl/business", next().getDataString());
        // From here on Robolectric only lets a start through if an activity resolves it, so the
        // blob: download, which nothing handles, ends in a toast.
        shadowOf(app).checkActivities(true);
        shadowOf(web).getDownloadListener().onDownloadStart("blob:http://nav.standin/1", "", "", "application/zip", 10);
        assertEquals("没有可以打开该下载链接的应用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPageAsksBeforeItLearnsTheLocationGetsNoMixedScriptsAndAPickedFileKeepsIt() {
        open("https://nav.standin/shop.html");
        List<Boolean> granted = new ArrayList<>();
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://nav.standin", (origin, allow, retain) -> granted.add(allow));
        // The page's callback stays unanswered until the prompt dialog is confirmed.
        assertTrue(granted.isEmpty());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(true), granted);
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, web.getSettings().getMixedContentMode());

        shadowOf(web).getWebChromeClient().onShowFileChooser(web, files -> { }, null);
        int reloads = shadowOf(web).getReloadInvocations();
        controller.pause().stop();
        // Opening a file chooser and then pausing and stopping the activity, as leaving for a
        // picker does, must not reload the page.
        assertEquals(reloads, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void aPageThatIsAnAdIsServedEmpty() {
        SharedPreferencesUtil.saveData(app, "myad", "ads.standin|/adv/|");
        open("http://nav.standin/shop.html");
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Null lets the web view load the request normally; an ad gets a response whose data is
        // null, an empty body.
        assertNull(client.shouldInterceptRequest(web, "http://nav.standin/static/img/a.png"));
        assertNull(client.shouldInterceptRequest(web, "http://ads.standin/index.html").getData());
        // This statistics script is emptied too, although it is not in the saved myad list.
        assertNull(client.shouldInterceptRequest(web, "https://s4.cnzz.com/z_stat.php").getData());
    }

    @Test
    public void menuAndAddressBar() {
        open(app.appdomain + "/xs?wd=1");
        View bar = screen.findViewById(R.id.showBar);
        bar.performClick();
        choose(0);
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied address uses bbsdomain although the page was opened on appdomain.
        assertEquals(app.bbsdomain + "/xs?wd=1", clip.getPrimaryClip().getItemAt(0).getText().toString());
        bar.performClick();
        choose(1);
        assertEquals(app.bbsdomain + "/xs?wd=1", next().getDataString());
        screen.findViewById(R.id.refresh).performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        bar.performClick();
        choose(3);
        // Item 3 opens a second list, in which item 4 sets a desktop user agent and, further down,
        // item 0 switches back to a phone one.
        choose(4);
        assertTrue(web.getSettings().getUserAgentString().contains("Windows NT"));
        bar.performClick();
        choose(3);
        choose(0);
        String phone = web.getSettings().getUserAgentString();
        assertFalse(phone, phone.contains("Windows NT"));
        // indexOf equal to lastIndexOf shows that ;leyuapp was not appended a second time by
        // switching agents back and forth.
        assertEquals(phone, phone.indexOf(";leyuapp"), phone.lastIndexOf(";leyuapp"));
        bar.performClick();
        choose(4);
        assertEquals(app.appdomain + "/t/120333", next().getStringExtra("url"));

        screen.findViewById(R.id.search_layout).performClick();
        EditText search = screen.findViewById(R.id.search);
        assertEquals(app.appdomain + "/xs?wd=1", search.getText().toString());
        search.setText("nav.standin/movie.html");
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        assertEquals("http://nav.standin/movie.html", shadowOf(web).getLastLoadedUrl());
        search.setText("电影");
        screen.findViewById(R.id.searchIcon).performClick();
        assertEquals("https://www.baidu.com/s?word=电影", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void longPressOnAnImageViewsSavesOrSearchesIt() {
        open("http://nav.standin/shop.html");
        String img = "http://app.forum.standin/static/img/banner2.png";
        longPress(img);
        choose(0);
        // Item 0 opens a viewer with the image URL; item 2 opens another VideoActivity on an image
        // search for it.
        assertEquals(img, next().getStringExtra("url"));
        longPress(img);
        choose(2);
        Intent search = next();
        assertEquals(VideoActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("http://pic.sogou.com/ris?flag=1&drag=0&query=" + img, search.getStringExtra("url"));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        longPress(img);
        choose(1);
        // Saving finishes later, so the test waits for the toast that starts with where the image
        // was saved.
        Screens.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("图片已保存至"));
    }

    private void longPress(String img) {
        // The hit-test result tells the long-click listener that an image at this URL was pressed.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, img));
        shadowOf(web).getOnLongClickListener().onLongClick(web);
    }

    @Test
    public void addsThePageToTheNavigationAndTheCloud() throws Exception {
        Screens.signIn("bob", "bob12345");
        app.userid = 3;
        // nanoTime makes the address unique, so the last-website check and the cloud list can only
        // match this run's entry.
        String url = "http://nav.standin/movie.html?bookmark=" + System.nanoTime();
        open(url);
        screen.findViewById(R.id.showBar).performClick();
        choose(2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText("热映");
        dialog.findViewById(R.id.confirm).performClick();
        assertEquals("导航添加成功", ShadowToast.getTextOfLatestToast());
        assertEquals(url, WebsiteDao.queryLastWeb().getUrl());
        Screens.waitUntil(() -> cloud().contains(url));
    }

    private static String cloud() {
        try {
            // A synchronous OkGo GET against the dhurl preference; checked failures become
            // AssertionError so cloud() works inside the waitUntil lambda.
            return OkGo.<String>get(SharedPreferencesUtil.getData(RuntimeEnvironment.getApplication(), "dhurl", "") + "/index/app/getWebsiteByUid").params("uid", 3).execute().body().string();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void videoGoesFullScreenAndBackLeavesIt() {
        open("http://nav.standin/movie.html");
        View video = new FrameLayout(screen);
        boolean[] hidden = {false};
        // A bare FrameLayout stands as the video view; the callback records when the app ends the
        // custom view.
        shadowOf(web).getWebChromeClient().onShowCustomView(video, () -> hidden[0] = true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        // The video goes into a container placed directly in the decor view, so its grandparent is
        // the decor view.
        assertTrue(video.getParent().getParent() == screen.getWindow().getDecorView());
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // Back during full screen must only leave full screen: the callback fires, the container
        // is removed, the flag is cleared and the activity keeps running.
        screen.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(hidden[0]);
        assertNull(video.getParent().getParent());
        assertEquals(0, screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertFalse(screen.isFinishing());
    }
}
