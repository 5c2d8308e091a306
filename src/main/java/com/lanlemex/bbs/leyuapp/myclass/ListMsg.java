/*
 * Holds an error code, message, user and two MyList lists, and builds text from them.
 */
package com.lanlemex.bbs.leyuapp.myclass;

import java.util.ArrayList;
import java.util.List;

public class ListMsg {
    public int errno;
    public Boolean follow;
    public String msg;
    public Boolean needmobile;
    public User user;
    public List<MyList> data = new ArrayList<>();
    public List<MyList> gonggao = new ArrayList<>();
    public String note;
    public int golds;
    public String hint;

    /**
     * Joins every data entry's subject with no separator; an empty list gives an empty string, and
     * a null subject adds the text null.
     */
    public String alllist() {
        String s = "";
        for (int i = 0; i < data.size(); i++) {
            s = s + data.get(i).subject;
        }
        return s;
    }

    @Override
    public String toString() {
        return Integer.toString(errno) + "--" + msg;
    }
}
