package com.lanlemex.bbs.leyuapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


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

    /** Scrolls the list to its last row, as a finger would, and lays it out there. */
    static void toEnd(RecyclerView list) {
        list.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
