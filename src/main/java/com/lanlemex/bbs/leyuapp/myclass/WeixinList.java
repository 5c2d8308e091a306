/*
 * Holds one entry's url, title, contentImg, date and userName strings.
 */
package com.lanlemex.bbs.leyuapp.myclass;

public class WeixinList {
    public String url;
    public String title;
    public String contentImg;
    public String date;
    public String userName;
}
