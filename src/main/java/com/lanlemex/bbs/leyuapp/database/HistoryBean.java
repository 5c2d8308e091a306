package com.lanlemex.bbs.leyuapp.database;

/**
 * One viewed thread, stored in table "HISTORY_BEAN" by HistoryBeanDao. The thread id is the key,
 * so viewing a thread again replaces its row; time is in seconds.
 */
public class HistoryBean {
    private Long tid;
    private Long time;
    private String subject;
    private String bankuai;
    private String author;

    public HistoryBean(Long tid, Long time, String subject, String bankuai, String author) {
        this.tid = tid;
        this.time = time;
        this.subject = subject;
        this.bankuai = bankuai;
        this.author = author;
    }

    public Long getTid() {
        return tid;
    }

    public void setTid(Long tid) {
        this.tid = tid;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBankuai() {
        return bankuai;
    }

    public void setBankuai(String bankuai) {
        this.bankuai = bankuai;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }
}
