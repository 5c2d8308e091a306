// Stand-in for Banner 1.4's BannerConfig (com.youth.banner): the indicator styles the app sets.
package com.youth.banner;

public class BannerConfig {
    public static final int CIRCLE_INDICATOR = 1;
    public static final int CIRCLE_INDICATOR_TITLE = 4;
}
