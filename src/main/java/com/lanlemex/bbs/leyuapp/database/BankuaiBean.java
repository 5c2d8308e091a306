package com.lanlemex.bbs.leyuapp.database;

/**
 * One visited board with its visit count, stored in table "BANKUAI_BEAN" by BankuaiBeanDao. The
 * board id is the key.
 */
public class BankuaiBean {
    private Long bid;
    private String nickname;
    private Long count;
    private int flag;

    public BankuaiBean(Long bid, String nickname, Long count, int flag) {
        this.bid = bid;
        this.nickname = nickname;
        this.count = count;
        this.flag = flag;
    }

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public Long getCount() {
        return count;
    }

    public void setCount(Long count) {
        this.count = count;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
