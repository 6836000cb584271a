/*
 * Notice with an id, an integer type, a title, content, and creation and update times.
 */
package com.evtenix.preschooleducation.bean;

import java.io.Serializable;

/**
 * 首页通知bean
 */
public class HomeNoticeBean implements Serializable {
    public String id;
    public int type;
    public String title;
    public String content;
    public String create_time;
    public String update_time;
}
