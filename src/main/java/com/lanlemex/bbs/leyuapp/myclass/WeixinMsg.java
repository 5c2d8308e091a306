/*
 * Tops the chain WeixinMsg, WeixinResult, WeixinPageBean; its result code is a String, unlike
 * ShowapiMsgGif's int.
 */
package com.lanlemex.bbs.leyuapp.myclass;

public class WeixinMsg {
    public String showapi_res_code;
    public String showapi_res_error;
    public WeixinResult showapi_res_body;
}
