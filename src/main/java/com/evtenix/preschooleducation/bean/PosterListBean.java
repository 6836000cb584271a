/*
 * Titled poster group whose isClose flag defaults to false.
 */
package com.evtenix.preschooleducation.bean;

import java.io.Serializable;
import java.util.List;

public class PosterListBean implements Serializable {
    public String id;
    public String title;

    public boolean isClose;

    public List<PosterBean> list;
}
