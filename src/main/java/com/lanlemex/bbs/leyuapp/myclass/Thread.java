/*
 * Holds a message string and an int tid; in this package the simple name Thread means this class,
 * not java.lang.Thread.
 */
package com.lanlemex.bbs.leyuapp.myclass;

public class Thread {
    //回复内容存放的类
    public String message;
    public int tid;
}
