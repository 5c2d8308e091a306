/*
 * Holds one list entry's int counters and display strings, plus its images and videos.
 */
package com.lanlemex.bbs.leyuapp.myclass;

import java.util.ArrayList;
import java.util.List;

public class MyList {
    public int tid;
    public int fid;
    public int uid;
    public int bid;
    public int posts;
    public int color;
    public int bold;
    public int top;
    public int digest;
    public int likes;
    public int views;
    public String subject;
    public String avatar;
    public String last_date;
    public String author;
    public String status;
    //标签
    public String label;
    //板块
    public String bbsname;
    //存放图片不为空表示含有图片
    public List<ImageList> images = new ArrayList<>();
    //存放内容
    public String brief;

    //存放VIDEO对象
    public List<Video> videos;

//是否显示video
    public Boolean showVideo;

    /**
     * Holds one video string and its poster string.
     */
    public static class Video {
        public String video;
        public String poster;
    }
}
