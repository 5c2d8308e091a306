/*
 * Wraps an error code, message and note around a SystemNote list that starts empty.
 */
package com.lanlemex.bbs.leyuapp.myclass;

import java.util.ArrayList;
import java.util.List;

public class SystemListMsg {
    public int errno;
    public String msg;
    public String note;
    public List<SystemNote> data = new ArrayList<>();
}
