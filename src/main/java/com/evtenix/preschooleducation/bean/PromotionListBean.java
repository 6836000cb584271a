/*
 * Promotion entry: service title, time and unit, contact fields, address, portrait, creation time,
 * a new flag, merchant name, parent id, a double distance, an integer type and a new title.
 */
package com.evtenix.preschooleducation.bean;

import java.io.Serializable;

public class PromotionListBean implements Serializable {
    public String id;

    /**
     * 服务/课程名称
     */
    public String service_title;

    public String time;
    public String unit;
    /**
     * 昵称
     */
    public String nickname;
    /**
     * 电话
     */
    public String mobile;

    public String address;
    public String portrait;
    public String create_time;
    public String is_new;
    public String merchant_name;
    public String parent_id;
    public double distance;
    public int type;

    public String new_title;
}
