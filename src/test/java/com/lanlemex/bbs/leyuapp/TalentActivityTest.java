package com.lanlemex.bbs.leyuapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The cloud-drive talents and their shares (nothing in the app opens them), started directly. */
@RunWith(RobolectricTestRunner.class)
public class TalentActivityTest {
    private LeyuApp app;

    @Before
    public void setUp() {
        app = (LeyuApp) RuntimeEnvironment.getApplication();
    }

    /**
     * Waits for the adapter, then measures and lays the list out at an exact 1080 × 1920, because
     * nothing else lays it out here and findViewHolderForAdapterPosition would find no holder. A
     * row outside that height has no holder, and the final call then throws.
     */
    static View row(RecyclerView list, int position) {
        Screens.waitUntil(() -> list.getAdapter() != null);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void talentsAreListedAndOneOpensTheirShares() {
        TalentActivity screen = Robolectric.buildActivity(TalentActivity.class).setup().get();
        View first = row(screen.findViewById(R.id.recyclerview), 0);
        assertEquals("资源达人小王", ((TextView) first.findViewById(R.id.username)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.loading).getVisibility());
        first.performClick();
        Intent shares = shadowOf(app).getNextStartedActivity();
        assertEquals(BaiduSharesActivity.class.getName(), shares.getComponent().getClassName());
        assertEquals("1001", shares.getStringExtra("uk"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void sharesPageByTwentyAndAFailedPageIsAskedForAgain() throws Exception {
        List<Object> shares = (List<Object>) Rows.store("shares");
        Class<?> share = Class.forName("standin.Store$Share");
        synchronized (share.getEnclosingClass()) {
            // Twenty-five shares for uk 1003 are more than a first page of 20 holds, so a second
            // page of 5 must be fetched. Ids 9000 to 9024 and shorturls t0 to t24 keep them
            // distinct.
            for (int i = 0; i < 25; i++)
                shares.add(new Gson().fromJson("{\"id\":" + (9000 + i) + ",\"type\":4,\"title\":\"TalentActivityTest" + i
                        + ".txt\",\"uk\":1003,\"size\":1024,\"ago\":" + (i + 1) + ",\"isdir\":0,\"shorturl\":\"t" + i + "\"}", share));
        }
        BaiduSharesActivity screen = Robolectric.buildActivity(BaiduSharesActivity.class,
                new Intent(app, BaiduSharesActivity.class).putExtra("uk", "1003")).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        row(list, 0);
        assertEquals(20, list.getAdapter().getItemCount());
        // The two request URLs matched by "&start=" must be equal, so the page whose load failed
        // is asked for again with the same offset rather than skipped.
        List<String> asked = Rows.failAndRetry(list, Screens.watch("&start="));
        assertEquals(asked.get(0), asked.get(1));
        // 20 from the first page plus the remaining 5 once the retried page arrives.
        Screens.waitUntil(() -> list.getAdapter().getItemCount() == 25);
    }

    @Test
    public void aFailedFirstLoadIsToldAndAPullAsksAgain() {
        Screens.Watch talents = Screens.watch("talent.html");
        // An HTML body in place of the talent data makes the first load fail with the toast
        // awaited below.
        talents.body = "<html>busy</html>";
        TalentActivity screen = Robolectric.buildActivity(TalentActivity.class).setup().get();
        Screens.waitUntil(() -> "数据获取失败".equals(ShadowToast.getTextOfLatestToast()));
        talents.body = null;
        // Clearing body restores the normal reply while down makes the refresh fail; the count of
        // 3 includes the first failure's toast.
        talents.down = true;
        Rows.pull(screen.findViewById(R.id.refreshLayout));
        Screens.waitUntil(() -> ShadowToast.shownToastCount() == 3);
        // Even after a failed refresh the loading view must end hidden, not spin on.
        assertEquals(View.GONE, screen.findViewById(R.id.loading).getVisibility());
        talents.down = false;
        Rows.pull(screen.findViewById(R.id.refreshLayout));
        assertEquals("资源达人小王", ((TextView) row(screen.findViewById(R.id.recyclerview), 0).findViewById(R.id.username)).getText().toString());

        Screens.Watch shares = Screens.watch("share/home");
        // The shares page for uk 1002 fails from its first request, as the error toast shows, and
        // a later pull still loads its 3 shares.
        shares.down = true;
        BaiduSharesActivity page = Robolectric.buildActivity(BaiduSharesActivity.class,
                new Intent(app, BaiduSharesActivity.class).putExtra("uk", "1002")).setup().get();
        Screens.waitUntil(() -> "请求错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, page.findViewById(R.id.loading).getVisibility());
        shares.down = false;
        Rows.pull(page.findViewById(R.id.refreshLayout));
        RecyclerView list = page.findViewById(R.id.recyclerview);
        row(list, 0);
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void sharesAreListedAndOneOpensInTheWebPage() {
        BaiduSharesActivity screen = Robolectric.buildActivity(BaiduSharesActivity.class,
                new Intent(app, BaiduSharesActivity.class).putExtra("uk", "1002")).setup().get();
        View first = row(screen.findViewById(R.id.recyclerview), 0);
        assertEquals("学习委员的分享", ((Toolbar) screen.findViewById(R.id.thread_bar)).getTitle().toString());
        // Three shares are fewer than a page of 20, so the first page is also the last and the
        // all-loaded toast is expected.
        assertEquals(3, ((RecyclerView) screen.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        assertEquals("已全部加载完毕！", ShadowToast.getTextOfLatestToast());
        String shareid = ((TextView) first.findViewById(R.id.shareid)).getText().toString();
        first.performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        // The address is built from the uk passed in and the share id shown in the row; cangoback
        // is read with a default of true, so only an explicit false passes.
        assertEquals("https://pan.baidu.com/share/link?uk=1002&third=0&shareid=" + shareid, page.getStringExtra("url"));
        assertFalse(page.getBooleanExtra("cangoback", true));
    }
}
