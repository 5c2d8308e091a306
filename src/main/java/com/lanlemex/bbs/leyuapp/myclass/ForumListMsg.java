/*
 * Holds an error code and message plus one bid, name and nickname, with no list.
 */
package com.lanlemex.bbs.leyuapp.myclass;

public class ForumListMsg {
    public int bid;
    public int errno;
    public String msg;
    public String name;
    public String nickname;
}
