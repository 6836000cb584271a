/*
 * Shared article summary: id, title, content, creation time and cover.
 */
package com.evtenix.preschooleducation.bean;

import java.io.Serializable;

public class InfoShareBean implements Serializable {
    public String id;
    public String title;
    /**
     * 内容
     */
    public String content;
    public String create_time;
    /**
     * 封面
     */
    public String cover;
}
