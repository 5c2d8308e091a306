/*
 * Holds one content item: an int type plus img, title and ct strings.
 */
package com.lanlemex.bbs.leyuapp.myclass;

public class ConetntListGif {
    public int type;
    public String img;
    public String title;
    public String ct;
}
