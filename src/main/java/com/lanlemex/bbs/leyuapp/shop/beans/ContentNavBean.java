/*
 * Wraps the home navigation reply: errno, then data with a list of banners, one image link and a
 * list of words. The banner and image entries have the same two fields but are separate types, one
 * per JSON key. There are no setters, so reflection-based binding fills everything.
 */
package com.lanlemex.bbs.leyuapp.shop.beans;

import java.util.List;

/**
 * Reply of {dhurl}/index/shop/contentNav: banner, image link and hot words of the shop home.
 */
public class ContentNavBean {
    private int errno;
    private DataBean data;

    public int getErrno() {
        return errno;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<IndexBannerNavBean> indexBannerNav;
        /**
         * A single object, not a list; if the reply lacks it, it stays null.
         */
        private IndexImgNavBean indexImgNav;
        private List<String> words;

        public List<IndexBannerNavBean> getIndexBannerNav() {
            return indexBannerNav;
        }

        public IndexImgNavBean getIndexImgNav() {
            return indexImgNav;
        }

        public List<String> getWords() {
            return words;
        }

        public static class IndexBannerNavBean {
            private String img;
            private String jump_url;

            public String getImg() {
                return img;
            }

            public String getJump_url() {
                return jump_url;
            }
        }

        public static class IndexImgNavBean {
            private String img;
            private String jump_url;

            public String getImg() {
                return img;
            }

            public String getJump_url() {
                return jump_url;
            }
        }
    }
}
