/*
 * Group-buy order record that holds more than GroupBookOrderBean: it adds group and total prices,
 * the order number, finish and end times, the buyer id, and contact, payment and quantity fields
 * for each joiner.
 */
package com.evtenix.preschooleducation.bean;

import java.io.Serializable;
import java.util.List;

public class GroupBookOrderDetailBean implements Serializable {
    public String cover;
    public String title;
    public String sub_title;
    /**
     * 价格
     */
    public String price;
    /**
     * 团购价
     */
    public String group_price;
    /**
     * 总价格
     */
    public String total_price;
    public List<JoinPersonBean> join_people;
    /**
     * 人数不足
     */
    public int remaining_people_number;
    /**
     * 成团
     */
    public int people_number;
    public String id;
    /**
     * 拼团时间
     */
    public String expire_hour;
    /**
     * 拼团活动创建时间
     */
    public String create_time;
    public int order_status;
    public String order_sn;
    public String finish_time;

    /**
     * 当前下单的数量
     */
    public int serviceNum = 1;
    public String user_id;

    /**
     * 过期时间
     */
    public String end_time;

    public String count_down_time;

    /**
     * This class is separate from GroupBookOrderBean.JoinPersonBean and adds link_mobile,
     * order_payment and its own serviceNum, which also starts at 1.
     */
    public class JoinPersonBean implements Serializable {
        public String nickname;
        public String id;
        public String portrait;

        public String link_mobile;
        public String order_payment;
        public int serviceNum = 1;
    }

}
