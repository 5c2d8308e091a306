/*
 * Holds one entry's int bid plus bbsname and nickname strings, with no logic.
 */
package com.lanlemex.bbs.leyuapp.myclass;

public class ForumsList {

    public int bid;
    public String bbsname;
    public String nickname;
}
