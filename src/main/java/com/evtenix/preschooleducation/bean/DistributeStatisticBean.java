/*
 * Holds two string totals, total_price and total_number.
 */
package com.evtenix.preschooleducation.bean;

import java.io.Serializable;

/**
 * 分销统计
 */
public class DistributeStatisticBean implements Serializable {
    public String total_price;
    public String total_number;
}
