/*
 * One teacher review: reviewer nickname and portrait, a position, a float score, teacher name,
 * teaching years and portrait, the review text, an image list and the creation time.
 */
package com.evtenix.preschooleducation.bean;

import java.io.Serializable;
import java.util.List;

public class EvaluateTeacherBean implements Serializable {
    public String id;

    public String nickname;
    public String portrait;
    public String position;
    public float score;
    public String teacher_name;
    public String teaching_years;
    public String teacher_portrait;
    public String content;
    public List<String> img;
    public String create_time;
}
