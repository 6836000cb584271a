/*
 * Title and content pair, both held as strings.
 */
package com.evtenix.preschooleducation.bean;

import java.io.Serializable;

public class FAQPhoneBean implements Serializable {
    public String title;
    public String content;
}
