/*
 * Commission record with user portrait and nickname, a cover, the price, the finish time and an
 * integer status.
 */
package com.evtenix.preschooleducation.bean;

import java.io.Serializable;

/**
 * 提成记录
 */
public class DistributionRecordBean implements Serializable {
    public String portrait;
    public String nickname;
    public String cover;
    /**
     * 服务名称
     */
    public String title;
    /**
     * 应得提成
     */
    public String commission;

    public String price;
    public String finish_time;
    public int status;
}
