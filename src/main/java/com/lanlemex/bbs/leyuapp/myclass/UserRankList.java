/*
 * Holds one ranking row: int rank and credits plus username and avatar.
 */
package com.lanlemex.bbs.leyuapp.myclass;

public class UserRankList {
    public int rank ;
    public String username ;
    public String avatar ;
    public int credits ;
}
