/*
 * Holds one share record and its file entries, which start as an empty list; feed_time and uk are
 * longs, not ints.
 */
package com.lanlemex.bbs.leyuapp.myclass;

import java.util.ArrayList;
import java.util.List;

public class BaiduShare {
    public String album_id;
    public long feed_time;
    public String feed_type;
    public String shareid;
    public String shorturl;
    public long uk;
    public String title;
    public String username;

    public List<FileList> filelist = new ArrayList<>();
}
