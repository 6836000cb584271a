/*
 * Serializable holder for userName, path and webPageUrl strings, a withShareTicket flag and an int
 * miniprogramType, with no logic.
 */
package com.evtenix.preschooleducation.bean;

import java.io.Serializable;

public class WxShareFriendBean implements Serializable {

    public String userName;
    public String path;
    public boolean withShareTicket;
    public int miniprogramType;
    public String webPageUrl;

}
