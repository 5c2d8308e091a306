/*
 * Wraps an error code, message and counts around a Yunsou list that starts empty.
 */
package com.lanlemex.bbs.leyuapp.myclass;

import java.util.ArrayList;
import java.util.List;

public class YunsouListMsg {
    public int errno;
    public String msg;
    public int counts;
    public List<Yunsou> data = new ArrayList<>();
}
