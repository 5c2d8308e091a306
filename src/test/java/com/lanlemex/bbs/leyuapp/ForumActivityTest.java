/*
 * Exercises a board screen opened with bid and nickname extras. Its list shows a header with
 * announcement and pinned rows, the sort choice and the notice, followed by thread rows. open()
 * waits until thread rows appear or the screen is finishing, so both a normal board and a refused
 * one return. The helpers drive the toolbar menu through performIdentifierAction and the sort
 * popup through ShadowPopupMenu's listener. next() reads the last started activity as its short
 * class name plus its url extra. Tests that need a known order post threads or replies through the
 * API first, and Rows.user switches accounts between opens within one test.
 */
package com.lanlemex.bbs.leyuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanlemex.bbs.leyuapp.database.HistoryDao;
import com.lanlemex.bbs.leyuapp.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A board: its threads with pinned and announcement rows, orders, paging, posting, search, follow and the notice. */
@RunWith(RobolectricTestRunner.class)
public class ForumActivityTest {
    private LeyuApp app;
    private ForumActivity forum;
    private RecyclerView list;

    @Before
    public void setUp() {
        app = (LeyuApp) RuntimeEnvironment.getApplication();
        Screens.waitUntil(() -> "http://app.forum.standin".equals(app.appdomain));
    }

    private void open(String bid, String nickname) {
        Intent intent = new Intent(app, ForumActivity.class).putExtra("bid", bid).putExtra("nickname", nickname);
        forum = Robolectric.buildActivity(ForumActivity.class, intent).setup().get();
        list = forum.findViewById(R.id.recyclerview);
        // The isFinishing branch lets a board the server refuses end the wait, since no rows will
        // ever arrive.
        Screens.waitUntil(() -> forum.isFinishing() || !titles().isEmpty());
    }

    private List<String> titles() {
        return Rows.column(list, R.id.mytitle);
    }

    private String header() {
        // Joins the title of each child of the header layout with " | ", in display order, so one
        // assertion covers the announcement and pinned rows and their order.
        LinearLayout rows = list.findViewById(R.id.layout);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) out.add(((TextView) rows.getChildAt(i).findViewById(R.id.title)).getText().toString());
        return String.join(" | ", out);
    }

    private void menu(int id) {
        ((Toolbar) forum.findViewById(R.id.thread_bar)).getMenu().performIdentifierAction(id, 0);
        // Lets work queued by the menu action run before the test reads a dialog, a toast or a
        // started activity.
        Screens.settle();
    }

    /**
     * Opens the sort popup and calls its item listener directly, then waits until the sort label
     * shows that item's title, which proves the choice was applied before the reload settles.
     */
    private void order(int id) {
        list.findViewById(R.id.orderLayout).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = popup.getMenu().findItem(id);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        Screens.waitUntil(() -> item.getTitle().equals(((TextView) list.findViewById(R.id.orderText)).getText().toString()));
        Screens.settle();
    }

    private String next() {
        // The short class name starts with "." because the started activities are in the app's own
        // package, as in ".ThreadActivity".
        Intent next = shadowOf(app).getNextStartedActivity();
        return next.getComponent().getShortClassName() + " " + next.getStringExtra("url");
    }

    @Test
    public void threadsWithAnnouncementAndPinnedRowsOpenWithHistory() {
        open("7", "精品软件");
        assertEquals("精品软件", ((Toolbar) forum.findViewById(R.id.thread_bar)).getTitle());
        assertEquals("公告  【公告】精品软件版发帖须知 | 置顶  【置顶】软件下载常见问题汇总", header());
        // A pinned thread shows only in the header and is not repeated among the ordinary threads.
        assertFalse(titles().contains("【置顶】软件下载常见问题汇总"));
        assertEquals("按回帖时间排序", ((TextView) list.findViewById(R.id.orderText)).getText().toString());

        // The first header row, the announcement, opens thread 100 directly.
        list.findViewById(R.id.layout).findViewById(R.id.title).performClick();
        assertEquals(".ThreadActivity " + app.appdomain + "/t/100", next());
        String title = titles().get(0);
        // List position 1 is the first thread row, the one titles() returns first, so the history
        // subject must equal that title.
        Rows.click(list, 1);
        assertEquals(".ThreadActivity " + app.appdomain + "/t/" + HistoryDao.queryAll().get(0).getTid(), next());
        assertEquals(title, HistoryDao.queryAll().get(0).getSubject());
    }

    @Test
    public void fourSortOrders() throws Exception {
        // System.nanoTime() makes the title unique for each run, so only this thread can be first
        // when sorted by post time.
        String token = Screens.signIn("alice", "alice123"), title = "ForumActivityTest " + System.nanoTime();
        Rows.call(token, "/index/post/mpost", "type", "thread", "bid", "7", "title", title, "content", "新帖");
        // Replying to thread 114 makes it the thread with the latest reply, which the default
        // reply-time order puts first.
        Rows.call(token, "/index/post/mpost", "type", "reply", "tid", "114", "content", "顶");
        open("7", "精品软件");
        assertEquals("用了三年的笔记软件推荐", titles().get(0));

        order(R.id.order_post);
        assertEquals(title, titles().get(0));
        // Choosing post-time order is saved as orderPost=true in shared preferences, and the label
        // changes to match.
        assertEquals(true, SharedPreferencesUtil.getData(app, "orderPost", false));
        assertEquals("按发帖时间排序", ((TextView) list.findViewById(R.id.orderText)).getText().toString());
        order(R.id.order_hot);
        assertEquals("精·分享一款超好用的文件管理器", titles().get(0));
        order(R.id.order_digest);
        // The digest order shows only digest threads, so exactly one thread remains.
        assertEquals(Arrays.asList("精·分享一款超好用的文件管理器"), titles());
    }

    @Test
    public void refreshAfterTheEndShowsANewThreadAndPagesAgain() throws Exception {
        open("7", "精品软件");
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        assertEquals(10, adapter.getData().size());
        // More than ten rows after reaching the last page shows that at least a second page was
        // added.
        Rows.toLastPage(list);
        assertTrue(adapter.getData().size() > 10);

        String title = "ForumActivityTest " + System.nanoTime();
        Rows.call(Screens.signIn("bob", "bob12345"), "/index/post/mpost", "type", "thread", "bid", "7", "title", title, "content", "新帖");
        list.scrollBy(0, -100000);
        // The list's parent is the refresh layout; after a pull the new thread must lead the list,
        // and paging must work again after the earlier end.
        Rows.pull((View) list.getParent());
        Screens.waitUntil(() -> title.equals(titles().get(0)));
        Rows.toEnd(list);
        Screens.waitUntil(() -> adapter.getData().size() > 10);
    }

    @Test
    public void aNewOrderPagesFromItsFirstPageAndAFailedPageIsAskedForAgain() {
        open("7", "精品软件");
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        Rows.toEnd(list);
        Screens.waitUntil(() -> adapter.getData().size() > 10);
        Screens.Watch pages = Screens.watch("&page=");
        // While every page request fails, switching the order must start from the new order's
        // first page.
        pages.down = true;
        list.scrollBy(0, -100000);
        order(R.id.order_post);
        Rows.retryFailed(list, pages);
        Screens.waitUntil(() -> pages.urls.size() > 1);
        assertTrue(pages.urls.get(0), pages.urls.get(0).contains("&page=1&"));
        // The first URL asked for is page 1 of the new order, and the retry must ask for exactly
        // that URL again.
        assertEquals(pages.urls.get(0), pages.urls.get(1));
    }

    @Test
    public void postingChecksSignInMobileAndCoinsFirst() throws Exception {
        open("7", "精品软件");
        menu(R.id.action_post);
        // A guest who tries to post is sent to the login screen with the sign-in URL.
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName() + " " + app.appdomain + "/signin", login.getComponent().getClassName() + " " + login.getStringExtra("url"));

        Rows.user("学霸君", "123456");
        open("7", "精品软件");
        menu(R.id.action_post);
        // An account whose mobile number is not verified gets a dialog asking to verify it, and no
        // editor opens.
        assertEquals("请先验证手机号", ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());

        Rows.user("bob", "bob12345");
        open("24", "福利线报");
        menu(R.id.action_post_thread);
        // Board 24 sets a minimum coin count, and this account's message states the threshold of
        // 50 and its current coins.
        assertTrue(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString().startsWith("本版块发帖最低要求鱼币>=50，您目前鱼币"));

        Rows.user("alice", "alice123");
        open("7", "精品软件");
        menu(R.id.action_post);
        Intent editor = shadowOf(forum).getNextStartedActivityForResult().intent;
        assertEquals(WxDemoActivity.class.getName(), editor.getComponent().getClassName());
        // tid 0 with type post means a new thread on board 7; the hint is the board's posting
        // hint.
        assertEquals("0 7 post 发布软件请注明版本号和大小#请勿发布破解软件", editor.getStringExtra("tid") + " " + editor.getStringExtra("bid")
                + " " + editor.getStringExtra("type") + " " + editor.getStringExtra("hint"));
        // Both calls pass code 0, the value of RESULT_CANCELED; the first has no data and must not
        // crash, while the second carries msg, which the snackbar must show.
        shadowOf(forum).receiveResult(editor, Activity.RESULT_CANCELED, null);
        shadowOf(forum).receiveResult(editor, 0, new Intent().putExtra("msg", "发表成功"));
        Screens.settle();
        // The snackbar's text view is found in the decor view by the Material library's own id.
        TextView bar = forum.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("发表成功", bar.getText().toString());
    }

    @Test
    public void searchInTheBoard() {
        open("7", "精品软件");
        menu(R.id.action_search);
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals(ForumSearchActivity.class.getName(), search.getComponent().getClassName());
        // The search screen gets the board's bid and name, which it uses to limit results to that
        // board.
        assertEquals("7 精品软件", search.getStringExtra("bid") + " " + search.getStringExtra("bbsname"));
    }

    @Test
    public void followAndUnfollowTheBoardWhenSignedIn() throws Exception {
        open("6", "手机玩机");
        menu(R.id.action_follow);
        // A guest is told to sign in, and no follow request is made.
        assertEquals("请先登录社区账号！", ShadowToast.getTextOfLatestToast());

        Rows.user("alice", "alice123");
        open("6", "手机玩机");
        MenuItem follow = ((Toolbar) forum.findViewById(R.id.thread_bar)).getMenu().findItem(R.id.action_follow);
        // The menu title toggles between follow and unfollow only after the server answers, so
        // each press waits for the new title before reading the toast.
        assertEquals("关注", follow.getTitle());
        menu(R.id.action_follow);
        Screens.waitUntil(() -> "取消关注".equals(follow.getTitle()));
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        menu(R.id.action_follow);
        Screens.waitUntil(() -> "关注".equals(follow.getTitle()));
        assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noticeLinksAndImagesOpenTheirPagesAndLongPressCopies() {
        open("7", "精品软件");
        TextView note = list.findViewById(R.id.noteText);
        Spanned text = (Spanned) note.getText();
        assertTrue(text.toString().startsWith("发布软件前请阅读社区发帖规则"));
        // The notice's first URLSpan opens thread 4783 in X5WebActivity.
        text.getSpans(0, text.length(), URLSpan.class)[0].onClick(note);
        assertEquals(".X5WebActivity " + app.appdomain + "/t/4783", next());
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class))
            if (!(span instanceof URLSpan)) span.onClick(note);
        assertEquals(".X5WebActivity " + app.appdomain + "/t/101", next());

        // A long press copies the whole notice text to the clipboard.
        note.performLongClick();
        ClipboardManager cmb = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(note.getText().toString(), cmb.getText().toString());
    }

    @Test
    public void anErrnoFromTheServerClosesTheBoard() {
        // An error answer for an unknown board is shown as a toast, and the screen finishes rather
        // than staying empty.
        open("999", "不存在");
        assertEquals("版块不存在", ShadowToast.getTextOfLatestToast());
        assertTrue(forum.isFinishing());
    }
}
