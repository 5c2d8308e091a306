/*
 * Builds LeyuWebActivity with a url extra and calls its web view client's shouldOverrideUrlLoading
 * directly, so each link is handled as a tap on the page would be, without loading it. A true
 * result means the app took the link itself, opening a native screen, a dialog or the editor.
 * Links on appdomain and bbsdomain are checked alike. The app comes from UserCentre.app(), and the
 * two reply-in-a-floor tests differ only in whether UserCentre.signUp ran first.
 */
package com.lanlemex.bbs.leyuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.afollestad.materialdialogs.MaterialDialog;
import com.tencent.smtt.sdk.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The forum's own pages (LeyuWebActivity) and the links it routes to native screens. */
@RunWith(RobolectricTestRunner.class)
public class LeyuWebActivityTest {
    private LeyuApp app;
    private LeyuWebActivity page;
    private WebView web;

    @Before
    public void setUp() {
        app = UserCentre.app();
    }

    private void open(String url) {
        page = Robolectric.buildActivity(LeyuWebActivity.class, new Intent().putExtra("url", url)).setup().get();
        web = page.findViewById(R.id.thread_webview);
    }

    /** Follows a link of the page as the web view would; returns whether the app took it. */
    private boolean tap(String url) {
        return web.getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    @Test
    public void pageLoadsAndMemberAndThreadLinksOpenNativeScreens() {
        open(app.appdomain + "/t/101");
        // The activity loads its url extra into the web view, which getUrl then reports.
        assertEquals(app.appdomain + "/t/101", web.getUrl());
        assertTrue(tap(app.appdomain + "/member/bob"));
        assertEquals("bob", shadowOf(app).getNextStartedActivity().getStringExtra("username"));
        // The same member path on bbsdomain also routes to the member screen, with the last path
        // segment as the username.
        assertTrue(tap(app.bbsdomain + "/member/alice"));
        assertEquals("alice", shadowOf(app).getNextStartedActivity().getStringExtra("username"));
        assertTrue(tap(app.bbsdomain + "/t/102"));
        Intent thread = shadowOf(app).getNextStartedActivity();
        assertEquals(ThreadActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals(app.bbsdomain + "/t/102", thread.getStringExtra("url"));
    }

    @Test
    public void bindingPagesUpdateTheAccount() {
        open(app.appdomain + "/t/101");
        // The phone query value goes into app.mobile, a toast follows and the page finishes, which
        // is why each bind below opens a fresh page.
        tap(app.appdomain + "/app_bind_mobile?phone=13900000009");
        assertEquals("13900000009", app.mobile);
        assertEquals("手机号码绑定成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
        open(app.appdomain + "/t/101");
        // The %40 in the query is decoded to @ before it is stored as app.email.
        tap(app.bbsdomain + "/app_bind_email?email=me%40forum.standin");
        assertEquals("me@forum.standin", app.email);
        open(app.appdomain + "/t/101");
        // Unbinding takes no query and leaves app.mobile as an empty string.
        tap(app.appdomain + "/app_unbind_mobile");
        assertEquals("", app.mobile);
        assertEquals("手机号码解绑成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void replyInAFloorOpensTheCommentDialog() throws Exception {
        UserCentre.signUp("floor");
        open(app.appdomain + "/t/101");
        assertTrue(tap(app.appdomain + "/index/app/replyto?to=bob&bid=7&tid=101&pid=1"));
        // The dialog is shown on the platform fragment manager under the tag "TAG"; executing
        // pending transactions makes it findable before its arguments are read.
        page.getFragmentManager().executePendingTransactions();
        CommentDialog dialog = (CommentDialog) page.getFragmentManager().findFragmentByTag("TAG");
        assertEquals("bob", dialog.getArguments().getString("replyto"));
        assertEquals("101", dialog.getArguments().getString("tid"));
    }

    @Test
    public void replyLinkOpensTheEditorAndShowsItsResult() {
        open(app.appdomain + "/t/101");
        assertTrue(tap(app.bbsdomain + "/index/post/mreply?bid=7&tid=101"));
        // The reply link starts WxDemoActivity for a result, with tid and bid from the query and
        // type "reply".
        ShadowActivity.IntentForResult editor = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(WxDemoActivity.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals("101", editor.intent.getStringExtra("tid"));
        assertEquals("7", editor.intent.getStringExtra("bid"));
        assertEquals("reply", editor.intent.getStringExtra("type"));
        // Both results use code 0, the value of RESULT_CANCELED. What differs is the data: a msg
        // extra is shown as a toast, and null data must leave the page open.
        shadowOf(page).receiveResult(editor.intent, 0, new Intent().putExtra("msg", "回复成功"));
        assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
        // backing out of the editor cancels it, with no data
        shadowOf(page).receiveResult(editor.intent, Activity.RESULT_CANCELED, null);
        assertFalse(page.isFinishing());
    }

    @Test
    public void reportClosesWithItsMessage() {
        open(app.appdomain + "/t/101");
        // The msg query value is shown as a toast and the page finishes.
        tap(app.appdomain + "/app_report?msg=举报成功");
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
    }

    @Test
    public void guestCannotReplyInAFloor() {
        open(app.appdomain + "/t/101");
        // Without the signUp done in the other floor test, the same link still returns true but
        // shows a sign-in dialog in place of the comment dialog.
        assertTrue(tap(app.appdomain + "/index/app/replyto?to=bob&bid=7&tid=101&pid=1"));
        assertEquals("请先登录再进行回帖操作！", ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
    }
}
