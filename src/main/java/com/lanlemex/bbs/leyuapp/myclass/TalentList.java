/*
 * Holds username, avatar, desc and uk; uk is a String here, while BaiduShare stores uk as a long.
 */
package com.lanlemex.bbs.leyuapp.myclass;

public class TalentList {
    public String username;
    public String avatar;
    public String desc;
    public String uk;

}
