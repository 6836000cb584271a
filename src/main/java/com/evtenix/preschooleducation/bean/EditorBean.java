/*
 * Merchant page content: intro text, an address with latitude and longitude, a VR link,
 * timestamps, and two string lists, banner and img.
 */
package com.evtenix.preschooleducation.bean;

import java.io.Serializable;
import java.util.List;

public class EditorBean implements Serializable {
    public String id;
    public String merchant_id;

    public String intro;
    public String address;
    /**
     * Coordinates are kept as strings, so callers must parse them before any numeric use.
     */
    public String latitude;
    public String longitude;

    public String vr_link;
    public String create_time;
    public String update_time;

    public List<String> banner;
    public List<String> img;
}
