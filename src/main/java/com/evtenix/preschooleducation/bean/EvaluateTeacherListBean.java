/*
 * Teacher reviews list together with an integer total.
 */
package com.evtenix.preschooleducation.bean;

import java.io.Serializable;
import java.util.List;

public class EvaluateTeacherListBean implements Serializable {
    public int total;
    public List<EvaluateTeacherBean> list;
}
