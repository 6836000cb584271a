/*
 * Holds a list of order number strings.
 */
package com.evtenix.preschooleducation.bean;

import java.io.Serializable;
import java.util.List;

public class OrderNoBean implements Serializable {
    public List<String> order_sn;
}
