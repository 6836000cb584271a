/*
 * Poster entry with an id, a name, a base price, a cover and a remaining count kept as a string.
 */
package com.evtenix.preschooleducation.bean;

import java.io.Serializable;

public class PosterBean implements Serializable {
    public String id;
    public String name;
    public String base_price;
    /**
     * 剩余次数
     */
    public String surplus_number;
    public String cover;
}
