/*
 * Rating entries split into three lists, each entry holding a nature type id, a price string and
 * an integer level.
 */
package com.evtenix.preschooleducation.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 信用评级列表
 */
public class CreditRatingBean implements Serializable {
    public List<RatingBean> geren;
    public List<RatingBean> jigou;
    public List<RatingBean> yuansuo;

    /**
     * This is a non-static inner class, so each instance needs an enclosing CreditRatingBean.
     */
    public class RatingBean implements Serializable {
        public String nature_type_id;
        public String price;
        public int level;
    }
}
