/*
 * Serializable account record with public fields. price_ceiling and score are strings, while rate,
 * credit_rating, is_auth and is_disable are ints.
 */
package com.evtenix.preschooleducation.bean;

import java.io.Serializable;

public class UserInfoBean implements Serializable {

    public String account;
    public int nature_type_id;
    public String price_ceiling;
    public String id;
    public String number;
    public String name;
    public String logo;
    public String mobile;
    public String score;
    public int rate;
    public int credit_rating;
    public int is_auth;
    public String qr_code;
    public int is_disable;
    public String create_time;
    public String password;

}
