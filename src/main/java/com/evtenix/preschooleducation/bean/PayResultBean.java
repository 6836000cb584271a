/*
 * Payment result record: order id, merchant id, status, order number, amount, creation time and
 * the related post id, all held as strings.
 */
package com.evtenix.preschooleducation.bean;

import java.io.Serializable;

public class PayResultBean implements Serializable {
    public String id;
    public String merchant_id;
    public String order_status;
    /**
     * 订单编号
     */
    public String order_sn;
    /**
     * 订单金额
     */
    public String order_price;
    /**
     * 创建时间
     */
    public String create_time;
    /**
     * 服务帖子id
     */
    public String forum_id;
}
