/*
 * Checks ThemeUtil, ADFilterTool and SharedPreferencesUtil against a plain Application, so the
 * app's own Application class does not start. Their results are compared with resource ids and
 * strings. Robolectric gives every test fresh preferences, which is why the first theme check sees
 * the default before anything is saved.
 */
package com.lanlemex.bbs.leyuapp.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.lanlemex.bbs.leyuapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The rules the screens rest on in utils/: themes, ad filters and the preference file. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilRulesTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void savedThemeNumberPicksStyleColourAndTabIcons() {
        // Nothing is saved yet, so the default style is returned.
        assertEquals(R.style.AppTheme, ThemeUtil.getMyTheme(ctx));
        ThemeUtil.setTheme(ctx, ThemeUtil.Green_Theme);
        assertEquals(ThemeUtil.Green_Theme, ThemeUtil.getTheme(ctx));
        assertEquals(R.style.GreenTheme, ThemeUtil.getMyTheme(ctx));
        assertEquals(R.color.green_primary_dark, ThemeUtil.getThemeColor(ctx, true));
        assertEquals(R.color.greenPrimaryDark, ThemeUtil.getThemeColor(ctx, false));
        // Selected tab icons come in the order search, home, bankuai, mine.
        assertArrayEquals(new int[]{R.drawable.icon_search_green, R.drawable.icon_home_green,
                R.drawable.icon_bankuai_green, R.drawable.icon_mine_green}, ThemeUtil.getSelectedIconIds(ctx));
    }

    @Test
    public void unknownThemeNumberFallsBackToTheDefault() {
        // 99 matches no theme number, so the style, both colours and the icons fall back to the
        // default set.
        ThemeUtil.setTheme(ctx, 99);
        assertEquals(R.style.AppTheme, ThemeUtil.getMyTheme(ctx));
        assertEquals(R.color.colorPrimaryDark, ThemeUtil.getThemeColor(ctx, true));
        assertEquals(R.color.blue, ThemeUtil.getThemeColor(ctx, false));
        assertEquals(R.drawable.icon_search_selected, ThemeUtil.getSelectedIconIds(ctx)[0]);
    }

    @Test
    public void adListsBlockTheirUrlsOnly() {
        assertTrue(ADFilterTool.isAd(ctx, "http://x.hm.baidu.com/hm.js"));
        assertFalse(ADFilterTool.isAd(ctx, "http://example.org/page"));
        // The saved myad value lists hosts separated by "||"; once it is saved, isAd matches only
        // these entries.
        SharedPreferencesUtil.saveData(ctx, "myad", "ads.example||tracker.example");
        assertTrue(ADFilterTool.isAd(ctx, "http://tracker.example/t.js"));
        assertFalse("a saved list replaces the built-in one", ADFilterTool.isAd(ctx, "http://x.hm.baidu.com/hm.js"));
        assertFalse("empty entries match nothing", ADFilterTool.isAd(ctx, "http://example.org/page"));
        String[] builtIn = ctx.getResources().getStringArray(R.array.adBlockUrl);
        // isUrlAD matches the first built-in entry even with myad saved.
        assertTrue(ADFilterTool.isUrlAD(ctx, "http://" + builtIn[0] + "/x"));
        assertFalse(ADFilterTool.isUrlAD(ctx, "http://example.org/page"));
    }

    @Test
    public void adwordsNamesTheFirstBannedWord() {
        // Each banned word gives its own notice, checked here only by its opening words; a text
        // with none gives the empty string.
        assertTrue(ADFilterTool.adwords("加我微信 abc").startsWith("社区禁止私留QQ群"));
        assertTrue(ADFilterTool.adwords("Need a VPN 软件").startsWith("为了社区的稳定发展"));
        assertEquals("a crack keyword alone passes", "", ADFilterTool.adwords("破解版发布"));
        assertEquals("", ADFilterTool.adwords("hello"));
    }

    @Test
    public void eachSavedTypeIsReadBack() {
        // Five value types go in under separate keys, and each is read back with a default of the
        // same type.
        SharedPreferencesUtil.saveData(ctx, "i", 7);
        SharedPreferencesUtil.saveData(ctx, "b", true);
        SharedPreferencesUtil.saveData(ctx, "s", "text");
        SharedPreferencesUtil.saveData(ctx, "f", 1.5f);
        SharedPreferencesUtil.saveData(ctx, "l", 9L);
        assertEquals(7, SharedPreferencesUtil.getData(ctx, "i", 0));
        assertEquals(true, SharedPreferencesUtil.getData(ctx, "b", false));
        assertEquals("text", SharedPreferencesUtil.getData(ctx, "s", ""));
        assertEquals(1.5f, SharedPreferencesUtil.getData(ctx, "f", 0f));
        assertEquals(9L, SharedPreferencesUtil.getData(ctx, "l", 0L));
        assertEquals("unset keys give the default", "d", SharedPreferencesUtil.getData(ctx, "none", "d"));
    }
}
