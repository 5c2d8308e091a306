/*
 * Holds errno and a list of sites, each with an int wid and url, webName, color and category
 * strings. These are the same fields as WebsiteBean except that the id is an int named wid.
 */
package com.lanlemex.bbs.leyuapp.myclass;

import java.util.List;

public class MyWebsiteBean {
    private int errno;
    private List<DataBean> data;

    public int getErrno() {
        return errno;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        /**
         * A primitive int that defaults to 0, whereas WebsiteBean's id is a nullable Long. Copying
         * between them needs boxing.
         */
        private int wid;
        private String url;
        private String webName;
        private String color;
        private String category;

        public int getWid() {
            return wid;
        }

        public String getUrl() {
            return url;
        }

        public String getWebName() {
            return webName;
        }

        public String getColor() {
            return color;
        }

        public String getCategory() {
            return category;
        }
    }
}
