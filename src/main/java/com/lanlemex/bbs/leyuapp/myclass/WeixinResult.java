/*
 * Only links to a WeixinPageBean that starts null, so check pagebean before reading contentlist.
 */
package com.lanlemex.bbs.leyuapp.myclass;

public class WeixinResult {

    public WeixinPageBean pagebean;

}
