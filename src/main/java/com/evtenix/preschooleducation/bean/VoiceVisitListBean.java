/*
 * Serializable holder of a VoiceVisitBean list and an int total. Nothing here ties total to the
 * list's size.
 */
package com.evtenix.preschooleducation.bean;

import java.io.Serializable;
import java.util.List;

public class VoiceVisitListBean implements Serializable {

    public int total;
    public List<VoiceVisitBean> list;

}
