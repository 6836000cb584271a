/*
 * Holds two lists of CategoryBean, one named hot and one named list.
 */
package com.evtenix.preschooleducation.bean;

import java.io.Serializable;
import java.util.List;

public class CategoryLabelBean implements Serializable {
    public List<CategoryBean> hot;
    public List<CategoryBean> list;
}
