/*
 * Shop reference with an id, a name and a logo.
 */
package com.evtenix.preschooleducation.bean;

import java.io.Serializable;

public class MerchantBean implements Serializable {
    public String id;
    /**
     * 商铺名称
     */
    public String name;
    public String logo;
}
