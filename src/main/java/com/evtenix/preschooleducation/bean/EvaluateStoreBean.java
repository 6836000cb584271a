/*
 * One review: reviewer nickname and portrait, the reviewed item's title, price, cover and
 * subtitle, a name, a float score, the text, an image list, a reply and the creation time.
 */
package com.evtenix.preschooleducation.bean;

import java.io.Serializable;
import java.util.List;

public class EvaluateStoreBean implements Serializable {
    public String id;

    public String nickname;
    public String portrait;
    public String title;
    public String price;
    public String cover;
    public String sub_title;
    public String name;
    public float score;
    public String content;
    public List<String> img;
    public String reply;
    public String create_time;
}
