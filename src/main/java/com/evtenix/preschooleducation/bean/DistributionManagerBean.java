/*
 * One distributor's profile fields, with an integer total_number and a string total_price.
 */
package com.evtenix.preschooleducation.bean;

import java.io.Serializable;

/**
 * 分销商
 */
public class DistributionManagerBean implements Serializable {
    public String id;
    public String nickname;
    public String portrait;
    public String mobile;
    public int total_number;
    public String total_price;
}
