package com.lanlemex.bbs.leyuapp;

import com.lzy.okgo.OkGo;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import standin.StandInServer;

/**
 * The manifest's LeyuApp as the tests and the start run it: every host the app names is pointed at
 * the stand-in server, and the manifest's Picasso provider is installed as Android would before onCreate.
 */
public class StandInApp extends LeyuApp {
    @Override
    public void onCreate() {
        StandInServer.start();
        OkGo okGo = OkGo.getInstance();
        okGo.setOkHttpClient(okGo.getOkHttpClient().newBuilder().addInterceptor(StandInServer.redirect()).build());
        Robolectric.setupContentProvider(PicassoProvider.class, getPackageName() + ".com.squareup.picasso");
        super.onCreate();
    }
}
