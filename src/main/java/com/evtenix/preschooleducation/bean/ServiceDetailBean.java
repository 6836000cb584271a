/*
 * Service detail as a full record: display texts, price, group-buy settings, stock, category ids
 * and names, appointment slots and times, sign and group flags as ints, and full desc, note and
 * teacher objects.
 */
package com.evtenix.preschooleducation.bean;

import java.io.Serializable;
import java.util.List;

public class ServiceDetailBean implements Serializable {
    public String cover;
    public String detail_title;
    public String detail_sub_title;
    public String price;
    public String id;
    public String group_time;
    public int group_number;
    public String group_price;
    public String service_category_id;
    public String service_category_pid;

    public List<String> banner;
    public List<TimeSlotBean> appt_slot;
    public List<String> appt_time;
    public String title;
    public String sub_title;
    public int sku;

    public String service_area;

    /**
     * 服务类型
     */
    public int service_type;

    /**
     * 商品限制数量
     */
    public int group_sku;

    public String table_id;
    public String service_category_name;
    public String service_category_pname;

    public int is_sign;

    /**
     * is_group is an int here but a String in ServiceDetailPushDto, so values need converting when
     * copied between the two.
     */
    public int is_group;

    public String nature_type_id;


    /**
     * Holds whole DescNoteBean objects, while ServiceDetailPushDto carries only desc_id and
     * note_id.
     */
    public DescNoteBean desc;

    public DescNoteBean note;

    public List<TeacherBean> teacher;
}
