/*
 * Holds a status reply, errno and msg, whose data carries a post's content and subject plus two
 * int ids, bid and pid. Getters only, filled reflectively by field name.
 */
package com.lanlemex.bbs.leyuapp.myclass;

public class EditContentOutBean {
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
        private String content;
        private String subject;
        /**
         * Both ids default to 0 when missing, which can't be told apart from a real 0.
         */
        private int bid;
        private int pid;

        public String getContent() {
            return content;
        }

        public String getSubject() {
            return subject;
        }

        public int getBid() {
            return bid;
        }

        public int getPid() {
            return pid;
        }
    }
}
