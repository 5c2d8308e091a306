/*
 * Exercises the saved-websites screen through its toolbar menu, its list and the dialogs it opens,
 * with consent preset to agreed so most tests go straight to the list. Helpers read site names and
 * category chips from the list's visible children after idling the main looper, fill and confirm
 * the add or edit form, simulate a long press with touch events, and fetch a user's cloud list
 * straight from the server through the app's own HTTP client. Tests cover consent, validation,
 * category filtering, editing, recategorising and deleting for a signed-in user, sync on opening,
 * and export and import through the clipboard.
 */
package com.lanlemex.bbs.leyuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lanlemex.bbs.leyuapp.utils.SharedPreferencesUtil;
import com.lzy.okgo.OkGo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/** The saved websites: categories, open, add, edit, move, delete, cloud sync, import and export. */
@RunWith(RobolectricTestRunner.class)
public class DaohangActivityTest {
    private LeyuApp app;
    private ClipboardManager clipboard;
    private DaohangActivity screen;

    @Before
    public void setUp() {
        app = (LeyuApp) RuntimeEnvironment.getApplication();
        Screens.waitUntil(() -> "http://app.forum.standin".equals(app.appdomain));
        clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Preset to agreed so only the consent test meets the consent dialog.
        SharedPreferencesUtil.saveData(app, "agreedaohang", true);
    }

    private ActivityController<DaohangActivity> open() {
        ActivityController<DaohangActivity> controller = Robolectric.buildActivity(DaohangActivity.class).setup();
        screen = controller.get();
        // Settles after setup so work the screen starts on creation, such as loading or syncing
        // its list, finishes before the test reads it.
        Screens.settle();
        return controller;
    }

    private RecyclerView grid() {
        // Idles first so queued list updates are laid out before any child is read.
        shadowOf(Looper.getMainLooper()).idle();
        return screen.findViewById(R.id.recyclerView);
    }

    private List<String> names() {
        List<String> out = new ArrayList<>();
        RecyclerView grid = grid();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.webName);
            // Children without a name view, such as header rows holding the chips or the empty
            // hint, are skipped.
            if (name != null) out.add(name.getText().toString());
        }
        return out;
    }

    private View site(String name) {
        RecyclerView grid = grid();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView t = grid.getChildAt(i).findViewById(R.id.webName);
            if (t != null && name.equals(t.getText().toString())) return grid.getChildAt(i);
        }
        // Only laid-out children are searched, so the failure lists the names that are actually
        // visible.
        throw new AssertionError(name + " not in " + names());
    }

    private void chip(String category) {
        ViewGroup chips = grid().findViewById(R.id.category);
        for (int i = 0; i < chips.getChildCount(); i++) {
            // Chips are plain TextViews inside the header's category group; every chip with the
            // label is clicked.
            if (category.equals(((TextView) chips.getChildAt(i)).getText().toString())) chips.getChildAt(i).performClick();
        }
    }

    private void menu(int item) {
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
    }

    /** A finger's long press on the view. */
    private static void longPress(View view) {
        long t = SystemClock.uptimeMillis();
        // Holds the press for the long-press timeout plus 200 ms of looper time before lifting, so
        // the long click fires and the release is not taken as a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MaterialDialog materialDialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Fills the website dialog and confirms it. */
    private static void fill(Dialog dialog, String name, String url, String category, int colour) {
        ((TextView) dialog.findViewById(R.id.name)).setText(name);
        ((TextView) dialog.findViewById(R.id.url)).setText(url);
        ((TextView) dialog.findViewById(R.id.category)).setText(category);
        // A colour of 0 skips picking and keeps the form's current colour; the edit test relies on
        // this to keep the red chosen at add.
        if (colour != 0) dialog.findViewById(colour).performClick();
        dialog.findViewById(R.id.confirm).performClick();
    }

    private void add(String name, String url, String category) {
        menu(R.id.action_add);
        // Every add picks red, which is why the edited site still shows FA5151 later.
        fill(ShadowDialog.getLatestDialog(), name, url, category, R.id.redColor);
        assertEquals("导航添加成功", ShadowToast.getTextOfLatestToast());
    }

    private static String serverSites(int uid) throws Exception {
        Screens.settle();
        // Settles first so pending uploads finish, then calls the server synchronously with OkGo's
        // OkHttp client and returns the raw JSON text.
        return OkGo.getInstance().getOkHttpClient().newCall(new Request.Builder()
                .url("http://nav.standin/index/app/getWebsiteByUid?uid=" + uid).build()).execute().body().string();
    }

    @Test
    public void consentIsAskedUntilAgreedAndAgainAfterClearingAll() {
        // Not yet agreed: the consent dialog opens, and declining it finishes the screen.
        SharedPreferencesUtil.saveData(app, "agreedaohang", false);
        open();
        assertEquals("温馨提示", materialDialog().getTitleView().getText().toString());
        materialDialog().getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(screen.isFinishing());

        open();
        materialDialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(true, SharedPreferencesUtil.getData(app, "agreedaohang", false));
        add("小工具", "http://nav.standin/tools", "工具");
        // After clearing all sites with the positive action, the list must be empty and the
        // consent dialog must appear again.
        grid().findViewById(R.id.clearAll).performClick();
        materialDialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(names().isEmpty());
        assertEquals("温馨提示", materialDialog().getTitleView().getText().toString());
    }

    @Test
    public void addShowsTheSiteAndRejectsAnEmptyOrNonWebAddress() {
        open();
        assertTrue(Screens.texts(grid()).contains("您还没有收藏网站，赶紧收藏一个吧~"));
        menu(R.id.action_add);
        Dialog form = ShadowDialog.getLatestDialog();
        assertEquals("新增网站导航", ((TextView) form.findViewById(R.id.title)).getText().toString());
        // An empty name is rejected before the address is checked, and an address without http or
        // https is rejected next; both errors show in a dialog and leave the form open for the
        // next fill.
        fill(form, "", "http://nav.standin", "", 0);
        assertEquals("网站名称和网址不能为空！", materialDialog().getContentView().getText().toString());
        fill(form, "导航站", "nav.standin", "", 0);
        assertEquals("网站地址必须以http或者https开头！", materialDialog().getContentView().getText().toString());
        fill(form, "导航站", "http://nav.standin", "常用", R.id.greenColor);
        assertEquals("导航添加成功", ShadowToast.getTextOfLatestToast());
        // Green is 0xFF07C160 as an opaque ARGB value; the site's name must be drawn in the chosen
        // colour.
        assertEquals(0xFF07C160, ((TextView) site("导航站").findViewById(R.id.webName)).getCurrentTextColor());
        // Signed out, the list shows a hint about syncing after sign-in.
        assertTrue(Screens.texts(grid()).contains("登录之后数据自动同步！"));
    }

    @Test
    public void categoriesFilterTheSitesAndATapOpensOne() {
        open();
        add("社区", "http://app.forum.standin", "常用");
        add("热映", "http://nav.standin/movie.html", "影音");
        chip("影音");
        // Filtering by a category shows only its sites and stores the choice; the all chip then
        // lists the later-added site first.
        assertEquals("[热映]", names().toString());
        assertEquals("影音", SharedPreferencesUtil.getData(app, "selectedCategory", ""));
        chip("全部");
        assertEquals("[热映, 社区]", names().toString());
        site("社区").performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(X5WebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://app.forum.standin", intent.getStringExtra("url"));
        // The add tile starts an activity whose bid extra is "33".
        grid().findViewById(R.id.addLayout).performClick();
        assertEquals("33", shadowOf(app).getNextStartedActivity().getStringExtra("bid"));
    }

    @Test
    public void editMoveAndDeleteReachTheCloudOfASignedInUser() throws Exception {
        // Setting userid directly makes the screen treat the user as signed in with id 3, so each
        // change is sent to that user's cloud list.
        app.userid = 3;
        open();
        add("鲍勃的站", "http://nav.standin/bob", "常用");
        assertTrue(serverSites(3).contains("鲍勃的站"));

        longPress(site("鲍勃的站"));
        // The long press must not also open the site.
        assertNull(shadowOf(app).getNextStartedActivity());
        // In the long-press dialog the negative action opens the edit form and the positive one
        // deletes.
        materialDialog().getActionButton(DialogAction.NEGATIVE).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        assertEquals("修改网站导航", ((TextView) form.findViewById(R.id.title)).getText().toString());
        fill(form, "鲍勃的新站", "http://nav.standin/bob2", "工具", 0);
        assertEquals("导航编辑成功", ShadowToast.getTextOfLatestToast());
        View edited = site("鲍勃的新站");
        assertEquals("工具", ((TextView) edited.findViewById(R.id.catName)).getText().toString());
        assertEquals("FA5151", ((TextView) edited.findViewById(R.id.color)).getText().toString());
        String cloud = serverSites(3);
        // The cloud record must carry the edited name, address, colour and category, in that field
        // order.
        assertTrue(cloud.contains("\"webName\":\"鲍勃的新站\",\"url\":\"http://nav.standin/bob2\",\"color\":\"FA5151\",\"category\":\"工具\""));

        longPress(edited);
        materialDialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        assertFalse(names().contains("鲍勃的新站"));
        assertFalse(serverSites(3).contains("鲍勃的新站"));
    }

    @Test
    public void openingSyncsWithTheCloud() throws Exception {
        open();
        add("本地的站", "http://nav.standin/local", "常用");
        // Opened as user 7, the locally added site must end up in that user's cloud list; opened
        // as user 2, the list shows that user's cloud sites and not the local one.
        app.userid = 7;
        open();
        assertTrue(serverSites(7).contains("本地的站"));

        app.userid = 2;
        open();
        assertTrue(names().contains("本社区"));
        assertFalse(names().contains("本地的站"));
    }

    @Test
    public void exportCopiesTheSitesThatImportFindsInTheClipboard() {
        ActivityController<DaohangActivity> controller = open();
        add("导出的站", "http://nav.standin/export", "常用");
        menu(R.id.action_export);
        assertTrue(materialDialog().getContentView().getText().toString().startsWith("导出成功"));
        String json = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(json.contains("\"web_name\":\"导出的站\""));

        // Regaining window focus makes the screen check the clipboard; it must find the exported
        // JSON, report one site and empty the clipboard.
        controller.windowFocusChanged(true);
        assertTrue(materialDialog().getContentView().getText().toString().startsWith("已自动检测到1条数据"));
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // After the negative action the list still holds just the one exported site.
        materialDialog().getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals("[导出的站]", names().toString());
    }

    @Test
    public void aShareCodeInTheClipboardImportsItsSitesAndABadOneNothing() {
        ActivityController<DaohangActivity> controller = open();
        // A share code wrapped as ¥LY…¥ is read from the clipboard; an unknown code must raise no
        // dialog even after settling.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "¥LYnobody¥"));
        controller.windowFocusChanged(true);
        Screens.settle();
        assertNull(ShadowDialog.getLatestDialog());

        clipboard.setPrimaryClip(ClipData.newPlainText("text", "¥LYalice01¥"));
        controller.windowFocusChanged(true);
        // A known code answers asynchronously, so the test waits for the dialog before checking
        // it.
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(materialDialog().getContentView().getText().toString().startsWith("已自动检测到"));
        // Accepting must add the shared sites to the list.
        materialDialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(names().contains("本社区"));
        assertNotNull(site("领券购物"));
    }
}
