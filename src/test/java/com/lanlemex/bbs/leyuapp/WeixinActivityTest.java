/*
 * Robolectric tests for WeixinActivity, a ViewPager with one list fragment per category, each list
 * filled page by page over HTTP. The static helpers tab, title and scrollToTheEnd select a tab and
 * wait until its first answer replaces the loading row. They then read row text or scroll until
 * the load-more footer reports the end. Other tests in the package reuse these helpers, and
 * Screens.watch hooks let single requests fail or return altered bodies.
 */
package com.lanlemex.bbs.leyuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.lanlemex.bbs.leyuapp.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** WeChat articles: a tab per category, load more to the end of the list, open an article. */
@RunWith(RobolectricTestRunner.class)
public class WeixinActivityTest {
    private LeyuApp app;

    @Before
    public void setUp() {
        app = (LeyuApp) RuntimeEnvironment.getApplication();
        Screens.waitUntil(() -> "http://app.forum.standin".equals(app.appdomain));
    }

    /** The list of the tab, once its first answer is shown. */
    static RecyclerView tab(android.app.Activity screen, int position) {
        ViewPager pager = screen.findViewById(R.id.vp);
        pager.setCurrentItem(position);
        Screens.settle();
        RecyclerView list = ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView().findViewById(R.id.recyclerview);
        // The check runs on each poll, so it passes only after the first answer has been bound
        // into the list.
        Screens.waitUntil(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.loading_progress) == null);
        return list;
    }

    /**
     * The row is a child index among the attached views, not an adapter position, so it only holds
     * for rows currently laid out.
     */
    static String title(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** Scrolls to the list's end until its load-more row shows the end. */
    static void scrollToTheEnd(RecyclerView list) {
        // Each poll scrolls to the last item again, which asks for the next page; polling ends
        // when the load_more_end view is visible, after as many pages as the server has.
        Screens.waitUntil(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            View end = list.findViewById(R.id.load_more_end);
            return end != null && end.getVisibility() == View.VISIBLE;
        });
    }

    private WeixinActivity open() {
        return Robolectric.buildActivity(WeixinActivity.class).setup().get();
    }

    @Test
    public void hotTabListsArticlesAndOpensOne() {
        RecyclerView list = tab(open(), 0);
        assertEquals("明星同款穿搭合集", title(list, 0, R.id.title));
        assertEquals("时尚周刊", title(list, 0, R.id.weixinname));
        list.getChildAt(0).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(X5WebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://nav.standin/weixin.html?id=1", intent.getStringExtra("url"));
    }

    @Test
    public void eachTabListsItsCategory() {
        RecyclerView tech = tab(open(), 3);
        assertEquals("新款手机值不值得买", title(tech, 0, R.id.title));
        assertEquals("一文看懂云计算", title(tech, 1, R.id.title));
        // The category's list is expected to hold exactly three adapter items.
        assertEquals(3, tech.getAdapter().getItemCount());
    }

    @Test
    public void loadMoreAddsTheNextPageUntilTheEnd() {
        RecyclerView list = tab(open(), 0);
        scrollToTheEnd(list);
        // Twelve articles plus the one load-more footer row once the end has been reached.
        assertEquals(12 + 1, list.getAdapter().getItemCount());
        // childCount - 2 is the row just above the footer, which is the last article.
        assertEquals("新能源车续航实测", title(list, list.getChildCount() - 2, R.id.title));
    }

    @Test
    public void aFailedOrUnreadablePageIsAskedForAgain() {
        // Watches the second and third pages of category 1: page 2 is made to fail outright, and
        // page 3 answers "{}", which holds no article list.
        Screens.Watch page2 = Screens.watch("typeid=1&page=2&"), page3 = Screens.watch("typeid=1&page=3&");
        page2.down = true;
        page3.body = "{}";
        RecyclerView list = tab(open(), 0);
        // After the retry on the failed row, the wait requires page 2 to have been asked for
        // twice, the failure plus the retry.
        Rows.retryFailed(list, page2);
        Screens.waitUntil(() -> page2.urls.size() == 2);
        Rows.retryFailed(list, page3);
        Screens.waitUntil(() -> page3.urls.size() == 2);
        // Both pages must recover, so the list can still be scrolled to its end.
        scrollToTheEnd(list);
    }

    @Test
    public void aRefreshAnsweredWithAnErrorCodeEnds() {
        RecyclerView list = tab(open(), 0);
        // Replaces the first page's answer with a non-zero result code only after the initial
        // load, so only the pulled refresh receives it.
        Screens.watch("typeid=1&page=1&").body = "{\"showapi_res_code\":\"1\",\"showapi_res_error\":\"busy\"}";
        SwipeRefreshLayout layout = (SwipeRefreshLayout) list.getParent();
        Rows.pull(layout);
        // The refresh indicator has to stop even when the answer is an error; otherwise this wait
        // times out.
        Screens.waitUntil(() -> !layout.isRefreshing());
    }

    @Test
    public void aRecreatedTabKeepsItsCategory() {
        ActivityController<WeixinActivity> screen = Robolectric.buildActivity(WeixinActivity.class).setup();
        tab(screen.get(), 3);
        // recreate() destroys and rebuilds the activity, so the pager fragments are restored from
        // saved state rather than created fresh.
        screen.recreate();
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
        // fragments, so this finds the restored fragment for position 3.
        Fragment restored = screen.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp + ":3");
        RecyclerView tech = restored.getView().findViewById(R.id.recyclerview);
        Screens.waitUntil(() -> tech.getChildCount() > 0 && tech.getChildAt(0).findViewById(R.id.loading_progress) == null);
        // The restored fragment still lists category 3's first article, so the category must
        // survive the recreate.
        assertEquals("新款手机值不值得买", title(tech, 0, R.id.title));
    }

    @Test
    public void anErrorAnswerShowsTheRetryView() {
        // With "dhurl" pointed at this address the list answer is an error, so the first row shown
        // is the retry view.
        SharedPreferencesUtil.saveData(app, "dhurl", "http://down.standin");
        RecyclerView list = tab(open(), 0);
        ((View) list.findViewById(R.id.online_error_btn_retry).getParent()).performClick();
        assertNotNull(list.findViewById(R.id.loading_progress));
        Screens.waitUntil(() -> list.findViewById(R.id.online_error_btn_retry) != null);
    }
}
