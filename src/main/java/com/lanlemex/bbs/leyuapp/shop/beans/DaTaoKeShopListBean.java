/*
 * Holds the hot list reply as a top-level data list, one entry per item. Only id and shopType are
 * numbers, so an absent key leaves 0 in those and null in the text fields. With getters only and
 * no setters, reflection-based binding fills the fields.
 */
package com.lanlemex.bbs.leyuapp.shop.beans;

import java.util.List;

/**
 * Reply of {dhurl}/index/shop/getHotList. Prices and sales are kept as the text the server sends.
 */
public class DaTaoKeShopListBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private String goodsId;
        private String title;
        private String mainPic;
        private String originalPrice;
        private String actualPrice;
        private String couponPrice;
        private String monthSales;
        /**
         * An int, unlike the text fields above; if the reply lacks the key, it reads as 0.
         */
        private int shopType;

        public int getId() {
            return id;
        }

        public String getGoodsId() {
            return goodsId;
        }

        public String getTitle() {
            return title;
        }

        public String getMainPic() {
            return mainPic;
        }

        public String getOriginalPrice() {
            return originalPrice;
        }

        public String getActualPrice() {
            return actualPrice;
        }

        public String getCouponPrice() {
            return couponPrice;
        }

        public String getMonthSales() {
            return monthSales;
        }

        public int getShopType() {
            return shopType;
        }
    }
}
