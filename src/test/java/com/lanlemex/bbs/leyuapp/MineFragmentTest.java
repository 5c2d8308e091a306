/*
 * Covers MainActivity's Mine tab for a signed-in user and for a guest. It checks the user card
 * counts from the userinfo endpoint, daily check-in, sign-out, the night-mode switch, cache
 * clearing, the rows that open other screens and the sign-in redirects. mine() builds the shell,
 * turns the pager to the tab and runs enough main-looper time for its delayed refresh. tearDown
 * destroys the shell, empties AppCompat's record of open activities and then restores the night
 * mode. The order keeps the restore from recreating anything.
 */
package com.lanlemex.bbs.leyuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.google.gson.Gson;
import com.lanlemex.bbs.leyuapp.fragment.MineFragment;
import com.lanlemex.bbs.leyuapp.myclass.UserInfo;
import com.lanlemex.bbs.leyuapp.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collection;

/** The Mine tab (我的): user card, check-in, sign-out, night mode, cache, the rows it opens and the guest state. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {
    private LeyuApp app;
    /**
     * The night mode is read when the test instance is built, before any test changes it, and
     * tearDown restores it.
     */
    private final int night = AppCompatDelegate.getDefaultNightMode();
    private ActivityController<MainActivity> shell;

    @Before
    public void setUp() {
        app = UserCentre.app();
    }

    @After
    public void tearDown() throws Exception {
        if (shell != null) shell.pause().stop().destroy();
        forgetOpenActivities();
        AppCompatDelegate.setDefaultNightMode(night);
    }

    /** A night-mode switch recreates every open activity, also those earlier tests left open: forget them. */
    private static void forgetOpenActivities() throws Exception {
        // Reads AppCompat's private static collection of activity delegates by reflection and
        // clears it. getDeclaredField throws if the AppCompat in use has no field of this name.
        Field open = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        open.setAccessible(true);
        ((Collection<?>) open.get(null)).clear();
    }

    /** Starts the shell and turns to the Mine tab, after the user info and the tab's 2.5 s refresh. */
    private View mine() {
        shell = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = shell.get();
        ((ViewPager) main.findViewById(R.id.vp_2)).setCurrentItem(3);
        Screens.settle();
        // Three seconds of looper time pass the 2.5 s refresh, so the card shows server data
        // before any assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Activities started during set-up are dropped, so opened() reads only the target of its
        // own click.
        shadowOf(app).clearNextStartedActivities();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof MineFragment) return f.getView();
        throw new AssertionError("no Mine tab");
    }

    private static String text(View mine, int id) {
        return ((TextView) mine.findViewById(id)).getText().toString();
    }

    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private Intent opened(View mine, int id) {
        mine.findViewById(id).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void userCardShowsTheServersCounts() throws Exception {
        // Fetches the same userinfo the tab shows for the admin account, so each count on the card
        // can be compared field by field.
        UserInfo info = new Gson().fromJson(UserCentre.call(app.appdomain + "/index/app/userinfo", "lytoken", Screens.signIn("社区小助手", "admin888")), UserInfo.class);
        View mine = mine();
        assertEquals("社区小助手", text(mine, R.id.username));
        assertEquals(String.valueOf(info.golds), text(mine, R.id.mygolds));
        assertEquals(String.valueOf(info.threads), text(mine, R.id.posts));
        assertEquals(String.valueOf(info.fans), text(mine, R.id.fans));
        assertEquals(String.valueOf(info.follows), text(mine, R.id.follows));
        assertTrue(text(mine, R.id.label).contains("管理员"));
        assertEquals(View.GONE, mine.findViewById(R.id.sign_in).getVisibility());
        // The note count is set on app and also broadcast. Idling the looper delivers the
        // broadcast before the notes text is read.
        app.notes = 4;
        app.sendBroadcast(new Intent("com.lanlemex.bbs.MsgService").putExtra("notes", 4));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("4", text(mine, R.id.notes));
    }

    @Test
    public void dailyCheckInAddsTheBonus() throws Exception {
        UserCentre.signUp("bonus");
        View mine = mine();
        mine.findViewById(R.id.qiandao).performClick();
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        // On a new account the card then shows the 5-coin bonus, and the button reads as already
        // checked in. The dialog's negative button opens thread 135795.
        assertEquals("签到成功，获得5鱼币", dialog().getContentView().getText().toString());
        assertEquals("5", text(mine, R.id.mygolds));
        assertEquals("今日已签", text(mine, R.id.qiandao));
        dialog().getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals(app.appdomain + "/t/135795", shadowOf(app).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void signOutEndsTheSession() throws Exception {
        String token = UserCentre.signUp("out");
        View mine = mine();
        mine.findViewById(R.id.sign_out).performClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        Screens.waitUntil(() -> app.username.isEmpty());
        // The default "x" shows that the bbstoken preference is stored as an empty string rather
        // than removed.
        assertEquals("", SharedPreferencesUtil.getData(app, "bbstoken", "x"));
        assertEquals("注销成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.sign_in).getVisibility());
        // After sign-out, the server itself also rejects the old token.
        assertTrue(UserCentre.call(app.appdomain + "/index/app/userinfo", "lytoken", token).contains("请先登录"));
    }

    @Test
    public void moonModeTurnsTheShellNight() throws Exception {
        // Clearing first means the switch below recreates only this test's shell.
        forgetOpenActivities();
        View mine = mine();
        ((SwitchCompat) mine.findViewById(R.id.switch_moon)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, SharedPreferencesUtil.getData(app, "moon", false));
        assertTrue(app.is_moon);
        assertEquals(Theme.DARK, app.theme);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void cacheRowShowsAndClearsTheCache() throws Exception {
        File junk = new File(app.getCacheDir(), "junk.bin");
        try (RandomAccessFile f = new RandomAccessFile(junk, "rw")) {
            // 3 << 20 is 3,145,728 bytes, and the label before clearing must end in MB. Clearing
            // deletes the file and changes the label.
            f.setLength(3 << 20);
        }
        View mine = mine();
        String before = text(mine, R.id.cachesize);
        assertTrue(before, before.endsWith("MB"));
        mine.findViewById(R.id.cache).performClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(junk.exists());
        assertNotEquals(before, text(mine, R.id.cachesize));
        assertEquals("缓存清理成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rowsOpenTheirScreens() throws Exception {
        UserCentre.signUp("rows");
        View mine = mine();
        // rows and screens pair up by index, as do pages and urls below. A row added to one array
        // needs its partner in the other.
        int[] rows = {R.id.msg, R.id.favor, R.id.follow, R.id.fan, R.id.history, R.id.blacklist, R.id.change_avatar, R.id.setting, R.id.theme};
        Class<?>[] screens = {MsgActivity.class, FavorActivity.class, FollowsActivity.class, FansActivity.class, HistoryActivity.class,
                BlackListActivity.class, AvatarActivity.class, SettingActivity.class, ThemeActivity.class};
        for (int i = 0; i < rows.length; i++) assertEquals(screens[i].getName(), opened(mine, rows[i]).getComponent().getClassName());
        // The post row opens a screen with the signed-in user's name as its username extra.
        assertEquals(app.username, opened(mine, R.id.post).getStringExtra("username"));
        int[] pages = {R.id.tuiguang, R.id.reply, R.id.shop, R.id.guize};
        // The invite URL is on the bbs domain; the other three are on the app domain.
        String[] urls = {app.bbsdomain + "/index/user/getInviteUrl", app.appdomain + "/index/user/appreply", app.appdomain + "/index/index/shop", app.appdomain + "/t/38013"};
        for (int i = 0; i < pages.length; i++) {
            Intent page = opened(mine, pages[i]);
            assertEquals(LeyuWebActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(urls[i], page.getStringExtra("url"));
        }
    }

    @Test
    public void guestOrExpiredTokenIsSentToSignIn() {
        // With an expired token, building the tab clears the user name and shows the sign-in
        // button.
        app.bbstoken = "lytoken=expired";
        app.username = "expired";
        View mine = mine();
        assertEquals("", app.username);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.sign_in).getVisibility());
        // Each of these rows sends a guest to LoginActivity on the /signin page. Check-in instead
        // shows a dialog asking the user to sign in.
        for (int row : new int[]{R.id.sign_in, R.id.msg, R.id.post, R.id.favor, R.id.blacklist, R.id.reply, R.id.shop, R.id.tuiguang, R.id.change_avatar}) {
            Intent login = opened(mine, row);
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
            assertEquals(app.appdomain + "/signin", login.getStringExtra("url"));
        }
        mine.findViewById(R.id.qiandao).performClick();
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("请先登录", dialog().getContentView().getText().toString());
    }
}
