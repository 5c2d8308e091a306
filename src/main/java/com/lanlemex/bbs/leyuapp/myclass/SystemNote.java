/*
 * Holds one note and its time, both stored as strings.
 */
package com.lanlemex.bbs.leyuapp.myclass;

public class SystemNote {
    public String time;
    public String note;
}
