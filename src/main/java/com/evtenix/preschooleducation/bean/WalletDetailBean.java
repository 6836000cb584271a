/*
 * Serializable statement detail: order and statement identifiers, price, status, bank name and
 * number, handling fee and creation time, all as strings. WalletListBean's fields are a subset of
 * these.
 */
package com.evtenix.preschooleducation.bean;

import java.io.Serializable;

public class WalletDetailBean implements Serializable {

    public String id;
    public String title;
    public String order_sn;
    public String statement_name;
    public String statement_number;
    public String statement_type_id;
    public String statement_price;
    public String status;
    public String bank_name;
    public String bank_number;
    public String handling_fee;
    public String create_time;

}
