package com.lanlemex.bbs.leyuapp;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlemex.bbs.leyuapp.utils.FunctionTool;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import okhttp3.Response;

/** Helpers of the user-centre tests: fresh stand-in accounts (so no test leans on another's server state) and list rows. */
final class UserCentre {
    private UserCentre() {
    }

    /** The app once its configuration has arrived. */
    static LeyuApp app() {
        LeyuApp app = (LeyuApp) RuntimeEnvironment.getApplication();
        Screens.waitUntil(() -> "http://app.forum.standin".equals(app.appdomain));
        return app;
    }

    /** Registers a new account at the stand-in's form; returns {name, lytoken}. */
    static String[] register(String prefix) throws IOException {
        String name = prefix + Long.toString(System.nanoTime(), 36);
        try (Response response = Screens.post(app().bbsdomain + "/signup", "username", name, "password", "secret1")) {
            return new String[]{name, FunctionTool.search_string(String.join(";", response.headers("Set-Cookie")), "lytoken=", ";")};
        }
    }

    /** Registers a new account and signs it in as LoginActivity leaves it (token, name, uid); returns its lytoken. */
    static String signUp(String prefix) throws Exception {
        LeyuApp app = app();
        String[] account = register(prefix);
        String token = Screens.signIn(account[0], "secret1");
        app.username = account[0];
        app.userid = Integer.parseInt(FunctionTool.search_string(app.bbstoken + ";", "lyuid=", ";"));
        return token;
    }

    /** Posts the form fields to the stand-in; returns the body. */
    static String call(String url, String... form) throws IOException {
        try (Response response = Screens.post(url, form)) {
            return response.body().string();
        }
    }

    /** The list's row at the adapter position, after laying the list out. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
