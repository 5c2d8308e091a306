/*
 * Application object holding process-wide state that screens read by casting getApplication(): the
 * server hosts, the remote configuration, the signed-in user's profile and counters, and the
 * static database session. onCreate restores the login cookie and night-mode flag from
 * preferences, opens the database and initialises the network, utility, image-picker and X5
 * libraries. It then fetches the configuration asynchronously, so until that arrives appdomain and
 * bbsdomain keep their defaults. applyConfig copies the configuration into fields and preferences;
 * clearUserInfo resets every user field to empty, false or zero.
 */
package com.lanlemex.bbs.leyuapp;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.afollestad.materialdialogs.Theme;
import com.blankj.utilcode.util.Utils;
import com.google.gson.Gson;
import com.lanlemex.bbs.leyuapp.database.DaoMaster;
import com.lanlemex.bbs.leyuapp.database.DaoSession;
import com.lanlemex.bbs.leyuapp.imageloader.GlideImageLoader;
import com.lanlemex.bbs.leyuapp.myclass.LeyuVersion;
import com.lanlemex.bbs.leyuapp.myclass.MyList;
import com.lanlemex.bbs.leyuapp.utils.SharedPreferencesUtil;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.tencent.smtt.sdk.QbSdk;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: the server configuration, the signed-in user and the database session.
 */
public class LeyuApp extends Application {
    /**
     * Static so getDaoInstant can return it without a context; it is null until onCreate has run.
     */
    private static DaoSession daoSession;

    // Hosts until the configuration arrives: the API host and the forum's web host.
    public String appdomain = "https://forum.example";
    public String bbsdomain = "https://bbs.forum-site.example";
    /**
     * versionCode of the installed package, read in onCreate; ThreadActivity adds it to the
     * WebView user agent.
     */
    public int version;
    public String versionName = "";
    public int lowest_version;
    public boolean isShowUpdateDialog = true;
    public String notice;
    public List<LeyuVersion.MarqueeBean> marquees;
    public List<MyList> weekHotList = new ArrayList<>();
    public List<MyList> digestList = new ArrayList<>();
    /**
     * Read from the "moon" preference; theme is DARK when it is set and LIGHT otherwise.
     */
    public boolean is_moon;
    public Theme theme = Theme.LIGHT;

    // The login cookie string ("...; lytoken=...") and the user it belongs to.
    public String bbstoken = "";
    public int userid;
    public String username = "";
    public String avatar = "";
    public String label = "";
    public String email = "";
    public String mobile = "";
    public Boolean needmobile = false;
    public Boolean dailybonus = false;
    public int golds;
    public int threads;
    public int fans;
    public int follows;
    public int notes;
    public int replys;
    public int atcounts;
    public int systemnotes;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = info.versionCode;
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, version stays 0 and versionName stays empty.
            e.printStackTrace();
        }
        // The cookie is restored from preferences, so the login survives a process restart; an
        // empty bbstoken means nobody is signed in, and ThreadActivity checks for that before a
        // reply.
        bbstoken = SharedPreferencesUtil.getData(this, "bbstoken", "").toString();
        is_moon = (Boolean) SharedPreferencesUtil.getData(this, "moon", false);
        theme = is_moon ? Theme.DARK : Theme.LIGHT;

        // greenDAO's DevOpenHelper drops all tables on a schema upgrade, so stored rows do not
        // survive a schema version change.
        daoSession = new DaoMaster(new DaoMaster.DevOpenHelper(this, "leyu.db").getWritableDb()).newSession();

        // OkGo must be initialised before any request, including the configuration fetch below.
        OkGo.getInstance().init(this);
        Utils.init(this);
        ImagePicker.getInstance().setImageLoader(new GlideImageLoader());
        // X5WebActivity opens pages in the X5 view only once its core has loaded.
        QbSdk.initX5Environment(this, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
            }

            @Override
            public void onViewInitFinished(boolean isX5) {
                Log.i("LeyuApp", "X5 core loaded: " + isX5);
            }
        });

        // The configuration, from the same address MainActivity's update check reads.
        OkGo.<String>get("https://app.search-site.example/leyuappver2.html").execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                try {
                    // A parse failure is caught and only printed, which leaves the default hosts
                    // and any earlier preferences in place.
                    applyConfig(new Gson().fromJson(response.body(), LeyuVersion.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Takes the hosts, notice and marquee into the fields, and stores the values that screens read
     * from the preferences, each under the key its readers use. Absent values leave the old ones.
     */
    void applyConfig(LeyuVersion config) {
        // A null config or a non-zero errno changes nothing.
        if (config == null || config.errno != 0) {
            return;
        }
        // Null or empty host strings are ignored, so a blank field cannot clear a working host.
        if (config.appdomain != null && !config.appdomain.isEmpty()) {
            appdomain = config.appdomain;
        }
        if (config.bbsdomain != null && !config.bbsdomain.isEmpty()) {
            bbsdomain = config.bbsdomain;
        }
        // Unlike the hosts, these three fields are copied as they come, so a missing value sets
        // them to null or 0.
        notice = config.notice;
        marquees = config.marquee;
        lowest_version = config.lowest_version;
        // Each pair is a preference key followed by its value; key and field names differ in
        // places, e.g. config.categorys is saved under "categoryName".
        String[][] prefs = {
                {"startWebImage", config.startImage},
                {"imageFromTo", config.imageFromTo},
                {"dhurl", config.dhurl},
                {"gouwuurl", config.gouwuurl},
                {"jdtm", config.jdtm},
                {"vipUrl", config.vipUrl},
                {"pinduoduo", config.pinduoduo},
                {"tmcs", config.tmcs},
                {"mrbk", config.mrbk},
                {"movieurl", config.movieurl},
                {"searchWord", config.searchWord},
                {"searchStatus", config.searchStatus},
                {"categoryName", config.categorys},
                {"threadAd", config.threadAd}};
        for (String[] pref : prefs) {
            // A null value skips its key and keeps whatever an earlier run stored there.
            if (pref[1] != null) {
                SharedPreferencesUtil.saveData(this, pref[0], pref[1]);
            }
        }
    }

    /**
     * Only the in-memory fields are reset; the "bbstoken" preference read in onCreate is left as
     * it is.
     */
    public void clearUserInfo() {
        bbstoken = "";
        userid = 0;
        username = "";
        avatar = "";
        label = "";
        email = "";
        mobile = "";
        needmobile = false;
        dailybonus = false;
        golds = 0;
        threads = 0;
        fans = 0;
        follows = 0;
        notes = 0;
        replys = 0;
        atcounts = 0;
        systemnotes = 0;
    }

    /**
     * Returns null if called before onCreate.
     */
    public static DaoSession getDaoInstant() {
        return daoSession;
    }
}
