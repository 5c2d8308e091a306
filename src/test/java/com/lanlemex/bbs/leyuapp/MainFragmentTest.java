/*
 * Checks the first tab of MainActivity, its mainFragment, against what the server serves. It
 * covers the search box and its status gate, the banner, the marquee notices and the clickable
 * notice, the tool grid, the week-hot and digest rows and the ranking list. setUp builds the
 * activity, settles it, keeps the fragment's view and drains every started activity. Each test's
 * started() call then reads only what its own click launched.
 */
package com.lanlemex.bbs.leyuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lanlemex.bbs.leyuapp.meiriyiwen.ArticleActivity;
import com.lanlemex.bbs.leyuapp.movie.MovieActivity;
import com.lanlemex.bbs.leyuapp.shop.ShopActivity;
import com.lanlemex.bbs.leyuapp.utils.SharedPreferencesUtil;
import com.sunfusheng.marqueeview.MarqueeView;
import com.youth.banner.Banner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The search tab (MainActivity's first tab): search box, banner, notices, tool grid, thread lists, user rank. */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {
    /**
     * setUp waits until appdomain equals this value, and the expected URLs are built from it.
     */
    private static final String APP = "http://app.forum.standin";
    private LeyuApp app;
    private View view;

    @Before
    public void setUp() {
        app = (LeyuApp) RuntimeEnvironment.getApplication();
        Screens.waitUntil(() -> APP.equals(app.appdomain));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.settle();
        // The empty loop that follows pops started activities until none are left, so earlier
        // launches cannot be mistaken for a click's target.
        view = main.mainFragment.getView();
        while (shadowOf(app).getNextStartedActivity() != null) ;
    }

    private Intent started(Class<?> screen) {
        // Fails unless the next started activity is of the given class. If nothing was started,
        // the null intent throws instead.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Returns the first child of the layout whose title text matches exactly. Children without a
     * title view are skipped. A miss fails with all texts found in the layout, to show what was
     * there.
     */
    private View row(int layout, String title) {
        ViewGroup rows = view.findViewById(layout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView t = rows.getChildAt(i).findViewById(R.id.title);
            if (t != null && title.equals(t.getText().toString())) return rows.getChildAt(i);
        }
        throw new AssertionError(title + " not in " + Screens.texts(rows));
    }

    @Test
    public void searchBoxOpensTheSearch() {
        assertEquals("搜索资源、帖子和电影", ((TextView) view.findViewById(R.id.searchWord)).getText().toString());
        view.findViewById(R.id.search_layout).performClick();
        started(JuheSearchActivity.class);
    }

    @Test
    public void searchForUsersOnlyOffersAGuestTheSignIn() {
        // searchStatus in preferences gates the search. forbidden shows a dialog and starts
        // nothing. user shows a guest a dialog whose negative button opens the sign-in page. Once
        // userid is set to 2, the same click opens the search.
        SharedPreferencesUtil.saveData(app, "searchStatus", "forbidden");
        view.findViewById(R.id.search_layout).performClick();
        assertTrue(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString().contains("暂时下线"));
        assertNull(shadowOf(app).getNextStartedActivity());

        SharedPreferencesUtil.saveData(app, "searchStatus", "user");
        view.findViewById(R.id.search_layout).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.getContentView().getText().toString().contains("仅供注册用户"));
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals(APP + "/signin", started(LoginActivity.class).getStringExtra("url"));

        app.userid = 2;
        view.findViewById(R.id.search_layout).performClick();
        started(JuheSearchActivity.class);
    }

    @Test
    public void bannerShowsTheServersSlidesAndOpensOne() {
        Banner banner = view.findViewById(R.id.banner);
        assertTrue(Screens.texts(banner).contains("2024 年值得一看的十部科幻片"));
        ((ViewGroup) banner.getChildAt(0)).getChildAt(0).performClick();
        assertEquals(APP + "/t/106", started(ThreadActivity.class).getStringExtra("url"));
    }

    @Test
    public void marqueeShowsTheVisibleNoticesAndOpensOne() {
        MarqueeView marquee = view.findViewById(R.id.marqueeView);
        assertEquals(View.VISIBLE, view.findViewById(R.id.marqueeLayout).getVisibility());
        // Exactly two notices are shown, in this order. Clicking the second opens its thread.
        assertEquals(2, marquee.getChildCount());
        assertEquals("福利线报：京东PLUS会员5折开通", ((TextView) marquee.getChildAt(0)).getText().toString());
        assertEquals("领券购物教程", ((TextView) marquee.getChildAt(1)).getText().toString());
        marquee.getChildAt(1).performClick();
        assertEquals(APP + "/t/116841", started(ThreadActivity.class).getStringExtra("url"));

        TextView notice = view.findViewById(R.id.notice);
        assertTrue(notice.getText().toString().contains("社区发帖规则"));
        // The notice text carries ClickableSpans. The first one opens its thread in X5WebActivity
        // rather than ThreadActivity.
        ClickableSpan[] links = ((Spanned) notice.getText()).getSpans(0, notice.length(), ClickableSpan.class);
        links[0].onClick(notice);
        assertEquals(APP + "/t/4783", started(X5WebActivity.class).getStringExtra("url"));
    }

    @Test
    public void toolGridOpensEachTool() {
        GridView grid = view.findViewById(R.id.gridview);
        // The expected screen for each grid position, in order. Their count must equal the
        // adapter's.
        Class<?>[] tools = {ShopActivity.class, ForumActivity.class, X5WebActivity.class, WeixinActivity.class,
                XiaohuaActivity.class, DaohangActivity.class, MovieActivity.class, ArticleActivity.class};
        assertEquals(tools.length, grid.getAdapter().getCount());
        for (int i = 0; i < tools.length; i++) {
            // No item view is passed; the position alone selects the target. Item 1 must pass bid
            // 7 and item 2 the movie page url.
            grid.performItemClick(null, i, i);
            Intent intent = started(tools[i]);
            if (i == 1) assertEquals("7", intent.getStringExtra("bid"));
            if (i == 2) assertEquals("http://nav.standin/movie.html", intent.getStringExtra("url"));
        }
    }

    @Test
    public void weekHotAndDigestRowsOpenTheirThreads() {
        // The same thread title sits in both the week-hot and digest layouts, and both rows open
        // the same thread.
        for (int layout : new int[]{R.id.layoutWeekHot, R.id.layoutDigest}) {
            row(layout, "2024 年值得一看的十部科幻片").performClick();
            assertEquals(APP + "/t/106", started(ThreadActivity.class).getStringExtra("url"));
        }
        row(R.id.layoutDigest, "分享一款超好用的文件管理器").performClick();
        assertEquals(APP + "/t/101", started(ThreadActivity.class).getStringExtra("url"));
        // Loading the digest rows also fills app.digestList.
        assertFalse(app.digestList.isEmpty());
    }

    @Test
    public void userRankListsTheRichestAndOpensAUser() {
        // The user-rank block is visible and titled as the wealth list. Its first row is the
        // helper account, and clicking it opens UserActivity with that user name.
        assertEquals(View.VISIBLE, view.findViewById(R.id.layoutUserTop).getVisibility());
        assertEquals("财富榜", ((TextView) view.findViewById(R.id.rankName)).getText().toString());
        RecyclerView rank = view.findViewById(R.id.rankRecyclerview);
        assertEquals("社区小助手", ((TextView) rank.getChildAt(0).findViewById(R.id.username)).getText().toString());
        rank.getChildAt(0).performClick();
        assertEquals("社区小助手", started(UserActivity.class).getStringExtra("username"));
    }
}
