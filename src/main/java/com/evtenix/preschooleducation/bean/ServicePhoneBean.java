/*
 * Id and service number pair, both held as strings.
 */
package com.evtenix.preschooleducation.bean;

import java.io.Serializable;

public class ServicePhoneBean implements Serializable {
    public String id;
    /**
     * 电话号码
     */
    public String service_number;
}
