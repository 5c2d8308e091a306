/*
 * Unlike the other search reply, data is a list at the top level with no wrapper object, and each
 * entry is one item. Fields have getters only, so reflection-based binding sets them.
 */
package com.lanlemex.bbs.leyuapp.shop.beans;

import java.util.List;

/**
 * Reply of the fallback item search. Numbers are kept as the text the server sends.
 */
public class CXXSearchBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Every field is a String, so an absent key leaves null, and callers must parse prices and
         * volume themselves.
         */
        private String goods_id;
        private String title;
        private String img;
        private String price;
        private String discount_price;
        private String coupon_price;
        private String volume;
        private String shop_type;

        public String getGoods_id() {
            return goods_id;
        }

        public String getTitle() {
            return title;
        }

        public String getImg() {
            return img;
        }

        public String getPrice() {
            return price;
        }

        public String getDiscount_price() {
            return discount_price;
        }

        public String getCoupon_price() {
            return coupon_price;
        }

        public String getVolume() {
            return volume;
        }

        public String getShop_type() {
            return shop_type;
        }
    }
}
