/*
 * Holds a list of sites with url, webName, color and category but no id. Getters only, filled
 * reflectively by field name.
 */
package com.lanlemex.bbs.leyuapp.myclass;

import java.util.List;

public class WebsiteListBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String url;
        private String webName;
        private String color;
        private String category;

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
