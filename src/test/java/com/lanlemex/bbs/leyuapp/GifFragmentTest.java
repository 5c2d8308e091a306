/*
 * Drives the GIF pager and the message page inside a plain FragmentActivity under Robolectric,
 * after setUp has waited for the app's domain. The pager tests add a fresh GifFragment, wait for
 * its caption to fill, then tap prev, next and the picture and read the latest toast or started
 * intent. Two tests shape the gif.php answers through Screens.watch, setting a body, a latch or a
 * down flag before the fragment is added, because the first request goes out once the fragment
 * attaches. The answered helper lets those network calls finish and reach the main looper before
 * requests are counted.
 */
package com.lanlemex.bbs.leyuapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lanlemex.bbs.leyuapp.fragment.GifFragment;
import com.lanlemex.bbs.leyuapp.fragment.MessageFragment;
import com.lzy.okgo.OkGo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

import okhttp3.Dispatcher;

/** The GIF pager and the message page, two fragments nothing in the app shows, each added to a bare activity. */
@RunWith(RobolectricTestRunner.class)
public class GifFragmentTest {
    private LeyuApp app;
    private FragmentActivity host;

    @Before
    public void setUp() {
        app = (LeyuApp) RuntimeEnvironment.getApplication();
        // Waits until appdomain equals the test host, so every request the screens build from it
        // goes to that host.
        Screens.waitUntil(() -> "http://app.forum.standin".equals(app.appdomain));
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    public void flipsThroughTheGifsAndOpensOneLarge() {
        // commitNow attaches the view at once, so R.id.content can be found on the next line; its
        // text fills only when the first page arrives, hence the wait.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, GifFragment.getInstance()).commitNow();
        TextView content = host.findViewById(R.id.content);
        Screens.waitUntil(() -> content.getText().length() > 0);
        assertEquals("NO1：会跳舞的猫", content.getText().toString());
        // On the first item there is nothing before it, so prev only raises a toast and the
        // caption stays unchanged.
        host.findViewById(R.id.prev).performClick();
        assertEquals("不能再往前了哦~", ShadowToast.getTextOfLatestToast());
        host.findViewById(R.id.next).performClick();
        assertEquals("NO2：翻车现场", content.getText().toString());
        // The captions NO1 and NO2, followed by the end toast after one more step, show that the
        // default first page holds two items.
        host.findViewById(R.id.next).performClick();
        assertEquals("已经到最后一页了哦~", ShadowToast.getTextOfLatestToast());
        // Tapping the picture starts BigImageActivity with the current item's img as its url
        // extra, read off the application shadow.
        host.findViewById(R.id.pic).performClick();
        Intent big = shadowOf(app).getNextStartedActivity();
        assertEquals(BigImageActivity.class.getName(), big.getComponent().getClassName());
        assertEquals("http://nav.standin/static/img/joke12.png", big.getStringExtra("url"));
    }

    /** A first page of gif.php holding the GIFs named g0, g1, .... */
    private static String gifs(int count) {
        // Items are joined with a comma before every item but the first. Count 0 gives an empty
        // contentlist; count 20 gives twenty objects titled g0 to g19, all with the same image.
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < count; i++)
            list.append(i == 0 ? "" : ",").append("{\"title\":\"g").append(i).append("\",\"img\":\"http://nav.standin/static/img/joke12.png\"}");
        return "{\"showapi_res_code\":0,\"showapi_res_body\":{\"contentlist\":[" + list + "]}}";
    }

    /** Waits until no request is out and the answers have reached the screen. */
    private static void answered() {
        // This is the dispatcher of the OkHttp client shared through OkGo. A zero running count
        // means no call is in flight, and idling the main looper then runs the callbacks those
        // calls posted.
        Dispatcher calls = OkGo.getInstance().getOkHttpClient().dispatcher();
        Screens.waitUntil(() -> calls.runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tapsWhileTheNextPageLoadsAskForItOnce() {
        // Twenty items fill page 1, so moving toward its end makes the pager ask for page 2.
        Screens.watch("gif.php?page=1&").body = gifs(20);
        Screens.Watch next = Screens.watch("gif.php?page=2&");
        // The latch on the page-2 watch is released only after all the taps, so that request stays
        // open while they happen; one entry in urls then shows the repeated taps did not ask
        // again.
        next.hold = new CountDownLatch(1);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, GifFragment.getInstance()).commitNow();
        TextView content = host.findViewById(R.id.content);
        Screens.waitUntil(() -> content.getText().length() > 0);
        // Nineteen steps move from item 1 to item 20, the last of page 1, whose title is g19
        // because the titles count from zero.
        for (int i = 0; i < 19; i++) host.findViewById(R.id.next).performClick();
        assertEquals("NO20：g19", content.getText().toString());
        next.hold.countDown();
        answered();
        assertEquals(1, next.urls.size());
    }

    @Test
    public void anEmptyFirstPageOrAFailureAfterLeavingDoNoHarm() {
        Screens.Watch first = Screens.watch("gif.php?page=1&");
        // An empty page must leave the caption empty and produce exactly one request.
        first.body = gifs(0);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, GifFragment.getInstance()).commitNow();
        answered();
        assertEquals(1, first.urls.size());
        assertEquals("", ((TextView) host.findViewById(R.id.content)).getText().toString());

        // This fragment is added and removed while its failing answer is held. The answer is
        // released only after the fragment is gone, and a second entry in urls shows the request
        // did go out.
        first.down = true;
        first.hold = new CountDownLatch(1);
        GifFragment gone = GifFragment.getInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, gone).commitNow();
        host.getSupportFragmentManager().beginTransaction().remove(gone).commitNow();
        first.hold.countDown();
        answered();
        assertEquals(2, first.urls.size());
    }

    @Test
    public void messageFragmentShowsItsPage() {
        MessageFragment fragment = new MessageFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The message page's root view must sit directly in the activity's content container.
        assertEquals(host.findViewById(android.R.id.content), fragment.getView().getParent());
    }
}
