/*
 * Wraps an error code and message around a list of BankuaiList entries that starts empty.
 */
package com.lanlemex.bbs.leyuapp.myclass;

import java.util.ArrayList;

public class BankuaiListMsg {
    public int errno;
    public String msg;

    public ArrayList<BankuaiList> data = new ArrayList<>();
}
