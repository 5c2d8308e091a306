package com.lanlemex.bbs.leyuapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Helpers for the list screens' tests: the stand-in's state, calls as a user, rows, pull and scroll. */
final class Rows {
    private Rows() {
    }

    /** The stand-in server's state (standin.Store.s), or one of its fields. */
    static Object store(String field) throws Exception {
        Field f = Class.forName("standin.Store").getDeclaredField("s");
        f.setAccessible(true);
        Object s = f.get(null);
        if (field == null) return s;
        f = s.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(s);
    }

    /** Signs in and lets MainActivity load the user, as the app does at its start; returns the lytoken. */
    static String user(String name, String password) throws Exception {
        String token = Screens.signIn(name, password);
        Robolectric.buildActivity(MainActivity.class).setup();
        LeyuApp app = (LeyuApp) RuntimeEnvironment.getApplication();
        Screens.waitUntil(() -> name.equals(app.username));
        return token;
    }

    /** Posts the form (key, value, ...) to the forum's path with the user's lytoken; the answer. */
    static String call(String lytoken, String path, String... kv) throws Exception {
        String[] form = new String[kv.length + 2];
        form[0] = "lytoken";
        form[1] = lytoken;
        System.arraycopy(kv, 0, form, 2, kv.length);
        return UserCentre.call(((LeyuApp) RuntimeEnvironment.getApplication()).bbsdomain + path, form);
    }

    /** The text of the view with the id in each laid-out row of the list, in order. */
    static List<String> column(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(id);
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    /** Taps the laid-out row at the adapter position. */
    static void click(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Drags down over the refresh layout as a finger pulling to refresh. */
    static void pull(View layout) {
        long t = SystemClock.uptimeMillis();
        int[][] moves = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}};
        for (int[] m : moves) layout.dispatchTouchEvent(MotionEvent.obtain(t, t, m[0], 50, m[1], 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls down, page after page, until the list shows that nothing more is to load. */
    static void toLastPage(RecyclerView list) {
        Screens.waitUntil(() -> {
            toEnd(list);
            View end = list.findViewById(R.id.load_more_end);
            return end != null && end.isShown();
        });
    }

    /**
     * Asks for the list's next page while the watched requests fail, then once they work again, by
     * scrolling on, or by tapping the failed row where the list shows one; the URLs asked for.
     */
    static List<String> failAndRetry(RecyclerView list, Screens.Watch pages) {
        int before = pages.urls.size();
        pages.down = true;
        Screens.waitUntil(() -> {
            list.scrollBy(0, -50);
            toEnd(list);
            return pages.urls.size() > before;
        });
        pages.down = false;
        Screens.waitUntil(() -> {
            list.scrollBy(0, -50);
            toEnd(list);
            View fail = list.findViewById(R.id.load_more_fail);
            if (fail != null && fail.isShown()) fail.performClick();
            return pages.urls.size() > before + 1;
        });
        return pages.urls.subList(before, before + 2);
    }

    /** Pulls to refresh and waits for the answer to the watched request. */
    static void refresh(SwipeRefreshLayout layout, Screens.Watch pages) {
        int asked = pages.urls.size();
        pull(layout);
        Screens.waitUntil(() -> pages.urls.size() > asked && !layout.isRefreshing());
    }

    /** Scrolls down until the list asks for a watched page; that page's URL. */
    static String nextPage(RecyclerView list, Screens.Watch pages) {
        int asked = pages.urls.size();
        Screens.waitUntil(() -> {
            list.scrollBy(0, -50);
            toEnd(list);
            return pages.urls.size() > asked;
        });
        return pages.urls.get(asked);
    }

    /** Scrolls down until the list shows its failed load-more row, then taps it once the watched page works again. */
    static void retryFailed(RecyclerView list, Screens.Watch page) {
        Screens.waitUntil(() -> {
            toEnd(list);
            View fail = list.findViewById(R.id.load_more_fail);
            return fail != null && fail.isShown();
        });
        page.down = false;
        page.body = null;
        list.findViewById(R.id.load_more_fail).performClick();
    }

    /** Scrolls the list to its last row, as a finger would, and lays it out there. */
    static void toEnd(RecyclerView list) {
        list.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
