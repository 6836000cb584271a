/*
 * Poster request detail: title, cover, logo, name, content, order price, remark, a list of reply
 * strings, a code, the creation time and the category title.
 */
package com.evtenix.preschooleducation.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 海报申请记录详情
 */
public class PosterApplyRecordDetailBean implements Serializable {
    public String title;
    public String cover;
    public String logo;
    public String name;

    public String content;
    public String order_price;
    public String remark;
    public List<String> reply;
    public String code;
    public String create_time;
    public String poster_category_title;
}
