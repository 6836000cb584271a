/*
 * Poster detail in which surplus_number is an int, unlike in PosterBean. It adds a pay flag, a use
 * count, a time limit, a note and the category title.
 */
package com.evtenix.preschooleducation.bean;

import java.io.Serializable;

public class PosterDetailBean implements Serializable {
    public String name;
    public String is_pay;
    public String base_price;
    public int surplus_number;
    public String cover;
    public String id;
    public int use_number;
    public String limit_time;
    public String note;

    public String poster_category_title;
}
