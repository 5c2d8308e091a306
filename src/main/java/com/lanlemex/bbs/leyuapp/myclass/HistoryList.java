/*
 * Holds one history row: an int tid plus subject, bankuai and time strings.
 */
package com.lanlemex.bbs.leyuapp.myclass;

public class HistoryList {
    public int tid;
    public String subject;
    public String bankuai;
    public String time;
}
