/*
 * Drives LoginActivity under Robolectric. setUp opens it on the app domain's /signin page. The
 * tests then call its webViewClient the way the embedded page would: a finished page or a link to
 * override. A good sign-in must save a bbstoken preference holding lytoken=, load the user name
 * and id, finish the screen and broadcast the MsgService action. The /index/sns/qqbind link, a
 * wrong password or an expired cookie must leave the token or user empty and the screen open.
 */
package com.lanlemex.bbs.leyuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.lanlemex.bbs.leyuapp.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import okhttp3.Response;

/** Sign-in: the forum's sign-in page in the web view, the lytoken cookie it leaves, and the QQ path. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private LeyuApp app;
    private LoginActivity login;
    private WebView web;

    @Before
    public void setUp() {
        app = UserCentre.app();
        login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("url", app.appdomain + "/signin")).setup().get();
        // The web view is found by position only: the first child of the first child of the
        // container layout. A layout change that wraps or reorders these views breaks every test
        // here.
        web = (WebView) ((android.view.ViewGroup) ((LinearLayout) login.findViewById(R.id.container)).getChildAt(0)).getChildAt(0);
    }

    /** Submits the stand-in's sign-in form as the page does; the web view keeps the cookies it sets. */
    private void submitForm(String user, String password) throws Exception {
        try (Response response = Screens.post(app.bbsdomain + "/signin", "username", user, "password", password)) {
            // Each Set-Cookie header from the sign-in reply is stored in CookieManager under the
            // bbs domain, so the activity finds the session cookie there as if the page had
            // received it.
            for (String cookie : response.headers("Set-Cookie")) CookieManager.getInstance().setCookie(app.bbsdomain, cookie);
        }
        // The finished-page callback is what makes the activity look at the cookies.
        // Screens.settle then runs before the caller's asserts read the token and user.
        login.webViewClient.onPageFinished(web, app.bbsdomain + "/signin");
        Screens.settle();
    }

    @Test
    public void signInPageLeavesTheTokenAndLoadsTheUser() throws Exception {
        assertEquals(app.appdomain + "/signin", shadowOf(web).getLastLoadedUrl());
        submitForm("alice", "alice123");
        assertTrue(((String) SharedPreferencesUtil.getData(app, "bbstoken", "")).contains("lytoken="));
        assertEquals("alice", app.username);
        assertEquals(2, app.userid);
        assertTrue(login.isFinishing());
        assertEquals("com.lanlemex.bbs.MsgService", shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void qqSignInSignsNobodyIn() {
        assertTrue(login.webViewClient.shouldOverrideUrlLoading(web, app.appdomain + "/index/sns/qqbind"));
        assertEquals("登录错误", ShadowToast.getTextOfLatestToast());
        assertEquals("", app.bbstoken);
        assertFalse(login.isFinishing());
    }

    @Test
    public void wrongPasswordOrExpiredTokenKeepsTheScreen() throws Exception {
        submitForm("alice", "wrong");
        assertEquals("", app.bbstoken);
        // An expired lytoken cookie followed by a finished load of the bbs root must still leave
        // the user name empty and the screen open.
        CookieManager.getInstance().setCookie(app.bbsdomain, "lytoken=expired");
        login.webViewClient.onPageFinished(web, app.bbsdomain + "/");
        Screens.settle();
        assertEquals("", app.username);
        assertFalse(login.isFinishing());
    }
}
