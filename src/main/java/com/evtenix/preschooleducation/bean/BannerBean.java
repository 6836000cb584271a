/*
 * Banner entry with an id, a url, a picture and a flag for showing an indicator.
 */
package com.evtenix.preschooleducation.bean;

import java.io.Serializable;

public class BannerBean implements Serializable {
    public String uuid;
    public String url;

    public String picture;

    public boolean showIndicator;
}
