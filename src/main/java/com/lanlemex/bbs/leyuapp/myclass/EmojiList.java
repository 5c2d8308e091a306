/*
 * Holds three string fields, imgName, img and name, with no logic.
 */
package com.lanlemex.bbs.leyuapp.myclass;

public class EmojiList {
    public String imgName;
    public String img;
    public String name;
}
