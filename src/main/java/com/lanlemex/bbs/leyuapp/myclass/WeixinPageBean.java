/*
 * Holds the WeixinList entries reached through WeixinResult.pagebean; the list starts empty.
 */
package com.lanlemex.bbs.leyuapp.myclass;

import java.util.ArrayList;
import java.util.List;

public class WeixinPageBean {
    public List<WeixinList> contentlist = new ArrayList<>();
}
