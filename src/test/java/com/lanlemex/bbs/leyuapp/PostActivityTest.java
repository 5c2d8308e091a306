/*
 * Tests the screen listing one user's threads, opened with a "username" extra. Some tests sign in
 * as bob first through asBob, others open it signed out. Paging and refresh are driven through the
 * Rows helpers against a Screens.watch on appuserlistv2 requests, which can fail or answer with a
 * fixed body. Results are read from rows, toasts and the follow label after waiting on the main
 * looper.
 */
package com.lanlemex.bbs.leyuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** One user's threads (nothing in the app opens this screen), started with the "username" it reads. */
@RunWith(RobolectricTestRunner.class)
public class PostActivityTest {
    private LeyuApp app;
    /**
     * Set by open or by the paging test; each test builds its own screen.
     */
    private PostActivity screen;

    @Before
    public void setUp() {
        app = (LeyuApp) RuntimeEnvironment.getApplication();
        // Idles the main looper until appdomain holds the expected address, so no screen is built
        // before it is set.
        Screens.waitUntil(() -> "http://app.forum.standin".equals(app.appdomain));
    }

    private void open() {
        // The username extra is passed percent-encoded.
        screen = Robolectric.buildActivity(PostActivity.class, new Intent(app, PostActivity.class).putExtra("username", "%E6%95%B0%E7%A0%81%E6%8E%A7")).setup().get();
    }

    private void asBob() throws Exception {
        // Signs in for the cookie, then sets userid and username on the app by hand, since
        // MainActivity is not run to load them.
        Screens.signIn("bob", "bob12345");
        app.userid = 3;
        app.username = "bob";
        open();
    }

    @Test
    public void listsTheUsersThreadsAndOpensOne() throws Exception {
        asBob();
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        assertEquals("数码控", ((Toolbar) screen.findViewById(R.id.thread_bar)).getTitle().toString());
        // Row 0 is a header whose count text starts with "帖子 "; threads start at row 1.
        View header = TalentActivityTest.row(list, 0);
        assertTrue(((TextView) header.findViewById(R.id.fan_follow)).getText().toString().startsWith("帖子 "));
        View first = TalentActivityTest.row(list, 1);
        String tid = ((TextView) first.findViewById(R.id.mytid)).getText().toString();
        first.performClick();
        // Tapping a thread opens the url made of the domain, /t/ and the thread id shown in the
        // row.
        assertEquals(app.appdomain + "/t/" + tid, shadowOf(app).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void followsAndUnfollowsTheAuthor() throws Exception {
        asBob();
        TextView follow = screen.findViewById(R.id.guanzhu);
        Screens.waitUntil(() -> follow.getText().length() > 0);
        // The starting label depends on earlier follows by the same account, so the expected label
        // after a tap is the opposite of whichever is shown.
        String before = follow.getText().toString(), after = before.equals("关注作者") ? "取消关注" : "关注作者";
        follow.performClick();
        Screens.waitUntil(() -> follow.getText().toString().equals(after));
        follow.performClick();
        Screens.waitUntil(() -> follow.getText().toString().equals(before));
    }

    @Test
    public void aFailedPageIsAskedForAgainAndARefreshAfterTheEndPagesAgain() throws Exception {
        String[] author = UserCentre.register("post");
        // Eleven threads by a fresh author, so the list has more to load after its first page.
        for (int i = 0; i < 11; i++)
            UserCentre.call(app.bbsdomain + "/index/post/mpost", "lytoken", author[1], "type", "thread", "bid", "8", "title", "PostActivityTest " + i, "content", "新帖");
        screen = Robolectric.buildActivity(PostActivity.class, new Intent(app, PostActivity.class).putExtra("username", author[0])).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        TalentActivityTest.row(list, 1);
        Screens.Watch pages = Screens.watch("appuserlistv2");
        List<String> asked = Rows.failAndRetry(list, pages);
        // The page that failed is asked for again with the same url, so no page is skipped after a
        // failure.
        assertEquals(asked.get(0), asked.get(1));
        // Scrolls on until the list reports with a toast that everything is loaded.
        Screens.waitUntil(() -> {
            Rows.toEnd(list);
            return "已全部加载完成！".equals(ShadowToast.getTextOfLatestToast());
        });

        // Back to the top so the pull reaches the refresh layout.
        list.scrollBy(0, -100000);
        Rows.refresh(screen.findViewById(R.id.refreshLayout), pages);
        String next = Rows.nextPage(list, pages);
        // After a refresh the next page asked for is page 1 again, so paging restarts rather than
        // stopping at the old end.
        assertTrue(next, next.contains("&page=1&"));
    }

    @Test
    public void aRefreshAnsweredWithAnErrnoShowsItAndKeepsTheList() {
        open();
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        TalentActivityTest.row(list, 1);
        int rows = list.getAdapter().getItemCount();
        // The refresh gets a fixed errno answer; its msg must be shown and the loaded rows left as
        // they were.
        Screens.watch("appuserlistv2").body = "{\"errno\":1,\"msg\":\"用户不存在\"}";
        Rows.pull(screen.findViewById(R.id.refreshLayout));
        Screens.waitUntil(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(rows, list.getAdapter().getItemCount());
    }

    @Test
    public void aFailedFollowReturnsTheLabel() {
        open();
        TextView follow = screen.findViewById(R.id.guanzhu);
        // Signed out, the label starts as the follow label; a failed follow must put the same
        // label back.
        Screens.waitUntil(() -> "关注作者".equals(follow.getText().toString()));
        follow.performClick();
        Screens.waitUntil(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("关注作者", follow.getText().toString());
    }
}
