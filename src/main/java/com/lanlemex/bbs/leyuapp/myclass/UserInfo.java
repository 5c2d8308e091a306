/*
 * Holds one user's profile strings and counters; needmobile and dailybonus are boxed Booleans with
 * no default, so they may be null and throw if unboxed directly.
 */
package com.lanlemex.bbs.leyuapp.myclass;

public class UserInfo {
    public int errno;
    public String msg;
    public String avatar;
    public Boolean needmobile;
    public Boolean dailybonus;
    public int userid;
    public int golds;
    public int systemnotes;
    public int notes;
    public int fans;
    public int follows;
    public String mobile;
    public String email;
    public String username;
    public String label;
    //回复以及@
    public int replys;
    public int atcounts;
    public int threads;

}
