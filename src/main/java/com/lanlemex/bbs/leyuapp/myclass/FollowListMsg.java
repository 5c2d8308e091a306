/*
 * Wraps an error code and message around a list of Follow records that starts empty.
 */
package com.lanlemex.bbs.leyuapp.myclass;

import java.util.ArrayList;
import java.util.List;

public class FollowListMsg {
    public int errno;
    public String msg;
    public List<Follow> data = new ArrayList<>();
}
