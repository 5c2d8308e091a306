/*
 * Holds one site as an id key plus url, display name, color and category strings. The no-argument
 * constructor allows building an empty bean and filling it through setters, while the other
 * constructor sets every field at once.
 */
package com.lanlemex.bbs.leyuapp.database;

/**
 * One navigation site, stored in table "WEBSITE_BEAN" by WebsiteBeanDao.
 */
public class WebsiteBean {
    /**
     * Boxed Long, so unlike a primitive it can be null.
     */
    private Long id;
    private String url;
    private String webName;
    /**
     * Kept as a string; no format is checked here.
     */
    private String color;
    private String category;

    public WebsiteBean() {
    }

    public WebsiteBean(Long id, String url, String webName, String color, String category) {
        this.id = id;
        this.url = url;
        this.webName = webName;
        this.color = color;
        this.category = category;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getWebName() {
        return webName;
    }

    public void setWebName(String webName) {
        this.webName = webName;
    }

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
}
