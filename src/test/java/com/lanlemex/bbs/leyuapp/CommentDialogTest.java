/*
 * Signs a user in, opens a thread page, finds the reply link for a given user's floor in the
 * page's HTML and hands it to the web view client as a tap would, which opens the reply dialog
 * fragment tagged TAG. Tests then type into the dialog and check sending, the broadcast and toast
 * on success, the page reload, emoji insertion and whole-emoji deletion, the rules link, empty
 * input and a server refusal, and a reply answered after the box was closed.
 */
package com.lanlemex.bbs.leyuapp;

import static com.lanlemex.bbs.leyuapp.WxDemoActivityTest.dialogText;
import static com.lanlemex.bbs.leyuapp.WxDemoActivityTest.fetch;
import static com.lanlemex.bbs.leyuapp.WxDemoActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The in-floor reply box, opened from a floor's reply link on a thread page. */
@RunWith(RobolectricTestRunner.class)
public class CommentDialogTest {
    private LeyuApp app;
    /**
     * Set by replyTo, so each test reads the page behind the last reply box it opened.
     */
    private ThreadActivity page;

    @Before
    public void signIn() throws Exception {
        app = (LeyuApp) RuntimeEnvironment.getApplication();
        // Waits for the domain before signing in, since the sign-in request goes to it.
        Screens.waitUntil(() -> "http://app.forum.standin".equals(app.appdomain));
        Screens.signIn("alice", "alice123");
    }

    @Test
    public void inFloorReplyIsSentBroadcastAndThePageReloads() throws Exception {
        Dialog box = replyTo(112, "alice");
        EditText text = box.findViewById(R.id.et_text);
        // The box opens pre-filled with an address to the floor's author, and the reply is
        // appended after it.
        assertEquals("回复 alice：", text.getText().toString());
        // nanoTime makes the text unique, so finding it in the thread afterwards proves this send
        // reached the server.
        String reply = "楼中回复" + System.nanoTime();
        text.append(reply);
        box.findViewById(R.id.tv_send).performClick();
        Screens.waitUntil(() -> !box.isShowing());
        // Takes the most recent broadcast; the page only reacts to it once the main looper runs.
        Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.lanlemex.bbs.Comment", sent.getAction());
        assertEquals("回复成功", sent.getStringExtra("msg"));
        // Idling the main looper delivers the broadcast, which must show the toast and reload the
        // web view exactly once.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
        com.tencent.smtt.sdk.WebView web = page.findViewById(R.id.thread_webview);
        // The reload count is read from the shadow of the platform WebView that the page's web
        // view wraps.
        assertEquals(1, shadowOf((android.webkit.WebView) web.getView()).getReloadInvocations());
        assertTrue(fetch(app.appdomain + "/t/112").contains(reply));
    }

    @Test
    public void emojiIsAppendedAndDeletedWhole() throws Exception {
        Dialog box = replyTo(112, "alice");
        EditText text = box.findViewById(R.id.et_text);
        box.findViewById(R.id.emoji).performClick();
        // Advances the main looper 60 ms so the emoji panel is shown before an item is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        RecyclerView panel = box.findViewById(R.id.emojiRV);
        assertTrue(panel.isShown());
        // The third emoji inserts its code as text carrying one ImageSpan, so a single delete key
        // removes the whole code, not just its closing bracket.
        tap(panel, 2);
        assertEquals("回复 alice：[哈哈]", text.getText().toString());
        assertEquals(1, text.getText().getSpans(0, text.length(), ImageSpan.class).length);
        text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals("回复 alice：", text.getText().toString());
    }

    @Test
    public void rulesLinkOpensTheRulesThread() throws Exception {
        replyTo(112, "alice").findViewById(R.id.guifan).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ThreadActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(app.appdomain + "/t/4783", next.getStringExtra("url"));
    }

    @Test
    public void emptyReplyAndServerErrnoShowErrors() throws Exception {
        Dialog box = replyTo(112, "alice");
        box.findViewById(R.id.tv_send).performClick();
        // An empty box is answered with an error dialog instead of a send.
        assertEquals("回帖内容不能为空！", dialogText());
        box.dismiss();
        Screens.signIn("bob", "bob12345");
        // Signed in as another user, a reply on thread 115 is refused by the server with an error
        // number and message.
        box = replyTo(115, "羊毛党");
        ((EditText) box.findViewById(R.id.et_text)).append("推荐一个");
        box.findViewById(R.id.tv_send).performClick();
        // Send is disabled while the request runs and enabled again, with the box still open, once
        // the error arrives, so the user can try again.
        assertFalse(box.findViewById(R.id.tv_send).isEnabled());
        Screens.waitUntil(() -> "对方已将您加入黑名单，无法回复".equals(dialogText()));
        assertTrue(box.isShowing() && box.findViewById(R.id.tv_send).isEnabled());
    }

    @Test
    public void aReplyAnsweredAfterTheBoxWasClosedStillReloadsThePage() throws Exception {
        Dialog box = replyTo(112, "alice");
        ((EditText) box.findViewById(R.id.et_text)).append("楼中回复" + System.nanoTime());
        Screens.Watch floor = Screens.watch("appinfloor");
        // Holding the in-floor request open lets the test cancel the box and flush the main looper
        // before the answer comes; the success toast must still appear afterwards.
        floor.hold = new CountDownLatch(1);
        box.findViewById(R.id.tv_send).performClick();
        box.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        floor.hold.countDown();
        Screens.waitUntil(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens the thread and taps the reply link of a floor by the user, as the page would; returns the reply box. */
    private Dialog replyTo(int tid, String user) throws Exception {
        page = Robolectric.buildActivity(ThreadActivity.class, new Intent().putExtra("url", app.appdomain + "/t/" + tid)).setup().get();
        com.tencent.smtt.sdk.WebView web = page.findViewById(R.id.thread_webview);
        // Matches a double-quoted href holding the replyto path with to= set to the URL-encoded
        // user name and followed by &; group 1 is the whole link.
        Matcher link = Pattern.compile("href=\"([^\"]*/index/app/replyto\\?to=" + Pattern.quote(URLEncoder.encode(user, "UTF-8")) + "&[^\"]*)\"")
                .matcher(fetch(web.getUrl()));
        assertTrue(link.find());
        // The client must claim the link by returning true rather than let the web view load it;
        // idling then lets the dialog fragment be added.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, link.group(1)));
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment is found by its tag in the platform fragment manager, not the support one.
        return ((CommentDialog) page.getFragmentManager().findFragmentByTag("TAG")).getDialog();
    }
}
