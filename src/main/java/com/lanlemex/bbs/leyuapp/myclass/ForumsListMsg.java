/*
 * Wraps an error code, message and gold count around a ForumsList list that starts empty.
 */
package com.lanlemex.bbs.leyuapp.myclass;

import java.util.ArrayList;
import java.util.List;

public class ForumsListMsg {
    public int errno;
    public String msg;
    public int golds;
    public List<ForumsList> data = new ArrayList<>();
}
