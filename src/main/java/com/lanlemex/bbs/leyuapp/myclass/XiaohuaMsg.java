/*
 * Wraps an error code and message around an XiaohuaResult that starts null.
 */
package com.lanlemex.bbs.leyuapp.myclass;

public class XiaohuaMsg {
    public int errno;
    public String msg;
    public XiaohuaResult result ;
}
