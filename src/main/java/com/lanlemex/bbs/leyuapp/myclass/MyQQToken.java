/*
 * Holds an error code, a token string and a message, with no logic.
 */
package com.lanlemex.bbs.leyuapp.myclass;

public class MyQQToken {
    public int errno;
    public String token;
    public String msg;
}
