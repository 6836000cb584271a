/*
 * Integer total plus a list of NewsInfoBean entries.
 */
package com.evtenix.preschooleducation.bean;

import java.io.Serializable;
import java.util.List;

public class NewsInfoListBean implements Serializable {
    public int total;
    public List<NewsInfoBean> list;
}
