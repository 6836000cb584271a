/*
 * Image post detail with merchant and service fields, text, likes data, an image list and payment
 * fields.
 */
package com.evtenix.preschooleducation.bean;

import java.io.Serializable;
import java.util.List;

public class NewsInfoImageDetailBean implements Serializable {
    public String merchant_name;
    public String logo;
    public String tag_name;
    public String merchant_id;
    public String price;
    public String service_title;
    public String title;
    public String content;
    public String create_time;

    public List<String> likes_data;
    public String likes_number;

    public String id;
    public String type;
    public List<String> img;

    public String pay_content;
    /**
     * is_pay and likes_number are strings, not booleans or numbers, so callers must compare or
     * parse them as text.
     */
    public String is_pay;
}
