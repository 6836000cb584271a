/*
 * Serializable record of a merchant's amounts (total, commission, frozen, withdrawable,
 * withdrawn), each held as a String.
 */
package com.evtenix.preschooleducation.bean;

import java.io.Serializable;

public class WalletBean implements Serializable {

    public String id;
    public String merchant_id;
    public String total_price;
    public String commission_price;
    public String frozen_price;
    public String withdrawable_price;
    public String withdrawn_price;

}
