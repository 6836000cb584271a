/*
 * Unread count for one message type, both held as ints.
 */
package com.evtenix.preschooleducation.bean;

import java.io.Serializable;

public class NewsUnReadBean implements Serializable {
    /**
     * 消息条数
     */
    public int number;
    /**
     * 消息类型
     */
    public int type;
}
