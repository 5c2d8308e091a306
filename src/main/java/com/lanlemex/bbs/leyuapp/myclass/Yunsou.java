/*
 * Holds one result's url, type, title, size and feedtime, all as strings.
 */
package com.lanlemex.bbs.leyuapp.myclass;

public class Yunsou {
    public String url;
    public String type;
    public String title;
    public String size;
    public String feedtime;
}
