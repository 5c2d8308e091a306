/*
 * Persists the user's chosen theme as an int under the preference key "theme" and maps that int to
 * three kinds of resource: a color id, a style id and a set of four drawable ids. setTheme writes
 * the value, and getTheme reads it back with DEFAULT_THEME as the fallback. getThemeColor,
 * getMyTheme and getSelectedIconIds each call getTheme afresh, so nothing is cached and a saved
 * change shows on the next lookup. Each lookup switches over the same thirteen constants, and a
 * stored value outside them is treated as the default theme.
 */
package com.lanlemex.bbs.leyuapp.utils;

import android.content.Context;

import com.lanlemex.bbs.leyuapp.R;

public class ThemeUtil {

    /**
     * Theme codes 0 to 12 are the values written to preferences, so renumbering one makes an
     * already saved choice map to a different theme.
     */
    public static final int DEFAULT_THEME = 0;
    public static final int RED_THEME = 1;
    public static final int Pink_Theme = 2;
    public static final int Brown_Theme = 3;
    public static final int Blue_Theme = 4;
    public static final int Blue_Grey_Theme = 5;
    public static final int Yellow_Theme = 6;
    public static final int Deep_Purple_Theme = 7;
    public static final int Green_Theme = 8;
    public static final int Deep_Orange_Theme = 9;
    public static final int Grey_Theme = 10;
    public static final int Cyan_Theme = 11;
    public static final int Amber_Theme = 12;

    /**
     * setTheme and getTheme must share this key for a saved theme to be read back.
     */
    private static String keyName = "theme";

    /**
     * Stores the code without checking its range. A code such as 13 is kept as is and later
     * resolves to the default theme in every lookup.
     */
    public static void setTheme(Context context, int themeStyle) {
        SharedPreferencesUtil.saveData(context, keyName, themeStyle);
    }

    /**
     * Falls back to DEFAULT_THEME (0) when nothing has been saved yet. The cast to int needs the
     * returned object to unbox as an Integer.
     */
    public static int getTheme(Context context) {
        return (int) SharedPreferencesUtil.getData(context, keyName, DEFAULT_THEME);
    }

    /**
     * Returns a color resource id, not a resolved color. ifDarkColor picks between the two ids
     * listed for each theme, and because it is unboxed, passing null throws a
     * NullPointerException. For example, a stored code of 1 yields R.color.redPrimaryDark when
     * ifDarkColor is false and R.color.red_primary_dark when it is true.
     */
    public static int getThemeColor(Context context, Boolean ifDarkColor) {
        int themeColorResId = R.color.blue;
        switch (getTheme(context)) {
            // default sits above DEFAULT_THEME and falls through into it, so unknown codes such as
            // -1 or 13 get the default colors. Because every code lands in some case, the starting
            // value is always overwritten.
            default:
            case DEFAULT_THEME:
                if (ifDarkColor)
                    themeColorResId = R.color.colorPrimaryDark;
                else
                    themeColorResId = R.color.blue;
                break;
            case RED_THEME:
                if (ifDarkColor)
                    themeColorResId = R.color.red_primary_dark;
                else
                    themeColorResId = R.color.redPrimaryDark;
                break;
            case Pink_Theme:
                if (ifDarkColor)
                    themeColorResId = R.color.pink_primary_dark;
                else
                    themeColorResId = R.color.pinkPrimaryDark;
                break;
            case Brown_Theme:
                if (ifDarkColor)
                    themeColorResId = R.color.brown_primary_dark;
                else
                    themeColorResId = R.color.brownPrimaryDark;
                break;
            case Blue_Theme:
                if (ifDarkColor)
                    themeColorResId = R.color.blue_primary_dark;
                else
                    themeColorResId = R.color.bluePrimaryDark;
                break;
            case Blue_Grey_Theme:
                if (ifDarkColor)
                    themeColorResId = R.color.blue_grey_primary_dark;
                else
                    themeColorResId = R.color.blueGreyPrimaryDark;
                break;
            case Yellow_Theme:
                if (ifDarkColor)
                    themeColorResId = R.color.yellow_primary_dark;
                else
                    themeColorResId = R.color.yellowPrimaryDark;
                break;
            case Deep_Purple_Theme:
                if (ifDarkColor)
                    themeColorResId = R.color.deep_purple_primary_dark;
                else
                    themeColorResId = R.color.deepPurplePrimaryDark;
                break;
            case Green_Theme:
                if (ifDarkColor)
                    themeColorResId = R.color.green_primary_dark;
                else
                    themeColorResId = R.color.greenPrimaryDark;
                break;
            case Deep_Orange_Theme:
                if (ifDarkColor)
                    themeColorResId = R.color.deep_orange_primary_dark;
                else
                    themeColorResId = R.color.deepOrangePrimaryDark;
                break;
            case Grey_Theme:
                if (ifDarkColor)
                    themeColorResId = R.color.grey_primary_dark;
                else
                    themeColorResId = R.color.greyPrimaryDark;
                break;
            case Cyan_Theme:
                if (ifDarkColor)
                    themeColorResId = R.color.cyan_primary_dark;
                else
                    themeColorResId = R.color.cyanPrimaryDark;
                break;
            case Amber_Theme:
                if (ifDarkColor)
                    themeColorResId = R.color.amber_primary_dark;
                else
                    themeColorResId = R.color.amberPrimaryDark;
                break;
        }
        return themeColorResId;
    }

    /**
     * Maps the stored code to a style resource id; for example, code 4 gives R.style.BlueTheme.
     * Unknown codes fall through default into R.style.AppTheme, which is also the starting value.
     */
    public static int getMyTheme(Context context) {
        int myTheme = R.style.AppTheme;
        switch (getTheme(context)) {
            default:
            case DEFAULT_THEME:
                myTheme = R.style.AppTheme;
                break;
            case RED_THEME:
                myTheme = R.style.RedTheme;
                break;
            case Pink_Theme:
                myTheme = R.style.PinkTheme;
                break;
            case Brown_Theme:
                myTheme = R.style.BrownTheme;
                break;
            case Blue_Theme:
                myTheme = R.style.BlueTheme;
                break;
            case Blue_Grey_Theme:
                myTheme = R.style.BlueGreyTheme;
                break;
            case Yellow_Theme:
                myTheme = R.style.YellowTheme;
                break;
            case Deep_Purple_Theme:
                myTheme = R.style.DeepPurpleTheme;
                break;
            case Green_Theme:
                myTheme = R.style.GreenTheme;
                break;
            case Deep_Orange_Theme:
                myTheme = R.style.DeepOrangeTheme;
                break;
            case Grey_Theme:
                myTheme = R.style.GreyTheme;
                break;
            case Cyan_Theme:
                myTheme = R.style.CyanTheme;
                break;
            case Amber_Theme:
                myTheme = R.style.AmberTheme;
                break;
        }
        return myTheme;
    }

    /**
     * Returns four drawable ids in a fixed order: search, home, bankuai and mine. Every theme's
     * array lists them in this same order, so a given position names the same icon whatever the
     * theme. Each call builds a new array, so changing the returned one does not affect later
     * calls.
     */
    public static int[] getSelectedIconIds(Context context) {
        int[] selectedIconIds = {R.drawable.icon_search_selected, R.drawable.icon_home_selected, R.drawable.icon_bankuai_selected, R.drawable.icon_mine_selected};
        switch (getTheme(context)) {
            // As in the other lookups, default falls through, so unknown codes get the _selected
            // set.
            default:
            case DEFAULT_THEME:
                selectedIconIds = new int[]{R.drawable.icon_search_selected, R.drawable.icon_home_selected, R.drawable.icon_bankuai_selected, R.drawable.icon_mine_selected};
                break;
            case RED_THEME:
                selectedIconIds = new int[]{R.drawable.icon_search_red, R.drawable.icon_home_red, R.drawable.icon_bankuai_red, R.drawable.icon_mine_red};
                break;
            case Pink_Theme:
                selectedIconIds = new int[]{R.drawable.icon_search_pink, R.drawable.icon_home_pink, R.drawable.icon_bankuai_pink, R.drawable.icon_mine_pink};
                break;
            case Brown_Theme:
                selectedIconIds = new int[]{R.drawable.icon_search_brown, R.drawable.icon_home_brown, R.drawable.icon_bankuai_brown, R.drawable.icon_mine_brown};
                break;
            case Blue_Theme:
                selectedIconIds = new int[]{R.drawable.icon_search_blue, R.drawable.icon_home_blue, R.drawable.icon_bankuai_blue, R.drawable.icon_mine_blue};
                break;
            case Blue_Grey_Theme:
                selectedIconIds = new int[]{R.drawable.icon_search_blue_grey, R.drawable.icon_home_blue_grey, R.drawable.icon_bankuai_blue_grey, R.drawable.icon_mine_blue_grey};
                break;
            case Yellow_Theme:
                selectedIconIds = new int[]{R.drawable.icon_search_yellow, R.drawable.icon_home_yellow, R.drawable.icon_bankuai_yellow, R.drawable.icon_mine_yellow};
                break;
            case Deep_Purple_Theme:
                selectedIconIds = new int[]{R.drawable.icon_search_deep_purple, R.drawable.icon_home_deep_purple, R.drawable.icon_bankuai_deep_purple, R.drawable.icon_mine_deep_purple};
                break;
            case Green_Theme:
                selectedIconIds = new int[]{R.drawable.icon_search_green, R.drawable.icon_home_green, R.drawable.icon_bankuai_green, R.drawable.icon_mine_green};
                break;
            case Deep_Orange_Theme:
                selectedIconIds = new int[]{R.drawable.icon_search_deep_orange, R.drawable.icon_home_deep_orange, R.drawable.icon_bankuai_deep_orange, R.drawable.icon_mine_deep_orange};
                break;
            case Grey_Theme:
                selectedIconIds = new int[]{R.drawable.icon_search_grey, R.drawable.icon_home_grey, R.drawable.icon_bankuai_grey, R.drawable.icon_mine_grey};
                break;
            case Cyan_Theme:
                selectedIconIds = new int[]{R.drawable.icon_search_cyan, R.drawable.icon_home_cyan, R.drawable.icon_bankuai_cyan, R.drawable.icon_mine_cyan};
                break;
            case Amber_Theme:
                selectedIconIds = new int[]{R.drawable.icon_search_amber, R.drawable.icon_home_amber, R.drawable.icon_bankuai_amber, R.drawable.icon_mine_amber};
                break;
        }
        return selectedIconIds;
    }
}
