/*
 * Holds the convert reply that showSearchQuanDialog parses with Gson: an errno above 0 means
 * failure and msg is shown; otherwise data feeds the coupon dialog. There, detail gives the
 * picture, the title and the price parsed as a double, coupon_info is cut between 减 and 元, and
 * item_url or coupon_click_url is opened depending on whether a coupon was found.
 */
package com.lanlemex.bbs.leyuapp.shop.beans;

/**
 * Reply of {dhurl}/index/shop/convert: the item and its coupon links.
 */
public class ConvertShopBean {
    private int errno;
    private String msg;
    private DataBean data;

    public int getErrno() {
        return errno;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private DetailBean detail;
        private String coupon_info;
        private String item_url;
        private String coupon_click_url;
        /**
         * Copied into the clipboard text; a null or empty value makes the copy button refuse with
         * a toast.
         */
        private String tpwd;

        public DetailBean getDetail() {
            return detail;
        }

        public String getCoupon_info() {
            return coupon_info;
        }

        public String getItem_url() {
            return item_url;
        }

        public String getCoupon_click_url() {
            return coupon_click_url;
        }

        public String getTpwd() {
            return tpwd;
        }

        public static class DetailBean {
            private String pict_url;
            private String title;
            private String zk_final_price;

            public String getPict_url() {
                return pict_url;
            }

            public String getTitle() {
                return title;
            }

            public String getZk_final_price() {
                return zk_final_price;
            }
        }
    }
}
