/*
 * Holds avatar and create_date strings plus thread, fan and follow counts; ListMsg embeds one.
 */
package com.lanlemex.bbs.leyuapp.myclass;

public class User {
    public String avatar;
    public String create_date;
    public int threads;
    public int fans;
    public int follows;
}
