/*
 * Holds one entry's image, title and url strings, with no logic.
 */
package com.lanlemex.bbs.leyuapp.myclass;

public class BannerList {
    public String image;
    public String title;
    public String url;
}
