/*
 * Seeds the history store with two threads at times 1000 and 2000 before the activity is built, so
 * the list holds them when the screen opens. One test checks that the entries are ordered by time,
 * newest first, then reopens the older entry and checks that its stored time moves past the newer
 * one. The other clears the history through the toolbar menu and its confirmation dialog, then
 * checks both the store and the list's empty text.
 */
package com.lanlemex.bbs.leyuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lanlemex.bbs.leyuapp.database.HistoryBean;
import com.lanlemex.bbs.leyuapp.database.HistoryDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The visited threads: listed newest first, opened again, cleared. */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
    private LeyuApp app;
    private HistoryActivity screen;
    private RecyclerView list;

    @Before
    public void setUp() {
        app = (LeyuApp) RuntimeEnvironment.getApplication();
        Screens.waitUntil(() -> "http://app.forum.standin".equals(app.appdomain));
        HistoryDao.insert(new HistoryBean(101L, 1000L, "分享一款超好用的文件管理器", "精品软件", "数码控"));
        // Thread 106 has the later time, 2000, so it lists first and 101 becomes row 1.
        HistoryDao.insert(new HistoryBean(106L, 2000L, "2024 年值得一看的十部科幻片", "影视资源", "影迷老王"));
        screen = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        list = screen.findViewById(R.id.recyclerview);
    }

    @Test
    public void visitedThreadsReopenAndMoveToTheTop() {
        assertEquals(Arrays.asList("2024 年值得一看的十部科幻片", "分享一款超好用的文件管理器"), Rows.column(list, R.id.subject));
        Rows.click(list, 1);
        Intent thread = shadowOf(app).getNextStartedActivity();
        // The url extra is appdomain plus "/t/", the tid and "?from=admin".
        assertEquals(ThreadActivity.class.getName() + " " + app.appdomain + "/t/101?from=admin",
                thread.getComponent().getClassName() + " " + thread.getStringExtra("url"));
        HistoryBean seen = HistoryDao.queryAll().get(0);
        assertEquals(101L, (long) seen.getTid());
        // A time above 2000 shows that the reopen stored a new, later time for 101 rather than
        // keeping 1000, which is why it now heads queryAll.
        assertTrue(seen.getTime() > 2000L);
    }

    @Test
    public void clearingAsksThenEmptiesTheList() {
        ((Toolbar) screen.findViewById(R.id.thread_bar)).getMenu().performIdentifierAction(R.id.action_clearAll, 0);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("您确定要删除所有的浏览历史？", dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Settling first lets the work posted by the positive button run before the store and the
        // list are checked.
        Screens.settle();
        assertTrue(HistoryDao.queryAll().isEmpty());
        // emptyWords is looked up inside the RecyclerView, so the empty message is shown as a view
        // of the list itself.
        assertEquals("您还没有看过任何帖子！", ((TextView) list.findViewById(R.id.emptyWords)).getText().toString());
    }
}
