/*
 * Tests the message centre and the two screens it opens, the system notes and the blacklist.
 * Unread counts are seeded on the app's fields or passed as intent extras before the screen is
 * built. Server data is prepared through the UserCentre helpers: an account is registered or
 * signed up, and a follow or blacklist call is posted for it. Failures come from a Screens.watch
 * on the request url. Toasts and dialogs are read from Robolectric's shadows once waitUntil has
 * idled the main looper far enough.
 */
package com.lanlemex.bbs.leyuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The message centre (MsgActivity) and the screens it opens: system notes and the blacklist. */
@RunWith(RobolectricTestRunner.class)
public class MsgActivityTest {
    private LeyuApp app;

    @Before
    public void setUp() {
        // The app as prepared by UserCentre, shared by the UserCentre calls these tests make.
        app = UserCentre.app();
    }

    /**
     * A hidden badge reads as "", so a count that was cleared and one never shown compare the
     * same.
     */
    private static String badge(MsgActivity msg, int id) {
        TextView badge = msg.findViewById(id);
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    /**
     * Returns the intent the tap launched, or null when the tap started nothing.
     */
    private Intent opened(MsgActivity msg, int id) {
        msg.findViewById(id).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void rowsOpenTheirPagesAndClearTheirCounts() {
        // The three counts add up to 6, the same as notes, so the final 0 shows that opening each
        // row subtracted its own count from the total.
        app.replys = 2;
        app.atcounts = 1;
        app.systemnotes = 3;
        app.notes = 6;
        MsgActivity msg = Robolectric.buildActivity(MsgActivity.class).setup().get();
        assertEquals("2", badge(msg, R.id.reply_note));
        assertEquals("1", badge(msg, R.id.at_note));
        assertEquals("3", badge(msg, R.id.system_note));
        assertEquals(app.appdomain + "/index/user/replynote", opened(msg, R.id.reply).getStringExtra("url"));
        assertEquals(app.appdomain + "/index/user/atnote", opened(msg, R.id.at).getStringExtra("url"));
        assertEquals(SystemnoteActivity.class.getName(), opened(msg, R.id.system).getComponent().getClassName());
        assertEquals(BlackListActivity.class.getName(), opened(msg, R.id.black).getComponent().getClassName());
        // All three badges joined give "" only when every one of them is hidden.
        assertEquals("", badge(msg, R.id.reply_note) + badge(msg, R.id.at_note) + badge(msg, R.id.system_note));
        assertEquals(0, app.notes);
    }

    @Test
    public void openedFromTheNoticeBackGoesToTheShell() {
        app.notes = 9;
        // With msgFlag set, the counts come from the extras instead of the app fields: 1 + 2 + 0 =
        // 3 replaces the 9 in notes.
        Intent notice = new Intent(app, MsgActivity.class).putExtra("msgFlag", true).putExtra("replys", 1).putExtra("atcounts", 2).putExtra("systemnotes", 0);
        MsgActivity msg = Robolectric.buildActivity(MsgActivity.class, notice).setup().get();
        assertEquals(3, app.notes);
        assertEquals("2", badge(msg, R.id.at_note));
        // Back on a screen opened from the notice starts MainActivity rather than only closing,
        // and the screen still finishes.
        msg.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(msg.isFinishing());
    }

    @Test
    public void systemNotesListAndCopyTheCode() throws Exception {
        // The follower's name carries a code between two ￥ signs; the long press below is expected
        // to copy only K8z1, the text between them. fan[0] is the name and fan[1] the token.
        String[] fan = UserCentre.register("红包#口令#￥K8z1￥");
        UserCentre.signUp("sys");
        // The follower follows the signed-up user, which gives that user a system note naming the
        // follower.
        UserCentre.call(app.appdomain + "/index/user/follow", "lytoken", fan[1], "username", app.username);
        SystemnoteActivity notes = Robolectric.buildActivity(SystemnoteActivity.class).setup().get();
        RecyclerView list = notes.findViewById(R.id.recyclerview);
        Screens.waitUntil(() -> list.getAdapter() != null);
        // Row 0 is the notice about keeping notes for 30 days; the follow note is row 1.
        assertTrue(((TextView) UserCentre.row(list, 0).findViewById(R.id.noteText)).getText().toString().contains("系统消息保留最近 30 天"));
        View note = UserCentre.row(list, 1);
        assertTrue(((TextView) note.findViewById(R.id.note)).getText().toString().contains(fan[0] + " 关注了您"));
        note.performLongClick();
        assertEquals("K8z1", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        assertEquals("口令已成功复制到系统剪切板！", ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
    }

    @Test
    public void noSystemNotesOrAnExpiredToken() throws Exception {
        UserCentre.signUp("none");
        Robolectric.buildActivity(SystemnoteActivity.class).setup();
        // An account with no notes gets a toast, not a list.
        Screens.waitUntil(() -> "您暂时没有系统消息！".equals(ShadowToast.getTextOfLatestToast()));
        // An expired lytoken cookie makes the load answer with the sign-in toast.
        app.bbstoken = "lytoken=expired;";
        Robolectric.buildActivity(SystemnoteActivity.class).setup();
        Screens.waitUntil(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void systemNotesAfterAFailedOrEmptyLoadComeWithAPullAndAnExpiredRefreshIsShown() throws Exception {
        UserCentre.signUp("later");
        Screens.Watch notes = Screens.watch("appsystemnote");
        // While down is set, every appsystemnote request fails as with no network.
        notes.down = true;
        SystemnoteActivity screen = Robolectric.buildActivity(SystemnoteActivity.class).setup().get();
        Screens.waitUntil(() -> "请求错误".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed load the loading view must be hidden, or the screen would wait forever.
        assertEquals(View.GONE, screen.findViewById(R.id.loading).getVisibility());
        notes.down = false;
        View layout = screen.findViewById(R.id.refreshLayout);
        // Pulling after the network is back loads again and finds no notes yet.
        Rows.pull(layout);
        Screens.waitUntil(() -> "您暂时没有系统消息！".equals(ShadowToast.getTextOfLatestToast()));

        String[] fan = UserCentre.register("fan");
        UserCentre.call(app.appdomain + "/index/user/follow", "lytoken", fan[1], "username", app.username);
        // A follow creates a note, so this pull fills the list.
        Rows.pull(layout);
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        Screens.waitUntil(() -> list.getAdapter() != null);
        int rows = list.getAdapter().getItemCount();
        app.bbstoken = "lytoken=expired;";
        Rows.pull(layout);
        Screens.waitUntil(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        // A refresh with an expired token shows the toast but keeps the rows already shown.
        assertEquals(rows, list.getAdapter().getItemCount());
    }

    @Test
    public void blacklistListsAndRemovesAUser() throws Exception {
        String token = UserCentre.signUp("black");
        // Puts bob on the user's blacklist through the server, so the screen has one row to load.
        UserCentre.call(app.appdomain + "/index/user/blacklist", "lytoken", token, "type", "black", "username", "bob");
        RecyclerView list = Robolectric.buildActivity(BlackListActivity.class).setup().get().findViewById(R.id.recyclerView);
        Screens.waitUntil(() -> ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() == 1);
        View row = UserCentre.row(list, 0);
        assertEquals("bob", ((TextView) row.findViewById(R.id.username)).getText().toString());
        row.findViewById(R.id.cancel).performClick();
        Screens.waitUntil(() -> ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().isEmpty());
        assertEquals("已移出黑名单", ShadowToast.getTextOfLatestToast());
        // Once the data is empty, row 0 turns into the empty-words view.
        Screens.waitUntil(() -> UserCentre.row(list, 0).findViewById(R.id.emptyWords) != null);
    }

    @Test
    public void blacklistForAGuestOrAnExpiredToken() throws Exception {
        String token = UserCentre.signUp("guest");
        UserCentre.call(app.appdomain + "/index/user/blacklist", "lytoken", token, "type", "black", "username", "bob");
        // userid 0 makes the client treat the user as a guest while the token still works, so the
        // list loads but removing is refused.
        app.userid = 0;
        RecyclerView list = Robolectric.buildActivity(BlackListActivity.class).setup().get().findViewById(R.id.recyclerView);
        Screens.waitUntil(() -> ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() == 1);
        UserCentre.row(list, 0).findViewById(R.id.cancel).performClick();
        assertEquals("请先登录再进行此操作！", ShadowToast.getTextOfLatestToast());
        app.bbstoken = "lytoken=expired;";
        RecyclerView expired = Robolectric.buildActivity(BlackListActivity.class).setup().get().findViewById(R.id.recyclerView);
        // With an expired token the list shows a retry row instead of users.
        Screens.waitUntil(() -> UserCentre.row(expired, 0).findViewById(R.id.online_error_btn_retry) != null);
    }
}
