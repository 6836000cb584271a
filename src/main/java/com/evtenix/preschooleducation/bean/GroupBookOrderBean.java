/*
 * Group-buy order summary: item cover, titles and price, the people who joined, group size and
 * shortfall, timing strings, order status and the quantity being ordered.
 */
package com.evtenix.preschooleducation.bean;

import java.io.Serializable;
import java.util.List;

public class GroupBookOrderBean implements Serializable {
    public String cover;
    public String title;
    public String sub_title;
    /**
     * 价格
     */
    public String price;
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

    /**
     * 当前下单的数量
     */
    public int serviceNum = 1;

    /**
     * 剩余时间
     */
    public String count_down_time;

    /**
     * Non-static inner class that holds one joiner's nickname, id and portrait.
     */
    public class JoinPersonBean implements Serializable {
        public String nickname;
        public String id;
        public String portrait;
    }
}
