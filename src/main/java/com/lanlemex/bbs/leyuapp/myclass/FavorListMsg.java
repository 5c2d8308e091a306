/*
 * Wraps an error code, count and message around a FavorList list that starts empty.
 */
package com.lanlemex.bbs.leyuapp.myclass;

import java.util.ArrayList;

public class FavorListMsg {
    public int errno;
    public int count;
    public String msg;

    public ArrayList<FavorList> data = new ArrayList<>();
}
