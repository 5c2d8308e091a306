/*
 * Holds version, domain and display settings as public fields, mostly strings; errno starts at 99
 * and lowest_version at 0 until assigned.
 */
package com.lanlemex.bbs.leyuapp.myclass;

import java.util.List;

public class LeyuVersion {
    public int version ;
    public int errno = 99;
    public int lowest_version = 0;
    public String content ;
    public String size;
    public String url;
    public String title;
    public String startImage;
    public String notice;
    public String imageFromTo;
    public String manual_url;
    public String bbsdomain;
    public String appdomain;
    public String jdtm;
    public String vipUrl;
    public String movieurl;
    public String searchStatus;
    public String mrbk;
    public String categorys;
    //搜索框默认关键字
    public String searchWord;
    public String gouwuurl;
    //滚动公告实体
    public List<MarqueeBean> marquee;
    public String threadAd;
    public String pinduoduo;
    public String dhurl;
    public String tmcs;

    public static class MarqueeBean {
        public String url;
        public String text;
        /**
         * visable is a boxed Boolean with no default, so it may be null and unboxing it directly
         * would then throw.
         */
        public Boolean visable;

    }
}
