/*
 * Checks LeyuApp.applyConfig with a version JSON parsed by Gson. appdomain, notice and marquees
 * land in fields of the app, and the other values go to SharedPreferences under the keys the
 * screens read. Some keys are renamed on the way, such as startImage to startWebImage and
 * categorys to categoryName. bbsdomain is not in the JSON and keeps its value, and a preference
 * with no value in the JSON is left unwritten.
 */
package com.lanlemex.bbs.leyuapp;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.lanlemex.bbs.leyuapp.myclass.LeyuVersion;
import com.lanlemex.bbs.leyuapp.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The configuration reaches the fields and the preference keys the screens read. */
@RunWith(RobolectricTestRunner.class)
public class LeyuAppConfigTest {

    @Test
    public void configurationReachesFieldsAndTheReadersKeys() {
        LeyuApp app = (LeyuApp) RuntimeEnvironment.getApplication();
        // Read before applyConfig and with no wait for a loaded configuration, so this is the
        // domain the app starts with.
        assertEquals("https://forum.example", app.appdomain);
        app.applyConfig(new Gson().fromJson("{\"errno\":0,\"appdomain\":\"https://api.test\",\"notice\":\"hi\","
                + "\"startImage\":\"https://img.test/s.png\",\"imageFromTo\":\"2020-01-01|2030-01-01\","
                + "\"dhurl\":\"https://nav.test\",\"categorys\":\"A|B\",\"searchStatus\":\"user\","
                + "\"marquee\":[{\"text\":\"m\",\"url\":\"u\"}]}", LeyuVersion.class));
        assertEquals("https://api.test", app.appdomain);
        // The JSON has no bbsdomain, so applyConfig leaves that field as it was.
        assertEquals("https://bbs.forum-site.example", app.bbsdomain);
        assertEquals("hi", app.notice);
        assertEquals("m", app.marquees.get(0).text);
        assertEquals("https://img.test/s.png", SharedPreferencesUtil.getData(app, "startWebImage", ""));
        assertEquals("2020-01-01|2030-01-01", SharedPreferencesUtil.getData(app, "imageFromTo", ""));
        assertEquals("https://nav.test", SharedPreferencesUtil.getData(app, "dhurl", ""));
        assertEquals("A|B", SharedPreferencesUtil.getData(app, "categoryName", ""));
        assertEquals("user", SharedPreferencesUtil.getData(app, "searchStatus", ""));
        // Reading with the default "unset" tells a key that was never written apart from one
        // written as empty.
        assertEquals("absent values write nothing", "unset", SharedPreferencesUtil.getData(app, "gouwuurl", "unset"));
    }
}
