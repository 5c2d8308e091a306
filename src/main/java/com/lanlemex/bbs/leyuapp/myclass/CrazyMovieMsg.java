/*
 * Holds an int error_code and a list of entries, each pairing a link with a title. Getters only,
 * so the field names must match the keys.
 */
package com.lanlemex.bbs.leyuapp.myclass;

import java.util.List;

public class CrazyMovieMsg {
    /**
     * Stays 0 when the key is absent.
     */
    private int error_code;
    private List<DataBean> data;

    public int getError_code() {
        return error_code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String link;
        private String title;

        public String getLink() {
            return link;
        }

        public String getTitle() {
            return title;
        }
    }
}
