/*
 * Holds one file entry's md5 string, long size and int isdir flag.
 */
package com.lanlemex.bbs.leyuapp.myclass;

public class FileList {
    public String md5;
    public long size;

    //文件夹时候为1
    public int isdir;
}
