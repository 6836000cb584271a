/*
 * List of notices, each with a type, a read flag, links to a related record, and order or
 * group-order status strings.
 */
package com.evtenix.preschooleducation.bean;

import java.io.Serializable;
import java.util.List;

public class NoticeListBean implements Serializable {
    public List<NoticeBean> list;

    /**
     * This is a non-static inner class, so each NoticeBean needs an enclosing NoticeListBean
     * instance.
     */
    public class NoticeBean implements Serializable {
        public String id;
        public int type;
        public String title;
        /**
         * 是否已读
         */
        public int is_read;
        public String create_time;
        public String relevance_id;
        public String relevance_type;
        /**
         * 订单状态
         */
        public String order_status;
        /**
         * 拼团活动状态
         */
        public String group_order_status;
    }
}
