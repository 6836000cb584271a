/*
 * FAQ group with an id, a title and a list of child entries.
 */
package com.evtenix.preschooleducation.bean;

import java.io.Serializable;
import java.util.List;

public class FAQBean implements Serializable {
    public String id;
    public String title;

    public List<ChildFAQBean> faq;

    /**
     * This flag has no initializer, so it defaults to false.
     */
    public boolean isClose;

    /**
     * This is a static nested class, so entries can be created without an enclosing FAQBean.
     */
    public static class ChildFAQBean implements Serializable {
        public String faq_type_id;
        public String title;
        public String content;
    }
}
