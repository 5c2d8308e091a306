/*
 * Tests the fans screen and the followed-users screen, which page, refresh and open users the same
 * way, so each scenario is a private helper run once for each screen class. eleven() first seeds a
 * fresh signed-in user with eleven relations through the server API and only then builds the
 * screen. Eleven is one more than the first page of ten, so loading more must add exactly one row.
 * The helpers then intercept page requests with Screens.watch to fail, retry and refresh them, and
 * they judge the screen's state from toasts, adapter sizes and view visibility.
 */
package com.lanlemex.bbs.leyuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** My fans (FansActivity) and the users I follow (FollowsActivity): list, load more, open a user. */
@RunWith(RobolectricTestRunner.class)
public class FansActivityTest {
    private LeyuApp app;

    @Before
    public void setUp() {
        app = UserCentre.app();
    }

    /** Gives a fresh user eleven fans (or followed users), one more than a page, and opens the screen. */
    private Activity eleven(boolean fans, Class<? extends Activity> screen) throws Exception {
        // The returned value is used below as this user's lytoken when it follows others.
        String me = UserCentre.signUp("me");
        for (int i = 0; i < 11; i++) {
            String[] other = UserCentre.register("u");
            // In the fans case each new user follows the signed-in user, using other[1] as its
            // token and app.username as the target; otherwise the signed-in user follows each new
            // user, found by the name in other[0].
            if (fans) UserCentre.call(app.appdomain + "/index/user/follow", "lytoken", other[1], "username", app.username);
            else UserCentre.call(app.appdomain + "/index/user/follow", "lytoken", me, "username", other[0]);
        }
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Goes through the eleven in the list. */
    private void elevenLoadMoreAndOpenOne(boolean fans, Class<? extends Activity> screen) throws Exception {
        RecyclerView list = eleven(fans, screen).findViewById(R.id.recyclerview);
        Screens.waitUntil(() -> list.getAdapter() != null);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        // Ten rows is the first page; the eleventh row must come only from loading more.
        assertEquals(10, adapter.getData().size());
        // The pass with more set to 11 expects the second page to bring the list to 11 rows; the
        // pass with 12 expects no new row and waits for the end-of-list toast instead. Idling the
        // main looper first lets pending layout work run so that the scroll reaches the end and
        // triggers loading.
        for (int more = 11; more <= 12; more++) {
            shadowOf(Looper.getMainLooper()).idle();
            list.scrollBy(0, 100000);
            Screens.waitUntil(more == 11 ? () -> adapter.getData().size() == 11 : () -> "已全部加载完毕！".equals(ShadowToast.getTextOfLatestToast()));
        }
        // Clicking row 3 must open UserActivity with the exact username that row displays.
        View row = UserCentre.row(list, 3);
        row.performClick();
        Intent user = shadowOf(app).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), user.getComponent().getClassName());
        assertEquals(((TextView) row.findViewById(R.id.username)).getText().toString(), user.getStringExtra("username"));
    }

    @Test
    public void fansLoadMoreAndOpenAFan() throws Exception {
        elevenLoadMoreAndOpenOne(true, FansActivity.class);
    }

    @Test
    public void followsLoadMoreAndOpenAUser() throws Exception {
        elevenLoadMoreAndOpenOne(false, FollowsActivity.class);
    }

    /** A failed page is asked for again; a refresh after the end, and after an empty answer, pages again. */
    private void aFailedPageAndRefreshes(boolean fans, Class<? extends Activity> screen) throws Exception {
        Activity shown = eleven(fans, screen);
        RecyclerView list = shown.findViewById(R.id.recyclerview);
        Screens.waitUntil(() -> list.getAdapter() != null);
        Screens.Watch pages = Screens.watch("&page=");
        // failAndRetry returns the page URLs that were requested; the first two being equal shows
        // that the retry asks for the failed page again instead of skipping it.
        List<String> asked = Rows.failAndRetry(list, pages);
        assertEquals(asked.get(0), asked.get(1));
        // Each scroll to the end can load at most one more page, so the test keeps scrolling until
        // the end-of-list toast shows.
        Screens.waitUntil(() -> {
            Rows.toEnd(list);
            return "已全部加载完毕！".equals(ShadowToast.getTextOfLatestToast());
        });

        SwipeRefreshLayout layout = shown.findViewById(R.id.refreshLayout);
        // Scrolling back to the top puts the list where a pull-to-refresh gesture applies.
        list.scrollBy(0, -100000);
        // The first refresh is answered with an empty data list; clearing body lets the second
        // refresh get the server's own answer.
        pages.body = "{\"errno\":0,\"data\":[]}";
        Rows.refresh(layout, pages);
        pages.body = null;
        Rows.refresh(layout, pages);
        String next = Rows.nextPage(list, pages);
        // After both refreshes the next page asked for ends in &page=1, so a refresh restarts
        // paging rather than continuing from where it stood before.
        assertTrue(next, next.endsWith("&page=1"));
    }

    @Test
    public void fansAFailedPageAndRefreshes() throws Exception {
        aFailedPageAndRefreshes(true, FansActivity.class);
    }

    @Test
    public void followsAFailedPageAndRefreshes() throws Exception {
        aFailedPageAndRefreshes(false, FollowsActivity.class);
    }

    @Test
    public void aFailedFirstLoadIsToldAndAPullAsksAgain() throws Exception {
        UserCentre.signUp("lonely");
        Screens.Watch first = Screens.watch("/index/user/fans");
        // Marking the fans request as down makes the screen's first load fail, which must show the
        // error toast.
        first.down = true;
        Activity fans = Robolectric.buildActivity(FansActivity.class).setup().get();
        Screens.waitUntil(() -> "请求错误".equals(ShadowToast.getTextOfLatestToast()));
        // The loading indicator must be hidden after a failure, not left spinning.
        assertEquals(View.GONE, fans.findViewById(R.id.loading).getVisibility());
        first.down = false;
        // With requests working again, a pull on the refresh layout must load once more; this user
        // has no fans, so success shows the empty view.
        Rows.pull(fans.findViewById(R.id.refreshLayout));
        Screens.waitUntil(() -> fans.findViewById(R.id.nofollow).getVisibility() == View.VISIBLE);
    }

    @Test
    public void noFansShowsTheEmptyView() throws Exception {
        UserCentre.signUp("lonely");
        Activity fans = Robolectric.buildActivity(FansActivity.class).setup().get();
        Screens.waitUntil(() -> fans.findViewById(R.id.nofollow).getVisibility() == View.VISIBLE);
        // With no fans, the empty view takes the place of the refresh layout rather than appearing
        // alongside it.
        assertEquals(View.GONE, fans.findViewById(R.id.refreshLayout).getVisibility());
    }
}
