/*
 * Serializable teacher profile payload with the same fields as TeacherDetailBean except id and
 * is_shelf. Here tag is a plain String, not a TeacherTagBean.
 */
package com.evtenix.preschooleducation.bean;

import java.io.Serializable;
import java.util.List;

public class TeacherDetailPushDto implements Serializable {
    public String name;
    public String portrait;
    public String gender;
    public String birthday;
    public String position;
    public String intro;
    public String teaching_years;
    public String tag;
    public List<String> healthy;
    public List<TeacherCertificationBean> certificate;
    public List<TeacherCertificationBean> train;
}
