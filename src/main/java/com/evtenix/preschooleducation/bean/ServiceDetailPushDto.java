/*
 * Service fields in flat form: display texts, price, group-buy and stock settings, appointment
 * slots and times, and category ids. The desc, note and teachers are referenced by id.
 */
package com.evtenix.preschooleducation.bean;

import java.io.Serializable;
import java.util.List;

public class ServiceDetailPushDto implements Serializable {
    /**
     * 详情banner
     */
    public List<String> banner;
    public List<TimeSlotBean> appt_slot;
    public List<String> appt_time;
    public String title;
    public String cover;
    /**
     * 价格
     */
    public String price;
    /**
     * 是否商品团购
     */
    public String is_group;
    /**
     * 团购价格
     */
    public String group_price;
    /**
     * 团购时间
     */
    public String group_time;
    /**
     * 团购人数
     */
    public String group_number;
    /**
     * 库存
     */
    public String sku;

    /**
     * group_sku and is_sign are strings here, while ServiceDetailBean keeps them as ints, so
     * values must be converted when copying between the two.
     */
    public String group_sku;

    public String is_sign;
    /**
     * 二级服务分类
     */
    public String service_category_id;

    public int service_type;
    public String sub_title;
    public String service_category_pid;
    public String detail_title;
    public String detail_sub_title;

    public String service_area;
    public String table_id;

    // 卖点描述id
    public String desc_id;

    public String note_id;


    /**
     * Teachers are referenced only by id here, unlike the TeacherBean list in ServiceDetailBean.
     */
    public List<String> teacher_id;
}
