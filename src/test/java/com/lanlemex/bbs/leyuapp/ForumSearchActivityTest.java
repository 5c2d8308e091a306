/*
 * Tests the search screen, which has a text field, a list for suggestions and history, and a
 * WebView for results. A search loads app.appdomain + "/xs?wd=" + the URL-encoded words + "&bid="
 * + the board id, with 0 searching the whole forum. Past searches are kept in shared preferences
 * under lySearch and offered newest first the next time the screen opens. Stale suggestions are
 * tested by holding one request on a latch, and the results page's link handling is checked by
 * calling its WebViewClient directly.
 */
package com.lanlemex.bbs.leyuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlemex.bbs.leyuapp.utils.SharedPreferencesUtil;
import com.lzy.okgo.OkGo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Dispatcher;
import okhttp3.Request;
import okhttp3.Response;

/** Searching the forum: history, suggestions while typing, the results page and opening a result. */
@RunWith(RobolectricTestRunner.class)
public class ForumSearchActivityTest {
    private LeyuApp app;
    private ForumSearchActivity screen;
    private EditText field;
    private RecyclerView words;
    private WebView web;

    @Before
    public void setUp() {
        app = (LeyuApp) RuntimeEnvironment.getApplication();
        Screens.waitUntil(() -> "http://app.forum.standin".equals(app.appdomain));
    }

    private void open(String bid, String bbsname) {
        Intent intent = new Intent(app, ForumSearchActivity.class).putExtra("bid", bid).putExtra("bbsname", bbsname);
        screen = Robolectric.buildActivity(ForumSearchActivity.class, intent).setup().get();
        field = screen.findViewById(R.id.forum_search);
        words = screen.findViewById(R.id.searchList);
        web = screen.findViewById(R.id.forum_search_webview);
    }

    private String loaded() {
        // Returns the URL last loaded into the results WebView, or null if nothing was loaded.
        return shadowOf(web).getLastLoadedUrl();
    }

    private void send(String text) {
        field.setText(text);
        // Fires the send action on the field, the same path the keyboard's send key takes, instead
        // of only setting its text.
        field.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

    @Test
    public void typingShowsSuggestionsAndTappingOneSearches() {
        open("0", "");
        field.setText("邮递员");
        // The suggestions are one match followed by a row whose title is empty.
        Screens.waitUntil(() -> Rows.column(words, R.id.title).equals(Arrays.asList("山里的邮递员", "")));
        Rows.click(words, 0);
        // Tapping a suggestion searches with its full text, URL-encoded, and the screen switches
        // from the suggestions to the results.
        assertEquals(app.appdomain + "/xs?wd=" + Uri.encode("山里的邮递员") + "&bid=0", loaded());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.searchResultLayout).getVisibility());
        assertEquals(View.GONE, words.getVisibility());
    }

    @Test
    public void suggestionsForOlderTextThatComeLateAreDropped() {
        open("0", "");
        Screens.Watch older = Screens.watch("wd=" + Uri.encode("文件"));
        // The latch holds the request for the older text, so its answer can only arrive after the
        // newer text's suggestions are shown.
        older.hold = new CountDownLatch(1);
        field.setText("文件");
        field.setText("邮递员");
        Screens.waitUntil(() -> Rows.column(words, R.id.title).equals(Arrays.asList("山里的邮递员", "")));
        older.hold.countDown();
        Dispatcher calls = OkGo.getInstance().getOkHttpClient().dispatcher();
        // The test waits until the held request has completed and no call is still running, then
        // idles the main looper so any late callback has run before the list is checked.
        Screens.waitUntil(() -> older.urls.size() == 1 && calls.runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("山里的邮递员", ""), Rows.column(words, R.id.title));
    }

    @Test
    public void resultsPageOfTheBoardOpensThreadLinksOnly() throws Exception {
        open("7", "精品软件");
        assertEquals("搜索精品软件版块中的帖子", field.getHint().toString());
        send("文件");
        assertEquals(app.appdomain + "/xs?wd=" + Uri.encode("文件") + "&bid=7", loaded());

        String page;
        // Fetches the same results page with the app's own OkHttp client to find a real thread
        // link on it.
        try (Response r = OkGo.getInstance().getOkHttpClient().newCall(new Request.Builder().url(loaded()).build()).execute()) {
            page = r.body().string();
        }
        // Captures the first href that ends in /t/ followed by digits.
        Matcher link = Pattern.compile("href=\"([^\"]+/t/\\d+)\"").matcher(page);
        assertTrue(page, link.find());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A thread link is taken over by the app and opens ThreadActivity with that URL.
        assertTrue(client.shouldOverrideUrlLoading(web, link.group(1)));
        Intent thread = shadowOf(app).getNextStartedActivity();
        assertEquals(ThreadActivity.class.getName() + " " + link.group(1), thread.getComponent().getClassName() + " " + thread.getStringExtra("url"));
        // Another results page on the same domain is also taken over, but it must not start any
        // activity.
        assertTrue(client.shouldOverrideUrlLoading(web, app.appdomain + "/xs?wd=x&bid=7&page=2"));
        assertNull(shadowOf(app).getNextStartedActivity());
        client.onPageFinished(web, loaded());
        // The results WebView is visible once the page has finished loading.
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    @Test
    public void historyOffersPastSearchesAndCanBeCleared() {
        open("0", "");
        send("文件");
        send("邮递员");
        open("0", "");
        // Reopening the screen lists the two earlier searches, newest first.
        assertEquals(Arrays.asList("邮递员", "文件"), Rows.column(words, R.id.title));
        Rows.click(words, 1);
        assertEquals(app.appdomain + "/xs?wd=" + Uri.encode("文件") + "&bid=0", loaded());

        open("0", "");
        words.findViewById(R.id.clearWords).performClick();
        // Clearing stores an empty string under lySearch; the default "x" would be returned only
        // if the key were absent.
        assertEquals("", SharedPreferencesUtil.getData(app, "lySearch", "x"));
        assertEquals(View.GONE, words.getVisibility());
    }

    @Test
    public void blankSearchIsNotSent() {
        open("0", "");
        send("   ");
        // Text made only of spaces loads no page and leaves bSearch false.
        assertNull(loaded());
        assertFalse(screen.bSearch);
    }
}
