/*
 * Checks the favourites screen against real server data. open() makes a fresh user collect the
 * given thread ids through the API, then builds the screen and keeps its list for the tests. Rows
 * are listed newest first, so with open(101, 106) row 0 is thread 106 and row 1 is thread 101.
 * Edit mode, row selection and deletion are driven by clicks. The confirmation dialogs are read
 * back from ShadowDialog as the latest dialog shown.
 */
package com.lanlemex.bbs.leyuapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My favourites: the list, opening one, and selecting and deleting. */
@RunWith(RobolectricTestRunner.class)
public class FavorActivityTest {
    private LeyuApp app;
    private FavorActivity favor;
    private RecyclerView list;

    @Before
    public void setUp() {
        app = UserCentre.app();
    }

    /** A fresh user who collected the given threads (last one newest), on the favourites screen. */
    private void open(int... tids) throws Exception {
        // Signing up makes this user the current one, so the screen built below loads this user's
        // favourites.
        String token = UserCentre.signUp("favor");
        for (int tid : tids) UserCentre.call(app.appdomain + "/index/user/collect?tid=" + tid, "lytoken", token);
        favor = Robolectric.buildActivity(FavorActivity.class).setup().get();
        list = favor.findViewById(R.id.my_favor);
    }

    private String title(int position) {
        // Reads the text of the title view inside the row at that adapter position.
        return ((TextView) UserCentre.row(list, position).findViewById(R.id.title)).getText().toString();
    }

    private static MaterialDialog dialog() {
        // Returns whichever dialog was shown last, so it must be called right after the click that
        // opens the dialog being checked.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void favouritesListAndOpenOne() throws Exception {
        open(101, 106);
        Screens.waitUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("2024 年值得一看的十部科幻片", title(0));
        UserCentre.row(list, 1).performClick();
        Intent thread = shadowOf(app).getNextStartedActivity();
        assertEquals(ThreadActivity.class.getName(), thread.getComponent().getClassName());
        // The thread URL is app.appdomain, then /t/ and the tid, then the from=admin query; row 1
        // is thread 101, the first one collected.
        assertEquals(app.appdomain + "/t/101?from=admin", thread.getStringExtra("url"));
    }

    @Test
    public void selectAndDeleteFavourites() throws Exception {
        open(101, 106);
        Screens.waitUntil(() -> list.getAdapter() != null);
        favor.findViewById(R.id.edit).performClick();
        // Pressing edit must show the bottom bar that holds the selection count and the delete
        // button.
        assertEquals(View.VISIBLE, favor.findViewById(R.id.ll_mycollection_bottom_dialog).getVisibility());
        UserCentre.row(list, 0).findViewById(R.id.select_checkbox).performClick();
        // Ticking one row's checkbox sets the count to 1, and the confirmation text repeats that
        // number.
        assertEquals("1", ((TextView) favor.findViewById(R.id.tv_select_num)).getText().toString());
        favor.findViewById(R.id.btn_delete).performClick();
        assertEquals("是否删除选中的1个收藏？", dialog().getContentView().getText().toString());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // Deleting runs a server request, so the test waits until one row is left; the remaining
        // row is thread 101.
        Screens.waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("删除收藏成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("分享一款超好用的文件管理器", title(0));
        // After a delete nothing is selected, so delete must show the at-least-one-item message
        // instead of a confirmation.
        favor.findViewById(R.id.btn_delete).performClick();
        assertEquals("至少需要选择一个删除项", dialog().getContentView().getText().toString());
    }

    @Test
    public void noFavouritesOrAnExpiredToken() throws Exception {
        open();
        Screens.waitUntil(() -> favor.findViewById(R.id.nofavor).getVisibility() == View.VISIBLE);
        // Replacing bbstoken with an expired token makes the next screen's request be refused,
        // which must appear as a sign-in error dialog.
        app.bbstoken = "lytoken=expired;";
        Robolectric.buildActivity(FavorActivity.class).setup();
        Screens.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("错误提示", dialog().getTitleView().getText().toString());
        assertEquals("请先登录", dialog().getContentView().getText().toString());
    }
}
