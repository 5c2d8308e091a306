/*
 * Tests the screen that lists threads by the users the current account follows, in three states:
 * signed in and following users who have posted, signed in and following nobody, and a guest.
 * setUp waits until app.appdomain holds the expected domain, because the thread URLs checked below
 * are built from it. Opening a thread must also record it in history, which is read back through
 * HistoryDao.
 */
package com.lanlemex.bbs.leyuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlemex.bbs.leyuapp.database.HistoryDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The followed users' threads, for a signed-in user and for a guest. */
@RunWith(RobolectricTestRunner.class)
public class FocusActivityTest {
    private LeyuApp app;
    private RecyclerView list;

    @Before
    public void setUp() {
        app = (LeyuApp) RuntimeEnvironment.getApplication();
        Screens.waitUntil(() -> "http://app.forum.standin".equals(app.appdomain));
    }

    private void open() {
        // Builds a fresh screen for the current account and keeps only its list, so each call
        // reloads from scratch.
        list = Robolectric.buildActivity(FocusActivity.class).setup().get().findViewById(R.id.recyclerview);
    }

    private String emptyWords() {
        // The empty view is placed inside the list only after the load answers, so its text is
        // read once it exists.
        Screens.waitUntil(() -> list.findViewById(R.id.emptyWords) != null);
        return ((TextView) list.findViewById(R.id.emptyWords)).getText().toString();
    }

    @Test
    public void followedUsersThreadsOpenWithHistory() throws Exception {
        Rows.user("alice", "alice123");
        open();
        Screens.waitUntil(() -> !Rows.column(list, R.id.mytitle).isEmpty());
        // Every author shown must be one of the two users that the seeded account follows.
        for (String author : Rows.column(list, R.id.author)) assertTrue(author, Arrays.asList("数码控", "影迷老王").contains(author));

        String title = Rows.column(list, R.id.mytitle).get(0);
        Rows.click(list, 0);
        Intent thread = shadowOf(app).getNextStartedActivity();
        assertEquals(ThreadActivity.class.getName(), thread.getComponent().getClassName());
        // HistoryDao.queryAll().get(0) is taken as the entry written by this click; its tid must
        // be in the opened URL, and its subject must equal the title that was clicked.
        assertEquals(app.appdomain + "/t/" + HistoryDao.queryAll().get(0).getTid(), thread.getStringExtra("url"));
        assertEquals(title, HistoryDao.queryAll().get(0).getSubject());
    }

    @Test
    public void aFailedPageIsAskedForAgainByTheRetry() throws Exception {
        String alice = Screens.signIn("alice", "alice123");
        // Eleven new threads are more than one page, so scrolling will request a second page that
        // can then be failed.
        for (int i = 0; i < 11; i++) Rows.call(alice, "/index/post/mpost", "type", "thread", "bid", "8", "title", "FocusActivityTest " + i, "content", "新帖");
        String me = UserCentre.signUp("fan");
        UserCentre.call(app.appdomain + "/index/user/follow", "lytoken", me, "username", "alice");
        open();
        // The test waits for more than one row, so the first page has loaded before page requests
        // are failed.
        Screens.waitUntil(() -> Rows.column(list, R.id.mytitle).size() > 1);
        List<String> asked = Rows.failAndRetry(list, Screens.watch("appfocuslist"));
        assertEquals(asked.get(0), asked.get(1));
    }

    @Test
    public void aGuestOrAUserFollowingNobodyIsToldWhy() throws Exception {
        open();
        // A guest gets the sign-in hint, not an empty list.
        assertEquals("您还没有登录，建议您登录后再刷新此页", emptyWords());

        // This account follows nobody, so it gets the follow-some-users hint instead of the
        // sign-in hint.
        Rows.user("社区小助手", "admin888");
        open();
        assertEquals("您关注的用户还没有发表帖子\n快多去关注一些用户吧!", emptyWords());
    }
}
