/*
 * Drives the film screens under Robolectric against the server behind the app's domain. Each list
 * test builds a screen, waits for its first film row, checks row texts, taps a row and scrolls to
 * the end. The search tests type into the box, pick suggestions and check the saved history. The
 * helpers films, started and opensFilm are shared by the list tests. started consumes the next
 * launched activity from the application's shadow, so clicks and checks must come in the order the
 * screens are launched.
 */
package com.lanlemex.bbs.leyuapp;

import static com.lanlemex.bbs.leyuapp.WeixinActivityTest.scrollToTheEnd;
import static com.lanlemex.bbs.leyuapp.WeixinActivityTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlemex.bbs.leyuapp.movie.MovieActivity;
import com.lanlemex.bbs.leyuapp.movie.MovieComingActivity;
import com.lanlemex.bbs.leyuapp.movie.MovieSearchActivity;
import com.lanlemex.bbs.leyuapp.movie.MovieTopActivity;
import com.lanlemex.bbs.leyuapp.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Films: now showing, coming soon and the top list with load more, the film search with history and suggestions. */
@RunWith(RobolectricTestRunner.class)
public class MovieActivityTest {
    /**
     * Assigned in setUp before each test; tests use it as the context for preferences and for the
     * shadow that records started activities.
     */
    private LeyuApp app;

    @Before
    public void setUp() {
        app = (LeyuApp) RuntimeEnvironment.getApplication();
        // Idles the main looper every 20 ms, for at most 30 s, until appdomain holds the expected
        // address, so that no screen is built before it is set.
        Screens.waitUntil(() -> "http://app.forum.standin".equals(app.appdomain));
    }

    /**
     * Builds, creates and resumes the screen, then waits until a row with a movieId view is laid
     * out, so callers can read rows at once; a list that never fills fails with a timeout after 30
     * s.
     */
    private RecyclerView films(Class<? extends Activity> screen) {
        RecyclerView list = Robolectric.buildActivity(screen).setup().get().findViewById(R.id.recyclerView);
        Screens.waitUntil(() -> list.findViewById(R.id.movieId) != null);
        return list;
    }

    /**
     * Pops the next launched intent and checks its target class; each call consumes one launch. A
     * click that started nothing leaves null here, and the test then fails on getComponent.
     */
    private Intent started(Class<?> screen) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * The row is a laid-out child index, not an adapter position; for id 30001 the expected url is
     * the fixed subject prefix followed by 30001.
     */
    private void opensFilm(RecyclerView list, int row, String id) {
        list.getChildAt(row).performClick();
        assertEquals("https://m.douban.com/movie/subject/" + id, started(X5WebActivity.class).getStringExtra("url"));
    }

    @Test
    public void nowShowingLoadsMoreToTheEndAndOpensAFilm() {
        RecyclerView list = films(MovieActivity.class);
        // Child 1 holds the first film here, while child 0 is a row before the films.
        assertEquals("星际远航", title(list, 1, R.id.title));
        assertEquals("8.6", title(list, 1, R.id.rateText));
        assertEquals("导演：陈导", title(list, 1, R.id.directors));
        opensFilm(list, 1, "30001");
        scrollToTheEnd(list);
        // After the last page the adapter holds one leading row, eleven films and one trailing
        // row, 13 in all; the last film is therefore the second-to-last laid-out child.
        assertEquals(1 + 11 + 1, list.getAdapter().getItemCount());
        assertEquals("回声", title(list, list.getChildCount() - 2, R.id.title));
    }

    @Test
    public void headerOpensTheOtherListsTheBoxOfficeTheForumAndTheSearch() {
        // A view's context is the activity it was inflated in, so the screen is reached through
        // the list.
        Activity screen = (Activity) films(MovieActivity.class).getContext();
        screen.findViewById(R.id.movie_coming_soon).performClick();
        started(MovieComingActivity.class);
        screen.findViewById(R.id.movie_top).performClick();
        started(MovieTopActivity.class);
        screen.findViewById(R.id.movie_pf).performClick();
        // The box-office button opens the web screen on a fixed url rather than a film page.
        assertEquals("http://m.cbooo.cn/", started(X5WebActivity.class).getStringExtra("url"));
        screen.findViewById(R.id.movie_bbs).performClick();
        // The forum button opens the board whose bid is "1".
        assertEquals("1", started(ForumActivity.class).getStringExtra("bid"));
        screen.findViewById(R.id.searchLayout).performClick();
        started(MovieSearchActivity.class);
    }

    @Test
    public void comingSoonListsUnratedFilmsToTheEnd() {
        RecyclerView list = films(MovieComingActivity.class);
        assertEquals("即将上映", ((Toolbar) ((Activity) list.getContext()).findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("追光少年", title(list, 0, R.id.title));
        // Unrated films hide the whole rating group rather than showing an empty score.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.rating).getVisibility());
        scrollToTheEnd(list);
        // Two films plus the trailing row give 3.
        assertEquals(2 + 1, list.getAdapter().getItemCount());
        opensFilm(list, 1, "30007");
    }

    @Test
    public void topListIsByRatingToTheEnd() {
        RecyclerView list = films(MovieTopActivity.class);
        // Here child 0 is already a film, so this list has no leading row; the first two titles
        // fix the order the list keeps.
        assertEquals("山里的邮递员", title(list, 0, R.id.title));
        assertEquals("月光下的钢琴", title(list, 1, R.id.title));
        opensFilm(list, 0, "30005");
        scrollToTheEnd(list);
        // Four films plus the trailing row give 5.
        assertEquals(4 + 1, list.getAdapter().getItemCount());
    }

    @Test
    public void searchSuggestsFindsAndKeepsTheWord() {
        MovieSearchActivity screen = Robolectric.buildActivity(MovieSearchActivity.class).setup().get();
        EditText box = screen.findViewById(R.id.forum_search);
        RecyclerView words = screen.findViewById(R.id.searchList);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Setting text without an editor action asks only for suggestions, which land in
        // searchList, a separate list from the results.
        box.setText("长安");
        Screens.waitUntil(() -> words.findViewById(R.id.title) != null);
        assertEquals("长安夜雨", title(words, 0, R.id.title));
        words.getChildAt(0).performClick();
        Screens.waitUntil(() -> list.findViewById(R.id.movieId) != null);
        // Tapping a suggestion runs the search; settle keeps the looper going for 1.5 s so
        // visibility is checked after the last answer, not the first.
        Screens.settle();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("长安夜雨", title(list, 0, R.id.title));
        assertEquals("8.2", title(list, 0, R.id.rateText));
        opensFilm(list, 0, "30003");

        // Emptying the box brings the suggestion list back, now showing history, with the word
        // just searched at the top and a clearWords row.
        box.setText("");
        assertEquals(View.VISIBLE, words.getVisibility());
        Screens.waitUntil(() -> words.findViewById(R.id.clearWords) != null);
        assertEquals("长安夜雨", title(words, 0, R.id.title));
        words.findViewById(R.id.clearWords).performClick();
        // After the clear row is tapped the lySearch history preference reads as empty.
        assertEquals("", SharedPreferencesUtil.getData(app, "lySearch", "x"));
    }

    @Test
    public void searchIgnoresAnEmptyWordOffersARetryWhenNothingIsFoundEndsItsListAndBackLeavesTheSuggestionsFirst() {
        MovieSearchActivity screen = Robolectric.buildActivity(MovieSearchActivity.class).setup().get();
        EditText box = screen.findViewById(R.id.forum_search);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        box.setText("  ");
        // A blank word sent with DONE must neither search nor save anything, so the history stays
        // empty.
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("", SharedPreferencesUtil.getData(app, "lySearch", ""));

        box.setText("没有这部电影");
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // A word with no match puts the retry row into the result list.
        Screens.waitUntil(() -> list.findViewById(R.id.online_error_btn_retry) != null);

        box.setText("星");
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        scrollToTheEnd(list);
        // One match plus the trailing row give 2.
        assertEquals(1 + 1, list.getAdapter().getItemCount());

        box.setText("星际");
        // Typing again hides the results while suggestions are offered.
        assertEquals(View.GONE, list.getVisibility());
        // A full Back press, down then up, only brings the results back; the screen must not
        // finish until goBack is tapped.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.goBack).performClick();
        assertTrue(screen.isFinishing());
    }
}
