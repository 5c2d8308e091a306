/*
 * Holds two image strings, thumbImage and bigImage; MyList keeps its images as a list of these.
 */
package com.lanlemex.bbs.leyuapp.myclass;

public class ImageList {
    public String thumbImage;
    public String bigImage;
}
