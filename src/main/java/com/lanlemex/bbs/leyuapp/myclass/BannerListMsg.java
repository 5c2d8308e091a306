/*
 * Pairs an error code with a list of BannerList entries that starts empty.
 */
package com.lanlemex.bbs.leyuapp.myclass;

import java.util.ArrayList;
import java.util.List;

public class BannerListMsg {
    public int errno;
    public List<BannerList> data = new ArrayList<>();
}
