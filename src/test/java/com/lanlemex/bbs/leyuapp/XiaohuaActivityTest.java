/*
 * Each test drives XiaohuaActivity under Robolectric and checks row texts, clipboard, toasts and
 * started intents, reading the lists through helpers from WeixinActivityTest and the Screens and
 * Rows classes. setUp holds every test until the application's appdomain is the test host, so no
 * screen is built before that address is in place. Page requests are observed through a
 * Screens.Watch made from part of a query string. Its urls list grows with each request, and the
 * paging tests set its down and hold fields before scrolling.
 */
package com.lanlemex.bbs.leyuapp;

import static com.lanlemex.bbs.leyuapp.WeixinActivityTest.scrollToTheEnd;
import static com.lanlemex.bbs.leyuapp.WeixinActivityTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lanlemex.bbs.leyuapp.utils.SharedPreferencesUtil;
import com.lzy.okgo.OkGo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

/** Jokes: the text and picture tabs, load more to the end, copy a text joke, open a picture. */
@RunWith(RobolectricTestRunner.class)
public class XiaohuaActivityTest {
    private LeyuApp app;

    @Before
    public void setUp() {
        app = (LeyuApp) RuntimeEnvironment.getApplication();
        Screens.waitUntil(() -> "http://app.forum.standin".equals(app.appdomain));
    }

    /**
     * Builds and sets up a new activity on every call; in these tests position 0 is the text tab
     * and 1 the picture tab.
     */
    private RecyclerView tab(int position) {
        return WeixinActivityTest.tab(Robolectric.buildActivity(XiaohuaActivity.class).setup().get(), position);
    }

    @Test
    public void textJokesListAndALongPressCopiesOne() {
        RecyclerView list = tab(0);
        assertEquals("老板问我为什么迟到，我说梦里加班太累了。", title(list, 0, R.id.content));
        list.getChildAt(0).performClick();
        // A plain click on a text joke starts no activity; the long press below is what copies it.
        assertNull(shadowOf(app).getNextStartedActivity());
        list.getChildAt(0).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("老板问我为什么迟到，我说梦里加班太累了。", clipboard.getText().toString());
        assertEquals("该消息已成功复制到剪切板", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pictureJokesOpenTheBigPicture() {
        RecyclerView list = tab(1);
        assertEquals("猫咪的表情", title(list, 0, R.id.content));
        list.getChildAt(0).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(BigImageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://nav.standin/static/img/joke7.png", intent.getStringExtra("url"));
    }

    @Test
    public void loadMoreAddsTheNextPageUntilTheEnd() {
        RecyclerView list = tab(0);
        scrollToTheEnd(list);
        // Eleven jokes over all pages plus one trailing row after the last page, so the
        // second-to-last child holds the last joke.
        assertEquals(11 + 1, list.getAdapter().getItemCount());
        assertEquals("周末计划很多，实际只完成了睡觉。", title(list, list.getChildCount() - 2, R.id.content));
    }

    @Test
    public void aFailedPageIsAskedForAgainAndAFailureAfterLeavingIsQuiet() {
        Screens.Watch page2 = Screens.watch("type=txt&pagenum=2&");
        page2.down = true;
        RecyclerView list = tab(0);
        // The first request for page 2 fails and the retry sends it again, which makes two URLs in
        // all.
        Rows.retryFailed(list, page2);
        Screens.waitUntil(() -> page2.urls.size() == 2);

        ActivityController<XiaohuaActivity> screen = Robolectric.buildActivity(XiaohuaActivity.class).setup();
        RecyclerView again = WeixinActivityTest.tab(screen.get(), 0);
        page2.down = true;
        page2.hold = new CountDownLatch(1);
        okhttp3.Dispatcher calls = OkGo.getInstance().getOkHttpClient().dispatcher();
        // The page request starts from posted work, not from the scroll call itself, so scrolling
        // is repeated until OkHttp's dispatcher reports a running call; page2.hold keeps that call
        // open.
        Screens.waitUntil(() -> {
            Rows.toEnd(again);
            return calls.runningCallsCount() > 0;
        });
        // The screen is destroyed while its page 2 request is still held, then the request is let
        // go and fails after the screen is gone.
        screen.pause().stop().destroy();
        page2.hold.countDown();
        Screens.waitUntil(() -> calls.runningCallsCount() == 0);
        // Idling the main looper runs the callbacks the finished call posted; a count of three
        // shows the destroyed screen asked for no further retry.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, page2.urls.size());
    }

    @Test
    public void aRecreatedTabKeepsItsType() {
        ActivityController<XiaohuaActivity> screen = Robolectric.buildActivity(XiaohuaActivity.class).setup();
        WeixinActivityTest.tab(screen.get(), 0);
        screen.recreate();
        // android:switcher:<pager id>:<position> is the tag a FragmentPagerAdapter gives its
        // fragments, so this finds the first tab as restored by recreate.
        Fragment restored = screen.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp + ":0");
        RecyclerView list = restored.getView().findViewById(R.id.recyclerview);
        // Waits until the first row is a joke and not the loading row.
        Screens.waitUntil(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.loading_progress) == null);
        assertEquals("老板问我为什么迟到，我说梦里加班太累了。", title(list, 0, R.id.content));
        list.getChildAt(0).performLongClick();
        assertEquals("该消息已成功复制到剪切板", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anErrorAnswerShowsTheRetryView() {
        // With dhurl saved as this host, opening the text tab is expected to show the retry view
        // instead of jokes.
        SharedPreferencesUtil.saveData(app, "dhurl", "http://down.standin");
        assertNotNull(tab(0).findViewById(R.id.online_error_btn_retry));
    }
}
