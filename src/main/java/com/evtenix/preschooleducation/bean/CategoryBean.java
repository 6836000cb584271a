/*
 * Category as an id and title pair, both held as strings.
 */
package com.evtenix.preschooleducation.bean;

import java.io.Serializable;

public class CategoryBean implements Serializable {
    public String id;
    public String title;
}
