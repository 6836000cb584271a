/*
 * Video post detail: cover and video, merchant and service fields, the parent category title, a
 * type, an image list and a string is_pay flag.
 */
package com.evtenix.preschooleducation.bean;

import java.io.Serializable;
import java.util.List;

public class NewsInfoVideoDetailBean implements Serializable {
    public String cover;
    public String logo;
    public String tag_name;
    /**
     * 所属商户名称
     */
    public String merchant_name;
    public String merchant_id;
    public String price;
    public String service_title;

    public String forum_category_ptitle;

    public String id;
    public String type;
    public List<String> img;
    public String video;

    public String is_pay;
}
