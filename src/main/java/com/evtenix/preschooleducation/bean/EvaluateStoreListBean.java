/*
 * List of store reviews together with a float score and an integer total.
 */
package com.evtenix.preschooleducation.bean;

import java.io.Serializable;
import java.util.List;

public class EvaluateStoreListBean implements Serializable {
    public float score;
    public int total;
    public List<EvaluateStoreBean> list;
}
