/*
 * Distributable service entry: ids for the record, the service and the merchant, display fields,
 * price and total_price strings, people_number, and a name and logo.
 */
package com.evtenix.preschooleducation.bean;

import java.io.Serializable;

/**
 * 分销服务
 */
public class DistributionServiceBean implements Serializable {
    public String id;
    public String cover;
    public String title;
    public String price;
    public String total_price;
    public String service_id;
    public String merchant_id;
    public String content;
    public String people_number;
    public String name;
    public String logo;

}
