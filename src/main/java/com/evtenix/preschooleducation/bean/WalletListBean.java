/*
 * Serializable statement row carrying only the id, type, name, price, status and time fields that
 * WalletDetailBean also has.
 */
package com.evtenix.preschooleducation.bean;

import java.io.Serializable;

public class WalletListBean implements Serializable {

    public String id;
    public String statement_type_id;
    public String statement_name;
    public String statement_price;
    public String status;
    public String create_time;

}
