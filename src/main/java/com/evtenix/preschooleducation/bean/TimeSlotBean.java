/*
 * Serializable slot with a number and start and end times, all held as strings.
 */
package com.evtenix.preschooleducation.bean;

import java.io.Serializable;

public class TimeSlotBean implements Serializable {

    public String number;
    public String time_start;
    public String time_end;
}
