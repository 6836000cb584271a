/*
 * Post list entry with media, publisher details, forum category ids, likes and a count of unmarked
 * items.
 */
package com.evtenix.preschooleducation.bean;

import java.io.Serializable;
import java.util.List;

public class NewsInfoBean implements Serializable {
    public String id;
    /**
     * 资讯类型
     */
    public String type;
    public String title;
    public String video;
    public List<String> img;
    /**
     * 发布人
     */
    public String publisher;
    /**
     * 发布人名称
     */
    public String publisher_name;
    /**
     * 发布人头像
     */
    public String publisher_portrait;

    public String forum_category_id;
    public String forum_category_pid;


    /**
     * Starts true, unlike FAQBean.isClose and PosterListBean.isClose, which both default to false.
     */
    public boolean isClose = true;

    public String likes;

    public int not_mark_number;

}
