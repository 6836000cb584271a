/*
 * Serializable entry with author details, a content string, and reply and creation times kept as
 * strings.
 */
package com.evtenix.preschooleducation.bean;

import java.io.Serializable;

public class VoiceVisitBean implements Serializable {

    public String id;
    public String portrait;
    public String nickname;
    public String mobile;
    public String content;
    public String reply_time;
    public String create_time;

}
