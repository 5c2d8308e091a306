/*
 * Holds one follow record: two int ids plus subject, username, avatar and time strings.
 */
package com.lanlemex.bbs.leyuapp.myclass;

public class Follow {
    public int follow_id;
    public String subject;
    public int uid;
    public String username;
    public String avatar;
    public String time;

}
