/*
 * One bank card record: bank name, bank address, card number, holder's real name, mobile, ID card
 * number and creation time.
 */
package com.evtenix.preschooleducation.bean;

import java.io.Serializable;

public class BankListBean implements Serializable {

    public String id;
    public String bank_name;
    public String bank_addr;
    public String bank_number;
    public String real_name;
    public String mobile;
    public String id_card;
    public String create_time;

}
