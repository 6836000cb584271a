/*
 * Serializable id and name pair, used as the tag field of TeacherDetailBean.
 */
package com.evtenix.preschooleducation.bean;

import java.io.Serializable;

public class TeacherTagBean implements Serializable {

    public String id;
    public String name;

}
