/*
 * Commission row: user portrait and nickname, title, commission amount, integer group_number and
 * finish time.
 */
package com.evtenix.preschooleducation.bean;

import java.io.Serializable;

/**
 * 更多提成记录bean
 */
public class DistributionMoreBean implements Serializable {
    public String portrait;
    public String nickname;
    public String title;
    public String commission;
    public int group_number;
    public String finish_time;

}
