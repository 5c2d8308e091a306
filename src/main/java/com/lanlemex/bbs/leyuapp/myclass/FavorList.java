/*
 * Holds one entry's tid and title; showCheck is a boxed Boolean that starts false, not null.
 */
package com.lanlemex.bbs.leyuapp.myclass;

public class FavorList {
    public String tid;

    public String title;
    public Boolean showCheck = false;
}
