/*
 * Order list with an integer total. Each OrderBean nests the buying user and the ordered service
 * next to its own price, contact, quantity, type, status and order number.
 */
package com.evtenix.preschooleducation.bean;

import java.io.Serializable;
import java.util.List;

public class OrderListBean implements Serializable {
    public int total;
    public List<OrderBean> list;

    /**
     * The user and service sub-objects are non-static inner classes of OrderBean, so neither can
     * exist without an OrderBean instance.
     */
    public class OrderBean implements Serializable {
        public OrderUserBean user;
        public OrderServiceBean service;

        public String id;
        public String order_price;
        /**
         * 手机号
         */
        public String link_mobile;
        /**
         * 数量
         */
        public int number;
        public int service_type;
        public int order_status;

        public String order_sn;

        public class OrderServiceBean implements Serializable {
            public String title;
            public String cover;
            public String id;
            public String price;
        }

        public class OrderUserBean implements Serializable {
            public String id;
            /**
             * 头像
             */
            public String portrait;
            public String nickname;
        }
    }
}
