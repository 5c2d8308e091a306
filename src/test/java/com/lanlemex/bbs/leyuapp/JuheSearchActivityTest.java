/*
 * Builds JuheSearchActivity and searches by typing into its box and firing IME_ACTION_DONE. A
 * search fills four result blocks, each a Main container that becomes visible and a Child
 * container of rows; opens() taps a block's first row and reads the url of the screen it starts.
 * Typing without submitting shows the suggestion list in place of the results scroll view. The
 * more link hands the keyword to BaiduSearchActivity, which is then built from that same intent.
 */
package com.lanlemex.bbs.leyuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The search across the forum, the cloud-drive and movie searches, with suggestions, and the full cloud-drive list. */
@RunWith(RobolectricTestRunner.class)
public class JuheSearchActivityTest {
    private LeyuApp app;
    private JuheSearchActivity screen;
    private EditText box;

    @Before
    public void setUp() {
        app = (LeyuApp) RuntimeEnvironment.getApplication();
        Screens.waitUntil(() -> "http://app.forum.standin".equals(app.appdomain));
        screen = Robolectric.buildActivity(JuheSearchActivity.class).setup().get();
        box = screen.findViewById(R.id.search);
    }

    private void search(String keyword) {
        box.setText(keyword);
        // Only the DONE editor action submits; as the suggestion test shows, setText alone brings
        // up suggestions.
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private static List<String> titles(ViewGroup rows) {
        List<String> out = new ArrayList<>();
        // Each direct child is taken as one row and must contain an R.id.title TextView.
        for (int i = 0; i < rows.getChildCount(); i++) out.add(((TextView) rows.getChildAt(i).findViewById(R.id.title)).getText().toString());
        return out;
    }

    private String opens(int rows, Class<?> screenClass) {
        ((ViewGroup) screen.findViewById(rows)).getChildAt(0).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screenClass.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("url");
    }

    @Test
    public void searchShowsEverySourceAndOpensItsResults() {
        search("星际远航");
        int[] blocks = {R.id.layoutTTYunSouMain, R.id.layoutPanDuoDuoSearchMain, R.id.layoutCrazySearchMain, R.id.layoutLeyuSearchMain};
        // The four sources answer separately, so the wait lasts until every Main block is visible,
        // not just the first.
        Screens.waitUntil(() -> {
            for (int b : blocks) if (screen.findViewById(b).getVisibility() != View.VISIBLE) return false;
            return true;
        });
        assertEquals("[视频]星际远航.1080p.mkv", titles(screen.findViewById(R.id.layoutTTYunSouChild)).get(0));
        assertEquals("https://pan.baidu.com/s/1standin003", opens(R.id.layoutTTYunSouChild, X5WebActivity.class));
        assertEquals("[视频]星际远航.1080p.mkv", titles(screen.findViewById(R.id.layoutPanDuoDuoSearchChild)).get(0));
        assertEquals("http://pdd.19mi.net/go/3", opens(R.id.layoutPanDuoDuoSearchChild, X5WebActivity.class));
        assertEquals("星际远航.1080p.mkv", titles(screen.findViewById(R.id.layoutCrazySearchChild)).get(0));
        assertEquals("https://pan.baidu.com/s/1standin003", opens(R.id.layoutCrazySearchChild, X5WebActivity.class));
        assertEquals("[影视资源]2024 年值得一看的十部科幻片", titles(screen.findViewById(R.id.layoutLeyuSearchChild)).get(0));
        // The forum result opens ThreadActivity with appdomain plus "/t/" plus the thread id,
        // while the other three sources open X5WebActivity.
        assertEquals("http://app.forum.standin/t/106", opens(R.id.layoutLeyuSearchChild, ThreadActivity.class));
        // For this keyword the more link stays hidden; the keyword "p" below shows it, with five
        // rows in the block and seven in the full list.
        assertEquals(View.GONE, screen.findViewById(R.id.ttYunSouMore).getVisibility());
    }

    @Test
    public void typingSuggestsWordsAndATapSearchesOne() {
        box.setText("星际");
        RecyclerView list = screen.findViewById(R.id.searchList);
        // setText alone, with no editor action, must fill the suggestion list and hide the results
        // scroll view.
        Screens.waitUntil(() -> list.getChildCount() > 0);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.scrollView).getVisibility());
        TextView first = list.getChildAt(0).findViewById(R.id.title);
        assertEquals("星际远航", first.getText().toString());
        // Tapping a suggestion copies it into the box, brings the scroll view back and starts a
        // search, as the block becoming visible shows.
        list.getChildAt(0).performClick();
        assertEquals("星际远航", box.getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.scrollView).getVisibility());
        Screens.waitUntil(() -> screen.findViewById(R.id.layoutTTYunSouMain).getVisibility() == View.VISIBLE);
    }

    @Test
    public void moreCloudResultsOpenTheFullList() {
        search("p");
        TextView more = screen.findViewById(R.id.ttYunSouMore);
        Screens.waitUntil(() -> more.getVisibility() == View.VISIBLE);
        assertEquals(5, ((ViewGroup) screen.findViewById(R.id.layoutTTYunSouChild)).getChildCount());
        more.performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("p", intent.getStringExtra("keyword"));

        // The intent from the more link is passed to buildActivity, so the keyword extra reaches
        // the full list.
        BaiduSearchActivity all = Robolectric.buildActivity(BaiduSearchActivity.class, intent).setup().get();
        RecyclerView list = all.findViewById(R.id.recyclerview);
        Screens.waitUntil(() -> list.getAdapter().getItemCount() == 7);
        // After the count first reaches seven, settling and checking again makes sure no later
        // load changes it.
        Screens.settle();
        assertEquals(7, list.getAdapter().getItemCount());
        List<String> rows = Screens.texts(list);
        assertEquals("[视频]星际远航.1080p.mkv", rows.get(0));
        list.getChildAt(0).performClick();
        assertEquals("https://pan.baidu.com/s/1standin003", shadowOf(app).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void emptyKeywordSearchesNothingAndNoMatchSaysSo() {
        // A keyword of spaces only must search nothing. Settling lets any posted work run before
        // checking that no block appeared and no dialog opened.
        search("   ");
        Screens.settle();
        assertEquals(View.GONE, screen.findViewById(R.id.layoutLeyuSearchMain).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());

        // A keyword with no match opens a dialog whose text starts with the no-result message, and
        // the cloud block stays hidden.
        search("无此资源zz");
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString().startsWith("暂时没有找到相关结果"));
        assertEquals(View.GONE, screen.findViewById(R.id.layoutTTYunSouMain).getVisibility());
    }

    @Test
    public void backLeavesTheSuggestionsBeforeTheScreen() {
        box.setText("星际");
        // Back, pressed while suggestions are up, must close them and bring the scroll view back
        // without finishing the activity; only goBack finishes it.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.scrollView).getVisibility());
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.goBack).performClick();
        assertTrue(screen.isFinishing());
    }
}
