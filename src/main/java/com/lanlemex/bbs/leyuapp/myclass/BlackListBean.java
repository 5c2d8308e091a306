/*
 * Holds a list of blocked users, each with a numeric id, username and avatar string. Getters only,
 * so values arrive reflectively by field name.
 */
package com.lanlemex.bbs.leyuapp.myclass;

import java.util.List;

public class BlackListBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Stays 0 when the key is absent.
         */
        private int blackuid;
        private String username;
        private String avatar;

        public int getBlackuid() {
            return blackuid;
        }

        public String getUsername() {
            return username;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
