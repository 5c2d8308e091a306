/*
 * Opens the main activity on tab index 2, picks the board fragment's view out of its fragments,
 * and reads categories and board names from the views that fragment builds. Board lists arrive
 * asynchronously, so boards() waits until named rows or an empty-state view are present and
 * returns either the names or the empty text as a single entry. Tests cover the retry after a
 * failed first load, category switching and its stored choice, the sign-in gate on followed
 * boards, the visit count kept when a board opens, and the entries that open other screens.
 */
package com.lanlemex.bbs.leyuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanlemex.bbs.leyuapp.database.BankuaiDao;
import com.lanlemex.bbs.leyuapp.fragment.BankuaiTestFragment;
import com.lanlemex.bbs.leyuapp.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The 版块 tab: categories, each category's boards, the followed-users and search entries, opening a board. */
@RunWith(RobolectricTestRunner.class)
public class BankuaiFragmentTest {
    private LeyuApp app;
    private View tab;

    @Before
    public void setUp() {
        app = (LeyuApp) RuntimeEnvironment.getApplication();
        Screens.waitUntil(() -> "http://app.forum.standin".equals(app.appdomain));
    }

    private void open() {
        // Tab extra 2 selects this tab; tab holds the view of the last matching fragment found,
        // and keeps its earlier value if none matches.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("tab", 2)).setup().get();
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof BankuaiTestFragment) tab = f.getView();
    }

    private RecyclerView grid() {
        // Looked up on every call because after a category switch the list under this id can be a
        // different one, as the followed category's own refresh layout below shows.
        return tab.findViewById(R.id.recyclerview);
    }

    /** The boards shown once the category's list has arrived. */
    private List<String> boards() {
        // Either a list with at least one named row or the empty-state view ends the wait; rows
        // without a name view alone do not.
        Screens.waitUntil(() -> grid().getChildCount() > 0 && !Rows.column(grid(), R.id.name).isEmpty()
                || grid().findViewById(R.id.emptyWords) != null);
        TextView empty = grid().findViewById(R.id.emptyWords);
        return empty != null ? Arrays.asList(empty.getText().toString()) : Rows.column(grid(), R.id.name);
    }

    private void category(String name) {
        LinearLayout cats = tab.findViewById(R.id.catNamesLayout);
        // Clicks every label that matches, then settles so the chosen category's list can start
        // loading.
        for (int i = 0; i < cats.getChildCount(); i++)
            if (name.equals(((TextView) cats.getChildAt(i).findViewById(R.id.catText)).getText().toString())) cats.getChildAt(i).performClick();
        Screens.settle();
    }

    @Test
    public void aRetriedFirstLoadBringsRefreshBackAndAFailedPullEnds() throws Exception {
        Rows.user("alice", "alice123");
        Screens.Watch forums = Screens.watch("getforums");
        // With the forums request down, the first load shows only the retry view, and
        // pull-to-refresh is expected to stay disabled until the retry succeeds.
        forums.down = true;
        open();
        Screens.waitUntil(() -> grid().findViewById(R.id.online_error_btn_retry) != null);
        SwipeRefreshLayout layout = (SwipeRefreshLayout) grid().getParent();
        assertFalse(layout.isEnabled());
        forums.down = false;
        ((View) grid().findViewById(R.id.online_error_btn_retry).getParent()).performClick();
        assertEquals("关注动态", boards().get(0));
        assertTrue(layout.isEnabled());

        category("关注");
        boards();
        SwipeRefreshLayout followed = (SwipeRefreshLayout) grid().getParent();
        // Counts requests so far and then fails the next one: the pull must send a new request,
        // and its spinner must still stop although that request fails.
        int asked = forums.urls.size();
        forums.down = true;
        Rows.pull(followed);
        Screens.waitUntil(() -> forums.urls.size() > asked && !followed.isRefreshing());
    }

    @Test
    public void categoriesComeFromTheConfigurationAndSwitchTheBoards() {
        open();
        LinearLayout cats = tab.findViewById(R.id.catNamesLayout);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < cats.getChildCount(); i++) names.add(((TextView) cats.getChildAt(i).findViewById(R.id.catText)).getText().toString());
        // The expected labels come from one |-separated string; the first category's boards show
        // by default, with the followed-dynamics tile first.
        assertEquals(Arrays.asList("推荐|关注|玩机|学习|影音|游戏|休闲|站务".split("\\|")), names);
        assertEquals(Arrays.asList("关注动态", "精品软件", "影视资源", "闲聊灌水", "福利线报"), boards());

        category("玩机");
        assertEquals(Arrays.asList("精品软件", "手机玩机"), boards());
        assertEquals("玩机", SharedPreferencesUtil.getData(app, "selectedCatName", ""));
    }

    @Test
    public void followedBoardsNeedSignIn() throws Exception {
        open();
        category("关注");
        // Signed out, the followed category shows only the empty-state text, which boards()
        // returns as its single entry.
        assertEquals(Arrays.asList("暂时没有发现相关内容"), boards());

        Screens.signIn("alice", "alice123");
        open();
        // Waits for the signed-in user id before switching, so the followed list is requested for
        // that user.
        Screens.waitUntil(() -> app.userid == 2);
        category("关注");
        assertEquals(Arrays.asList("精品软件", "福利线报"), boards());
    }

    @Test
    public void openingABoardCountsTheVisit() {
        open();
        boards();
        // Opens child 2, the first ordinary board after the rows at 0 and 1, twice; the cursor for
        // board 7 must gain one row per visit, 1 and then 2.
        for (int visit = 1; visit <= 2; visit++) {
            Rows.click(grid(), 2);
            Intent forum = shadowOf(app).getNextStartedActivity();
            assertEquals(ForumActivity.class.getName(), forum.getComponent().getClassName());
            assertEquals("7", forum.getStringExtra("bid"));
            assertEquals("精品软件", forum.getStringExtra("nickname"));
            assertEquals(visit, (long) BankuaiDao.query(7).getCount());
        }
    }

    @Test
    public void focusTileAndSearchHeaderOpenTheirScreens() {
        open();
        boards();
        // Child 1 is the followed-dynamics tile; the search header then opens the search screen
        // with board id "0" and an empty board name.
        Rows.click(grid(), 1);
        assertEquals(FocusActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        grid().findViewById(R.id.search_layout).performClick();
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals(ForumSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("0", search.getStringExtra("bid"));
        assertEquals("", search.getStringExtra("bbsname"));
    }
}
