package com.lanlemex.bbs.leyuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanlemex.bbs.leyuapp.database.HistoryDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** A user's page: their threads with refresh and load more, follow and unfollow, blacklist. */
@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {
    private LeyuApp app;
    private UserActivity screen;
    private RecyclerView list;
    private TextView follow;

    @Before
    public void setUp() {
        app = (LeyuApp) RuntimeEnvironment.getApplication();
        Screens.waitUntil(() -> "http://app.forum.standin".equals(app.appdomain));
    }

    private void open(String username) {
        screen = Robolectric.buildActivity(UserActivity.class, new Intent(app, UserActivity.class).putExtra("username", username)).setup().get();
        list = screen.findViewById(R.id.recyclerview);
        follow = screen.findViewById(R.id.guanzhu);
        // Both outcomes end the wait: a known user gets an adapter, and an unknown one finishes
        // the activity without ever getting one.
        Screens.waitUntil(() -> screen.isFinishing() || list.getAdapter() != null);
        Screens.settle();
    }

    private void tapFollow(String then, String toast) {
        follow.performClick();
        Screens.waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(then, follow.getText().toString());
    }

    private void blacklist() {
        screen.findViewById(R.id.more).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's click listener is called directly with the blacklist item; confirming the
        // dialog then sends the request.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_black));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void threadsRefreshAndLoadMoreAndOpenWithHistory() throws Exception {
        String token = Screens.signIn("社区小助手", "admin888");
        // Five fresh threads guarantee more rows than the first page's 10, so the scroll to the
        // end below has a second page to fetch.
        for (int i = 0; i < 5; i++) Rows.call(token, "/index/post/mpost", "type", "thread", "bid", "1", "title", "UserActivityTest " + i, "content", "站务");
        open("社区小助手");
        String counts = ((TextView) screen.findViewById(R.id.fan_follow)).getText().toString();
        assertTrue(counts, counts.matches("帖子 \\d+ \\| 关注 \\d+ \\| 粉丝 \\d+"));
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        assertEquals(10, adapter.getData().size());
        Rows.toEnd(list);
        Screens.waitUntil(() -> adapter.getData().size() > 10);

        Rows.call(token, "/index/post/mpost", "type", "thread", "bid", "1", "title", "UserActivityTest new", "content", "站务");
        // Scrolling far up puts the list at its top so the pull can refresh it; the first row must
        // then be the thread just posted.
        list.scrollBy(0, -100000);
        Rows.pull(screen.findViewById(R.id.refreshLayout));
        Screens.waitUntil(() -> "UserActivityTest new".equals(Rows.column(list, R.id.mytitle).get(0)));

        Rows.click(list, 0);
        Intent thread = shadowOf(app).getNextStartedActivity();
        // Opening a row starts ThreadActivity with the row's thread URL and writes a history
        // entry; the first entry's tid and subject must be the tapped thread's.
        assertEquals(app.appdomain + "/t/" + HistoryDao.queryAll().get(0).getTid(), thread.getStringExtra("url"));
        assertEquals("UserActivityTest new", HistoryDao.queryAll().get(0).getSubject());
    }

    @Test
    public void aFailedPageIsAskedForAgainByTheNextLoadMore() throws Exception {
        String token = Screens.signIn("社区小助手", "admin888");
        // Eleven new threads make a second page exist however many the user had before.
        for (int i = 0; i < 11; i++) Rows.call(token, "/index/post/mpost", "type", "thread", "bid", "1", "title", "UserActivityTest " + i, "content", "站务");
        open("社区小助手");
        List<String> asked = Rows.failAndRetry(list, Screens.watch("&page="));
        // Both requests matched by "&page=" must ask for the same page, so a failed page is not
        // skipped.
        assertEquals(asked.get(0), asked.get(1));
    }

    @Test
    public void followUnfollowAndBlacklistWhenSignedIn() throws Exception {
        String token = Rows.user("alice", "alice123");
        // The app keeps a follow count: unfollowing must lower it by one, and following again must
        // restore it.
        int follows = app.follows;
        open("数码控");
        assertEquals("取消关注", follow.getText().toString());
        tapFollow("关注作者", "已取消关注");
        assertEquals(follows - 1, app.follows);
        tapFollow("取消关注", "关注成功");
        assertEquals(follows, app.follows);

        open("学霸君");
        blacklist();
        Screens.waitUntil(() -> "已加入黑名单".equals(ShadowToast.getTextOfLatestToast()));
        Rows.call(token, "/index/user/blacklist", "type", "unblack", "blackuid", "7");
    }

    @Test
    public void aGuestCannotFollowOrBlacklist() {
        open("数码控");
        // For a guest the button text stays as it was and only a sign-in toast appears.
        tapFollow("关注作者", "请先登录");
        blacklist();
        assertEquals("请先登录再进行此操作！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnknownUserIsReportedAndClosed() {
        open("没有这个人");
        // An unknown name makes the activity show a toast and finish rather than show an empty
        // list.
        Screens.waitUntil(() -> screen.isFinishing());
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
    }
}
