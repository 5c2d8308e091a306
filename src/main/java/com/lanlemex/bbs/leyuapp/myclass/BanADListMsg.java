/*
 * Holds plain settings strings; errno starts at 99 rather than 0 until a value is assigned.
 */
package com.lanlemex.bbs.leyuapp.myclass;

public class BanADListMsg {
    public int errno = 99;
    public String movieurl;
    public String banads;
    public String qqqun;
    public String gouwuurl;
}
