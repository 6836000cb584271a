/*
 * Serializable pairing of a name and an img string with an ImageItem from the image picker
 * library.
 */
package com.evtenix.preschooleducation.bean;

import com.lzy.imagepicker.bean.ImageItem;

import java.io.Serializable;

public class TeacherCertificationBean implements Serializable {

    public String name;
    public String img;
    public ImageItem imageItem;
}
