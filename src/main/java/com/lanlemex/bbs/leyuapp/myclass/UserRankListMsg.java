/*
 * Wraps an error code and name around a UserRankList list that starts empty.
 */
package com.lanlemex.bbs.leyuapp.myclass;

import java.util.ArrayList;
import java.util.List;

public class UserRankListMsg {
    public int errno ;
    public String name ;

    public List<UserRankList> data = new ArrayList<>();
}
