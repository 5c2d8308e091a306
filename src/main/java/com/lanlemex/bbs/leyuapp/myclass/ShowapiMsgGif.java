/*
 * Wraps a ShowapiBodyGif body, which starts null, with an int result code and an error string.
 */
package com.lanlemex.bbs.leyuapp.myclass;

public class ShowapiMsgGif {
    public int showapi_res_code;
    public String showapi_res_error;
    public ShowapiBodyGif showapi_res_body;
}
