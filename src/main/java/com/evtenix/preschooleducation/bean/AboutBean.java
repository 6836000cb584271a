/*
 * Plain holder for a title, a version string and an icon reference.
 */
package com.evtenix.preschooleducation.bean;

import java.io.Serializable;

public class AboutBean implements Serializable {
    public String title;
    public String version;
    public String icon;
}
