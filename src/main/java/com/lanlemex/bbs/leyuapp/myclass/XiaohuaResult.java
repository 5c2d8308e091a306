/*
 * Holds int paging values pagenum, pagesize and total, plus an XiaohuaList list that starts empty.
 */
package com.lanlemex.bbs.leyuapp.myclass;

import java.util.ArrayList;
import java.util.List;

public class XiaohuaResult {
    public int pagenum ;
    public int pagesize ;
    public int total ;
    public List<XiaohuaList> list = new ArrayList<>();
}
