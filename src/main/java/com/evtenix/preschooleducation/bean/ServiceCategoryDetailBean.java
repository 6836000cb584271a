/*
 * Category qualification detail: id, name, a list of qualification strings, a remark, an integer
 * review status and the review time.
 */
package com.evtenix.preschooleducation.bean;

import java.io.Serializable;
import java.util.List;

public class ServiceCategoryDetailBean implements Serializable {
    public String id;
    public String name;
    public List<String> qualification;
    public String remark;
    /**
     * 审核状态
     */
    public int auth_status;

    /**
     * 审核时间
     */
    public String auth_time;
}
