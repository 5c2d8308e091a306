/*
 * Opens MainActivity on tab 1, finds the HomeFragment's RecyclerView among the fragment manager's
 * fragments and waits for rows to appear. Tests post through the server with Screens.signIn and
 * Rows.call to shape the hot list, flip the orderPost preference and pause and resume so the
 * fragment picks it up. Rows helpers pull to refresh, scroll to the end and fail, then retry, a
 * page. The list field is set only once open or the error test has built the activity.
 */
package com.lanlemex.bbs.leyuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanlemex.bbs.leyuapp.database.HistoryBean;
import com.lanlemex.bbs.leyuapp.database.HistoryDao;
import com.lanlemex.bbs.leyuapp.fragment.HomeFragment;
import com.lanlemex.bbs.leyuapp.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The 推荐 tab: hot lists by reply and by thread, refresh, load more, open a thread. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private LeyuApp app;
    private ActivityController<MainActivity> main;
    private RecyclerView list;

    @Before
    public void setUp() {
        app = (LeyuApp) RuntimeEnvironment.getApplication();
        Screens.waitUntil(() -> "http://app.forum.standin".equals(app.appdomain));
    }

    private void open() {
        // The tab extra of 1 opens MainActivity on the home tab.
        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("tab", 1)).setup();
        for (Fragment f : main.get().getSupportFragmentManager().getFragments())
            if (f instanceof HomeFragment) list = f.getView().findViewById(R.id.recyclerview);
        Screens.waitUntil(() -> list.getChildCount() > 1);
    }

    private List<String> titles() {
        return Rows.column(list, R.id.mytitle);
    }

    @Test
    public void hotListByReplyThenByThreadOnRefresh() throws Exception {
        // nanoTime makes the title unique per run, so the checks find this thread and not one
        // posted by an earlier run.
        String token = Screens.signIn("alice", "alice123"), title = "HomeFragmentTest " + System.nanoTime();
        // A new thread and a reply to thread 112 are posted before the screen opens. The first,
        // reply-ordered list then shows a fixed title on top and the new thread second.
        Rows.call(token, "/index/post/mpost", "type", "thread", "bid", "8", "title", title, "content", "新帖");
        Rows.call(token, "/index/post/mpost", "type", "reply", "tid", "112", "content", "顶");
        open();
        assertEquals("周末去哪里玩比较好", titles().get(0));
        assertEquals(title, titles().get(1));

        // With orderPost true, and the activity paused and resumed so the fragment reads it again,
        // the next refresh orders by thread, which puts the new thread first.
        SharedPreferencesUtil.saveData(app, "orderPost", true);
        main.pause().resume();
        // The list's parent is the SwipeRefreshLayout that the pull acts on.
        Rows.pull((View) list.getParent());
        Screens.waitUntil(() -> title.equals(titles().get(0)));
    }

    @Test
    public void loadMoreAppendsTheNextPageAlsoAfterARefreshThatFollowsTheEnd() {
        open();
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        // The first load brings ten rows; reaching the last page must append more.
        assertEquals(10, adapter.getData().size());
        Rows.toLastPage(list);
        assertTrue(adapter.getData().size() > 10);

        // Scrolling far up returns to the top so the pull can start. The refresh resets the data
        // to ten rows, and reaching the end again must still append, so the end state from before
        // the refresh must not block loading more.
        list.scrollBy(0, -100000);
        Rows.pull((View) list.getParent());
        Screens.waitUntil(() -> adapter.getData().size() == 10);
        Rows.toEnd(list);
        Screens.waitUntil(() -> adapter.getData().size() > 10);
    }

    @Test
    public void aFailedPageIsAskedForAgainByTheRetry() {
        open();
        // failAndRetry returns the URL asked by the failed attempt and the URL asked by the retry;
        // equal URLs mean the retry asks for the same page.
        List<String> asked = Rows.failAndRetry(list, Screens.watch("apphotlist?page="));
        assertEquals(asked.get(0), asked.get(1));
    }

    @Test
    public void aRefreshThatGetsNoJsonKeepsTheListAndARetriedFirstLoadBringsRefreshBack() {
        Screens.Watch first = Screens.watch("apphotlist?v=");
        // The watch on "apphotlist?v=" matches the first load; marking it down makes that load
        // fail, so the error view with its retry button appears.
        first.down = true;
        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("tab", 1)).setup();
        for (Fragment f : main.get().getSupportFragmentManager().getFragments())
            if (f instanceof HomeFragment) list = f.getView().findViewById(R.id.recyclerview);
        Screens.waitUntil(() -> list.findViewById(R.id.online_error_btn_retry) != null);
        SwipeRefreshLayout layout = (SwipeRefreshLayout) list.getParent();
        // Refresh stays disabled while the first load has failed, and the retry that succeeds must
        // enable it again.
        assertFalse(layout.isEnabled());
        first.down = false;
        ((View) list.findViewById(R.id.online_error_btn_retry).getParent()).performClick();
        Screens.waitUntil(() -> titles().size() > 1);
        assertTrue(layout.isEnabled());

        // A non-JSON answer to a refresh must end the refresh and leave the ten rows already
        // shown.
        first.body = "<html>busy</html>";
        Rows.pull(layout);
        Screens.waitUntil(() -> !layout.isRefreshing());
        assertEquals(10, ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size());
    }

    @Test
    public void openingAThreadRecordsItInHistory() {
        open();
        String title = titles().get(0);
        // One tap both starts ThreadActivity and records a history entry with that row's subject;
        // the url is appdomain plus "/t/" plus the recorded tid.
        Rows.click(list, 0);
        Intent thread = shadowOf(app).getNextStartedActivity();
        assertEquals(ThreadActivity.class.getName(), thread.getComponent().getClassName());
        HistoryBean seen = HistoryDao.queryAll().get(0);
        assertEquals(title, seen.getSubject());
        assertEquals(app.appdomain + "/t/" + seen.getTid(), thread.getStringExtra("url"));
        assertTrue(seen.getTime() > 0);
    }
}
