/*
 * Holds one page of a shop list: errno and msg report the page status, and data holds the items.
 * errno and msg must be read before data, because the end of the list arrives as an error reply.
 * Every item field is text, so absent keys leave null.
 */
package com.lanlemex.bbs.leyuapp.shop.beans;

import java.util.List;

/**
 * Reply of {dhurl}/index/shop/{type}?page=N; an errno above 0 with "301" in msg means no more pages.
 */
public class ZheTaoKeShopList {
    private int errno;
    private String msg;
    /**
     * May be null on an error reply, since nothing sets it when the key is absent.
     */
    private List<DataBean> data;

    public int getErrno() {
        return errno;
    }

    public String getMsg() {
        return msg;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String tao_id;
        private String title;
        private String pict_url;
        private String size;
        private String quanhou_jiage;
        private String coupon_info_money;
        private String volume;
        private String user_type;

        public String getTao_id() {
            return tao_id;
        }

        public String getTitle() {
            return title;
        }

        public String getPict_url() {
            return pict_url;
        }

        public String getSize() {
            return size;
        }

        public String getQuanhou_jiage() {
            return quanhou_jiage;
        }

        public String getCoupon_info_money() {
            return coupon_info_money;
        }

        public String getVolume() {
            return volume;
        }

        public String getUser_type() {
            return user_type;
        }
    }
}
