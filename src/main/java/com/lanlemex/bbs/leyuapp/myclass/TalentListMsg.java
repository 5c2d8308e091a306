/*
 * Pairs an error code with a list of TalentList entries that starts empty.
 */
package com.lanlemex.bbs.leyuapp.myclass;

import java.util.ArrayList;
import java.util.List;

public class TalentListMsg {
    public int errno;
    public List<TalentList> data =  new ArrayList<>();
}
