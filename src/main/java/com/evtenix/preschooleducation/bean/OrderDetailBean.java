/*
 * Full order record: prices, status, contact details, appointment and lifecycle times, service
 * info, and enrollment answers grouped under EnrollBean.
 */
package com.evtenix.preschooleducation.bean;

import java.io.Serializable;
import java.util.List;

public class OrderDetailBean implements Serializable {
    public String create_time;
    public String id;
    public String service_price;
    public String order_price;
    public int order_status;
    public String order_sn;
    public String link_address;
    public String link_mobile;
    public String link_name;
    public String link_remark;
    public String appt_time;
    public int service_type;
    public int number;
    public String service_title;
    public String service_cover;
    public String refund_price;
    public String verify_time;
    public String confirm_time;
    public String discount_price;
    public String cancel_time;
    public String pay_time;

    public EnrollBean enroll;
    public int nature_type_id;

    /**
     * Non-static inner class that holds the order id and its list of enrollment records.
     */
    public class EnrollBean implements Serializable {
        public String order_id;
        public List<EnrollRecord> enroll_record;

        public class EnrollRecord implements Serializable {
            public String id;
            public String name;
            public int type;
            /**
             * Typed as Object because the shape of an answer is not fixed here, so callers must
             * check its runtime type before using it.
             */
            public Object answer;
        }
    }
}
