package com.lanlemex.bbs.leyuapp;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.CookieStore;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowStatFs;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import standin.StandInServer;

/**
 * The manifest's LeyuApp as the tests and the start run it: every host the app names is pointed at
 * the stand-in server, and the manifest's Picasso provider is installed as Android would before onCreate.
 */
public class StandInApp extends LeyuApp {
    @Override
    public void onCreate() {
        // The server is the JVM's http proxy, so OkGo's client and the picture loaders' own (Glide, Picasso, Sketch) reach it.
        HttpUrl server = HttpUrl.get(StandInServer.start());
        System.setProperty("http.proxyHost", server.host());
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        // Each Application starts with an empty cookie jar; https goes as http.
        OkGo.getInstance().setOkHttpClient(new OkHttpClient.Builder().cookieJar(new CookieJarImpl(new CookieStore()))
                .addInterceptor(StandInServer.redirect()).build());
        // Free space, which Sketch's disk cache asks StatFs for.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        Robolectric.setupContentProvider(PicassoProvider.class, getPackageName() + ".com.squareup.picasso");
        super.onCreate();
    }
}
