/*
 * Single notice with an id, an integer type, a title, content and a creation time.
 */
package com.evtenix.preschooleducation.bean;

import java.io.Serializable;

public class NoticeDetailBean implements Serializable {
    public String id;
    public int type;
    public String title;
    public String content;
    public String create_time;
}
