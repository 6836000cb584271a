/*
 * Interested person entry: profile and contact fields, a mark flag and mark time, a customer id,
 * and a double distance with its unit string.
 */
package com.evtenix.preschooleducation.bean;

import java.io.Serializable;

public class IntentionPersonBean implements Serializable {
    public String id;
    public String nickname;
    public String portrait;
    public String remark;
    public String mobile;
    public String is_mark;
    public String customer_id;
    public double distance;
    public String unit;
    public String mark_time;
}
