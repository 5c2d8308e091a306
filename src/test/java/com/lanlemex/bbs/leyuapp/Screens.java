package com.lanlemex.bbs.leyuapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlemex.bbs.leyuapp.utils.FunctionTool;
import com.lanlemex.bbs.leyuapp.utils.SharedPreferencesUtil;
import com.lzy.okgo.OkGo;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** Test helpers: waiting for the stand-in server's answers, screenshots and the texts on screen. */
public final class Screens {
    private Screens() {
    }

    /**
     * Signs in at the stand-in's sign-in form, as LoginActivity's web page does, and keeps the cookie
     * string the way LoginActivity does (field and "bbstoken" preference). Returns the lytoken.
     */
    public static String signIn(String username, String password) throws Exception {
        LeyuApp app = (LeyuApp) RuntimeEnvironment.getApplication();
        Response response = post(app.bbsdomain + "/signin", "username", username, "password", password);
        List<String> cookies = new ArrayList<>();
        for (String cookie : response.headers("Set-Cookie")) cookies.add(cookie.split(";")[0]);
        response.close();
        app.bbstoken = String.join("; ", cookies);
        SharedPreferencesUtil.saveData(app, "bbstoken", app.bbstoken);
        return FunctionTool.search_string(app.bbstoken, "lytoken=", ";");
    }

    /** Posts the form fields (name, value, ...) to the url through the app's OkHttp client, so to the stand-in. */
    public static Response post(String url, String... form) throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < form.length; i += 2) body.add(form[i], form[i + 1]);
        return OkGo.getInstance().getOkHttpClient().newCall(new Request.Builder().url(url).post(body.build()).build()).execute();
    }

    /** Watches the app's requests whose URL holds the text, on OkGo's client of this Application. */
    public static Watch watch(String text) {
        Watch watch = new Watch(text);
        OkGo.getInstance().setOkHttpClient(OkGo.getInstance().getOkHttpClient().newBuilder().addInterceptor(watch).build());
        return watch;
    }

    /**
     * The watched requests: while {@code hold} is set they wait for it; then each URL is kept, and
     * while {@code down} is set they fail as with no network, while {@code body} is set it is their answer.
     */
    public static final class Watch implements Interceptor {
        public final List<String> urls = new CopyOnWriteArrayList<>();
        public volatile boolean down;
        public volatile String body;
        public volatile CountDownLatch hold;
        private final String text;

        private Watch(String text) {
            this.text = text;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            if (!request.url().toString().contains(text)) return chain.proceed(request);
            CountDownLatch latch = hold;
            if (latch != null) {
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
            boolean fail = down;
            String answer = body;
            urls.add(request.url().toString());
            if (fail) throw new IOException("no network");
            if (answer == null) return chain.proceed(request);
            return new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(MediaType.get("text/html"), answer)).build();
        }
    }

    /** Runs the main looper until the condition holds (answers arrive from OkHttp's threads). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets pending requests finish and their answers reach the screen. */
    public static void settle() {
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The texts of the TextViews under the view that are on screen, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** Writes a PNG of the activity's window under the screenshot directory and prints its texts. */
    public static void shot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[" + name + "] " + String.join(" | ", texts(root)));
    }
}
