/*
 * Log entry that pairs a timestamp with its text.
 */
package com.evtenix.preschooleducation.bean;

import java.io.Serializable;

/**
 * 日志bean
 */
public class AppLog implements Serializable {
    public long time;
    public String text;


    /**
     * The constructor leaves these unset, so timeText and shortText start null and expand starts
     * false.
     */
    public String timeText;
    public String shortText;
    public boolean expand;

    public AppLog(long time, String text) {
        this.time = time;
        this.text = text;
    }
}
