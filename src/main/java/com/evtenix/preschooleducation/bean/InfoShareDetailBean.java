/*
 * Article detail that adds an update time and integer counters for visits, forwards and sort
 * order.
 */
package com.evtenix.preschooleducation.bean;

import java.io.Serializable;

public class InfoShareDetailBean implements Serializable {
    public String id;
    public String title;
    public String content;
    public String update_time;
    public String create_time;
    public int number_visits;
    public int forwarding_times;
    public int sort;
    public String cover;
}
