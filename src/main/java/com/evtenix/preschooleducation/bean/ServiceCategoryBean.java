/*
 * Service categories split into certified and not-certified lists; each category holds child
 * categories that point back to it through parent_id.
 */
package com.evtenix.preschooleducation.bean;

import java.io.Serializable;
import java.util.List;

public class ServiceCategoryBean implements Serializable {
    public List<CategoryBean> certified;
    public List<CategoryBean> notCertified;


    /**
     * This class is distinct from the top-level CategoryBean, and both it and ChildCategory are
     * non-static inner classes.
     */
    public class CategoryBean implements Serializable {
        public String id;
        public String name;
        public String icon;

        public List<ChildCategory> list;

        public class ChildCategory implements Serializable {
            public String id;
            public String name;
            public String parent_id;
        }
    }
}
