/*
 * author, desc and date can only be set, for writing an export, while websites can be set and read
 * back.
 */
package com.lanlemex.bbs.leyuapp.myclass;

import java.util.List;

/**
 * The navigation export: written with Gson.toJson and read back with Gson.fromJson, so the field
 * names are the JSON keys.
 */
public class WebsitesMsg {
    private String author;
    private String desc;
    /**
     * A plain string that is neither parsed nor checked here.
     */
    private String date;
    /**
     * When absent from the JSON being read, this stays null rather than empty.
     */
    private List<WebsitesBean> websites;

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public List<WebsitesBean> getWebsites() {
        return websites;
    }

    public void setWebsites(List<WebsitesBean> websites) {
        this.websites = websites;
    }

    public static class WebsitesBean {
        private String color;
        private String category;
        private String url;
        /**
         * Named web_name, unlike webName in WebsiteBean and the other site beans, so exported
         * files use that key and values must be copied field by field.
         */
        private String web_name;

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getWeb_name() {
            return web_name;
        }

        public void setWeb_name(String web_name) {
            this.web_name = web_name;
        }
    }
}
