/*
 * Drives the daily-article screen under Robolectric once the app's domain is known and today's
 * title has loaded. Navigation goes through the reader's menu, a dialog opened by tapping the
 * article text, whose buttons step to the previous or next article or pick one at random. The last
 * test checks that size and colour choices land in shared preferences and that a newly built
 * screen applies them.
 */
package com.lanlemex.bbs.leyuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.widget.TextView;

import com.lanlemex.bbs.leyuapp.meiriyiwen.ArticleActivity;
import com.lanlemex.bbs.leyuapp.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The daily article: today's, previous, next and random ones, and the reader's font size and colours. */
@RunWith(RobolectricTestRunner.class)
public class ArticleActivityTest {
    /**
     * Titles in reading order; index 3 is today's and the newest, so next from today reaches the
     * end.
     */
    private static final List<String> TITLES = Arrays.asList("春天的雨", "小镇的书店", "父亲的自行车", "慢一点");
    private LeyuApp app;
    private ArticleActivity screen;
    private TextView title;

    @Before
    public void setUp() {
        app = (LeyuApp) RuntimeEnvironment.getApplication();
        // Waits for the domain before building the screen, so the requests it makes on creation
        // use it.
        Screens.waitUntil(() -> "http://app.forum.standin".equals(app.appdomain));
        screen = Robolectric.buildActivity(ArticleActivity.class).setup().get();
        title = screen.findViewById(R.id.title);
        // A non-empty title means today's article has loaded; every test starts from that point.
        Screens.waitUntil(() -> title.length() > 0);
    }

    /** Taps the article for the reader's menu and there the button. */
    private void menu(int button) {
        screen.findViewById(R.id.article).performClick();
        // The menu is the latest dialog, and it must be showing before one of its buttons is
        // clicked.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(button).performClick();
    }

    private void shows(String expected) {
        Screens.waitUntil(() -> expected.equals(title.getText().toString()));
    }

    @Test
    public void todaysArticleShows() {
        assertEquals("慢一点", title.getText().toString());
        assertEquals("苏禾", ((TextView) screen.findViewById(R.id.author)).getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.article)).getText().toString().contains("走得太快的人，常常忘了看路边的花。"));
        assertEquals("全文完 共27字", ((TextView) screen.findViewById(R.id.bottom_text)).getText().toString());
    }

    @Test
    public void randomBeforeTodaysArticleHasArrivedDoesNothing() {
        // With the today request set down, a fresh screen gets no article; random must then leave
        // the title empty and still close the menu.
        Screens.watch("/index/app/today").down = true;
        screen = Robolectric.buildActivity(ArticleActivity.class).setup().get();
        title = screen.findViewById(R.id.title);
        menu(R.id.random);
        assertEquals("", title.getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void previousAndNextStopAtTheEnds() {
        // From today only a toast comes; three previous steps walk indexes 2, 1 and 0, a fourth
        // toasts the start, and next from index 0 shows index 1.
        menu(R.id.next);
        assertEquals("已经到最后一篇了", ShadowToast.getTextOfLatestToast());
        for (int i = 2; i >= 0; i--) {
            menu(R.id.last);
            shows(TITLES.get(i));
        }
        menu(R.id.last);
        assertEquals("已经到第一篇了", ShadowToast.getTextOfLatestToast());
        menu(R.id.next);
        shows("小镇的书店");
    }

    @Test
    public void randomShowsAnArticleThatPreviousAndNextMoveFrom() {
        // Starts at 3 (today) and retries random up to 20 times while it keeps landing on today;
        // if all 20 picks were today, shown stays 3 and the assertion fails.
        int shown = 3;
        for (int i = 0; i < 20 && shown == 3; i++) {
            menu(R.id.random);
            Screens.settle();
            shown = TITLES.indexOf(title.getText().toString());
        }
        assertTrue(shown >= 0 && shown < 3);
        // From index 0 only next can move, to index 1; from 1 or 2 previous steps back one, e.g.
        // shown 2 expects TITLES.get(1).
        menu(shown == 0 ? R.id.next : R.id.last);
        shows(TITLES.get(shown == 0 ? 1 : shown - 1));
    }

    @Test
    public void fontSizeAndColoursAreKept() {
        TextView article = screen.findViewById(R.id.article);
        menu(R.id.big);
        menu(R.id.big);
        menu(R.id.small);
        // Starting from 18, the fallback used in this read, two larger steps and one smaller give
        // 18 + 1 + 1 - 1 = 19.
        assertEquals(19, SharedPreferencesUtil.getData(app, "readSize", 18));
        menu(R.id.r3);
        assertEquals(3, SharedPreferencesUtil.getData(app, "readBg", 1));

        ArticleActivity again = Robolectric.buildActivity(ArticleActivity.class).setup().get();
        TextView text = again.findViewById(R.id.article);
        // Dividing the pixel text size by one sp in pixels recovers the size in sp, so the check
        // holds at any screen density.
        assertEquals(19f, text.getTextSize() / TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, app.getResources().getDisplayMetrics()), 0.01f);
        assertEquals(app.getResources().getColor(R.color.read_bg_3), ((ColorDrawable) again.findViewById(R.id.linearlayout).getBackground()).getColor());
        assertEquals(app.getResources().getColor(R.color.read_font_3), text.getCurrentTextColor());
        // The first screen's text was resized while it was open, so both screens now agree.
        assertEquals(text.getTextSize(), article.getTextSize(), 0.01f);
    }
}
