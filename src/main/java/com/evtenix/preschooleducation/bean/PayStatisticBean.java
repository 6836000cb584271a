/*
 * Payment statistics for totals, yesterday, today and comment, a seven_total list of
 * StatisticMoney, and visit counts.
 */
package com.evtenix.preschooleducation.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 缴费统计
 */
public class PayStatisticBean implements Serializable {
    public StatisticMoney total;
    public StatisticMoney yesterday;
    public StatisticMoney today;
    public StatisticMoney comment;
    public List<StatisticMoney> seven_total;
    public VisitNum visits;

    public static class VisitNum implements Serializable {
        public String total_number;
        public String today_number;
    }


    /**
     * Static nested class used for every period; the time or label of each list entry is held in
     * statistic_time.
     */
    public static class StatisticMoney implements Serializable {
        public String total_price;
        public int total_number;
        public String statistic_time;
    }
}
