/*
 * Holds one entry's content, gif, pic, title and time strings.
 */
package com.lanlemex.bbs.leyuapp.myclass;

public class XiaohuaList {
    public String content;
    public String gif;
    public String pic;
    public String title;
    public String time;
}
