/*
 * Exercises MainActivity against the forum server reached through the Rows and Screens helpers. It
 * covers the signed-in user and the unread-note badge, clearing a rejected token, the broadcasts
 * the activity listens for, launch extras, the saved ad list, the update and forced-upgrade
 * dialogs, clipboard links and the double-back exit. setUp waits until appdomain is set. tearDown
 * restores the server's config values and the default night mode, so one test's version bump or
 * theme switch does not carry into the next. Most tests build the activity through launch, which
 * also settles pending work, and read the activity it started through next.
 */
package com.lanlemex.bbs.leyuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.flyco.tablayout.CommonTabLayout;
import com.google.gson.JsonObject;
import com.lanlemex.bbs.leyuapp.shop.ShopActivity;
import com.lanlemex.bbs.leyuapp.utils.SharedPreferencesUtil;
import com.lzy.okgo.OkGo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;

/** MainActivity: badge and signed-in user, launch links, ad list, update check, clipboard, broadcasts, exit. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private LeyuApp app;

    @Before
    public void setUp() {
        app = (LeyuApp) RuntimeEnvironment.getApplication();
        // The tests build their expected URLs from appdomain, so none may start before it holds
        // this value.
        Screens.waitUntil(() -> "http://app.forum.standin".equals(app.appdomain));
    }

    @After
    public void tearDown() throws Exception {
        // Rows.store hands back the config object itself, so these properties change what later
        // config requests return. Version 1, lowest_version 0 and an empty url are the values the
        // tests start from.
        JsonObject config = (JsonObject) Rows.store("config");
        config.addProperty("version", 1);
        config.addProperty("lowest_version", 0);
        config.addProperty("url", "");
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
    }

    private MainActivity launch(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Screens.settle();
        return main;
    }

    private Intent main() {
        return new Intent(app, MainActivity.class);
    }

    private String next() {
        Intent next = shadowOf(app).getNextStartedActivity();
        // The string concatenation turns a missing url extra into the word null, which the coupon
        // case expects.
        return next.getComponent().getClassName() + " " + next.getStringExtra("url");
    }

    @Test
    public void signedInUserIsLoadedAndUnreadNotesShowOnTheMineTab() throws Exception {
        // System.nanoTime makes the user name unique per run, so the sign-up cannot collide with
        // an account left by an earlier run.
        String name = "MainActivityTest" + System.nanoTime(), alice = Screens.signIn("alice", "alice123");
        Rows.call("", "/signup", "username", name, "password", "secret1");
        Rows.call(alice, "/index/user/follow", "username", name); // leaves the new user a note
        // Unfollowing does not take the note back, which is why the new user ends with exactly one
        // unread note.
        Rows.call(alice, "/index/user/unfollow", "username", name);
        Screens.signIn(name, "secret1");

        MainActivity main = launch(main());
        Screens.waitUntil(() -> name.equals(app.username));
        assertTrue(app.userid > 7);
        assertEquals(1, app.notes);
        CommonTabLayout tabs = main.findViewById(R.id.tl_2);
        // Message view 3 is the Mine tab's badge. It must be visible and hold the note count as
        // text.
        assertEquals(View.VISIBLE, tabs.getMsgView(3).getVisibility());
        assertEquals("1", tabs.getMsgView(3).getText().toString());
    }

    @Test
    public void aSignInTheServerNoLongerKnowsIsClearedAndOneItAnswersUnreadablyStays() {
        // With a token the server rejects, launching clears bbstoken and also the user name set
        // here.
        app.bbstoken = "lytoken=expired; user=expired";
        app.username = "alice";
        launch(main());
        Screens.waitUntil(() -> app.bbstoken.isEmpty());
        assertEquals("", app.username);

        app.bbstoken = "lytoken=busy; user=busy";
        // Screens.watch replaces the userinfo reply with HTML instead of the expected JSON. The
        // wait needs one recorded request and no running OkGo calls. Idling the main looper then
        // runs any pending callback before the token is checked. A token that got an unreadable
        // answer is kept.
        Screens.Watch info = Screens.watch("/index/app/userinfo");
        info.body = "<html>busy</html>";
        launch(main());
        Screens.waitUntil(() -> info.urls.size() == 1 && OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("lytoken=busy; user=busy", app.bbstoken);
    }

    @Test
    public void broadcastsSetTheBadgeAndRecreateForThemeAndMoon() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main()).setup();
        MainActivity main = controller.get();
        CommonTabLayout tabs = main.findViewById(R.id.tl_2);
        // A MsgService broadcast with a notes extra sets app.notes and the badge text. A count of
        // 0 hides the badge as GONE.
        app.sendBroadcast(new Intent("com.lanlemex.bbs.MsgService").putExtra("notes", 4));
        Screens.settle();
        assertEquals(4, app.notes);
        assertEquals("4", tabs.getMsgView(3).getText().toString());
        app.sendBroadcast(new Intent("com.lanlemex.bbs.MsgService").putExtra("notes", 0));
        Screens.settle();
        assertEquals(View.GONE, tabs.getMsgView(3).getVisibility());

        // A Theme broadcast recreates the activity: the old instance is destroyed and
        // controller.get returns the new one, which the moon step below uses.
        app.sendBroadcast(new Intent("com.lanlemex.bbs.Theme"));
        Screens.settle();
        assertTrue(main.isDestroyed());
        main = controller.get();
        // not through the looper: Robolectric cannot nest AppCompat's recreate and the app's own
        main.myReceiver.onReceive(main, new Intent("com.lanlemex.bbs.MineFrag").putExtra("moon", true));
        // The moon extra sets the default night mode to YES and leaves myReceiver null.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertNull(main.myReceiver);
    }

    @Test
    public void launchIntentOpensItsLinkAndTab() {
        // The tab extra selects that tab directly. The mode extra set to true opens tab 3.
        CommonTabLayout tabs = launch(main().putExtra("tab", 1)).findViewById(R.id.tl_2);
        assertEquals(1, tabs.getCurrentTab());
        tabs = launch(main().putExtra("mode", true)).findViewById(R.id.tl_2);
        assertEquals(3, tabs.getCurrentTab());
        // This clears activities started by the two launches above, so next() reads only the link
        // launches below.
        shadowOf(app).clearNextStartedActivities();

        // A url on the app domain opens ThreadActivity. Another page opens X5WebActivity with the
        // same url. A url containing app_shop_coupon opens ShopActivity with no url extra.
        launch(main().putExtra("url", app.appdomain + "/t/104"));
        assertEquals(ThreadActivity.class.getName() + " " + app.appdomain + "/t/104", next());
        launch(main().putExtra("url", "http://nav.standin/shop.html"));
        assertEquals(X5WebActivity.class.getName() + " http://nav.standin/shop.html", next());
        launch(main().putExtra("url", "http://nav.standin/app_shop_coupon"));
        assertEquals(ShopActivity.class.getName() + " null", next());
    }

    @Test
    public void adListIsSavedForTheAdFilter() {
        launch(main());
        // The ad list arrives and is saved under myad asynchronously, so the test waits for a
        // non-empty value. The value must start with the first ad host followed by a | separator,
        // and must contain no ! at all.
        Screens.waitUntil(() -> !SharedPreferencesUtil.getData(app, "myad", "").toString().isEmpty());
        String myad = SharedPreferencesUtil.getData(app, "myad", "").toString();
        assertTrue(myad, myad.startsWith("ads.standin|"));
        assertFalse(myad, myad.contains("!"));
    }

    @Test
    public void newVersionOffersAnUpdateUnlessNoneIsNewer() throws Exception {
        // OkGo caches the version answer in this file. Its appearance marks that the check
        // finished, and with the restored config no dialog is shown.
        File cached = new File(app.getCacheDir(), "okgo/leyuappver2");
        launch(main());
        Screens.waitUntil(cached::exists);
        Screens.settle();
        assertNull(ShadowDialog.getLatestDialog());

        ((JsonObject) Rows.store("config")).addProperty("version", 2);
        assertTrue(cached.delete()); // as 10 s later, when the kept answer has expired
        // This sets isShowUpdateDialog before the launch. The last assertion shows that showing
        // the dialog clears it again.
        app.isShowUpdateDialog = true;
        launch(main());
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("升级提示", dialog.getTitleView().getText().toString());
        assertEquals("1、修复已知问题\n2、优化使用体验", dialog.getContentView().getText().toString());
        assertFalse(app.isShowUpdateDialog);
    }

    @Test
    public void forcedUpgradeStartsTheDownload() throws Exception {
        JsonObject config = (JsonObject) Rows.store("config");
        // With version and lowest_version both at 2, the update dialog cannot be cancelled, and
        // its button reads as an immediate upgrade.
        config.addProperty("version", 2);
        config.addProperty("lowest_version", 2);
        config.addProperty("url", app.appdomain + "/upload/leyu2.apk");
        // The storage permission is granted up front, so the button click can start the download
        // service.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        launch(main());
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("马上升级", ((TextView) dialog.findViewById(R.id.update)).getText().toString());
        dialog.findViewById(R.id.update).performClick();
        Intent service = shadowOf(app).getNextStartedService();
        while (!service.getComponent().getClassName().equals(DownLoadService.class.getName())) service = shadowOf(app).getNextStartedService();
        assertEquals(app.appdomain + "/upload/leyu2.apk", service.getStringExtra("downloadurl"));
        assertEquals("正在下载中，请稍后", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clipboardThreadLinkOffersToOpenIt() {
        ClipboardManager cmb = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Gaining window focus reads the clipboard and offers a dialog for the link inside the
        // text. Its positive button opens the thread on the app domain's /t/104, rewritten from
        // the forum host, and sets the clipboard to an empty string.
        cmb.setPrimaryClip(ClipData.newPlainText("text", "快看 https://bbs.forum-site.example/t/104 这个"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main()).setup();
        controller.windowFocusChanged(true);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.getTitleView().getText().toString().endsWith("口令"));
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(ThreadActivity.class.getName() + " " + app.appdomain + "/t/104", next());
        assertEquals("", cmb.getPrimaryClip().getItemAt(0).getText().toString());

        cmb.setPrimaryClip(ClipData.newPlainText("text", "https://www.search-site.example/article-pid-77.html"));
        // Focus is lost and regained to run the clipboard check again. A link outside the forum
        // opens X5WebActivity with the link unchanged.
        controller.windowFocusChanged(false).windowFocusChanged(true);
        dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.getTitleView().getText().toString().endsWith("的链接"));
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(X5WebActivity.class.getName() + " https://www.search-site.example/article-pid-77.html", next());
    }

    @Test
    public void doubleBackExitsAndCleansABigCache() throws Exception {
        MainActivity main = launch(main());
        File big = new File(app.getCacheDir(), "big");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            // A 31 MB file in the cache directory. The first back press leaves it in place, and
            // the exit path deletes it.
            f.setLength(31L * 1024 * 1024);
        }
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press is consumed and only shows the press-again toast.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("再按一次退出"));
        assertTrue(big.exists());

        SecurityManager before = System.getSecurityManager();
        // The second press calls System.exit. A manager whose checkExit throws turns that call
        // into a SecurityException the test can catch. The empty checkPermission lets everything
        // else through, including installing the manager itself. The finally block puts the
        // earlier manager back even if the assertion fails.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // Both checks pass after the exception, so finishing and deleting the big cache file
        // happen before System.exit is called.
        assertTrue(main.isFinishing());
        assertFalse(big.exists());
    }
}
