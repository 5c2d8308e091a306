/*
 * Holds the search reply as nested objects: the outer object carries data, data carries pageList,
 * and each list entry is one item with its title, picture, prices, counts and link. Fields are
 * private, with getters and no setters, so only reflection-based JSON binding can fill them.
 */
package com.lanlemex.bbs.leyuapp.shop.beans;

import java.util.List;

/**
 * Reply of the alimama item search: data.pageList holds the items.
 */
public class AlimamaSearchBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<PageListBean> pageList;

        public List<PageListBean> getPageList() {
            return pageList;
        }

        public static class PageListBean {
            private String title;
            private String pictUrl;
            /**
             * Prices are numbers here, unlike the other shop replies; an absent key leaves 0, and
             * absent text fields stay null.
             */
            private double zkPrice;
            private double couponAmount;
            private int biz30day;
            private int userType;
            private String auctionUrl;

            public String getTitle() {
                return title;
            }

            public String getPictUrl() {
                return pictUrl;
            }

            public double getZkPrice() {
                return zkPrice;
            }

            public double getCouponAmount() {
                return couponAmount;
            }

            public int getBiz30day() {
                return biz30day;
            }

            public int getUserType() {
                return userType;
            }

            public String getAuctionUrl() {
                return auctionUrl;
            }
        }
    }
}
