/*
 * Holds paging counters, a result code and a ConetntListGif list that starts empty; ShowapiMsgGif
 * carries it as its body.
 */
package com.lanlemex.bbs.leyuapp.myclass;

import java.util.ArrayList;
import java.util.List;

public class ShowapiBodyGif {
    public int allNum;
    public int allPages;
    public int currentPage;
    public int maxResult;
    public int ret_code;
    public List<ConetntListGif> contentlist = new ArrayList<>();
}
