/*
 * Holds a status reply, errno and msg, whose DataBean carries the article's id, title, author and
 * body. There are no setters or constructors, so values can only arrive by reflection and the
 * field names must match the reply's keys.
 */
package com.lanlemex.bbs.leyuapp.meiriyiwen;

/**
 * Reply of {dhurl}/index/app/today and /index/app/article?id=N; data.article is HTML.
 */
public class ArticleBean {
    /**
     * Stays 0, Java's default for an int, when the reply has no errno.
     */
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
        private int id;
        private String title;
        private String author;
        private String article;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getAuthor() {
            return author;
        }

        public String getArticle() {
            return article;
        }
    }
}
