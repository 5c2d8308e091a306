/*
 * Holds an upload's state, url, type and originalName strings.
 */
package com.lanlemex.bbs.leyuapp.myclass;

public class UploadPicture {
    public String state;
    public String url;
    public String type;
    public String originalName;
}
