/*
 * Holds an error code, a total count and share records; records starts as an empty list, so a new
 * instance can be iterated without a null check.
 */
package com.lanlemex.bbs.leyuapp.myclass;

import java.util.ArrayList;
import java.util.List;

public class BaiduListMsg {
    public int errno;
    public int total_count;

    public List<BaiduShare> records = new ArrayList<>();

}
