/*
 * Serializable full teacher profile. Here tag is a TeacherTagBean object and teaching_years is a
 * String, whereas TeacherBean holds teaching_years as an int. The certificate and train lists
 * share the TeacherCertificationBean type.
 */
package com.evtenix.preschooleducation.bean;

import java.io.Serializable;
import java.util.List;

public class TeacherDetailBean implements Serializable {

    public String id;
    public String name;
    public String portrait;
    public String gender;
    public String birthday;
    public String position;
    public String intro;
    public int is_shelf;
    public String teaching_years;
    public TeacherTagBean tag;
    public List<String> healthy;
    public List<TeacherCertificationBean> certificate;
    public List<TeacherCertificationBean> train;

}
