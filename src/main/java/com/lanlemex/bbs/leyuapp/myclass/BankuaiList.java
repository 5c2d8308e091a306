/*
 * Holds one entry's int bid and gold count plus bbsname, img and nickname strings.
 */
package com.lanlemex.bbs.leyuapp.myclass;

public class BankuaiList {
    public int bid;
    public String bbsname;
    public String img;
    public int golds;
    public String nickname;
}
