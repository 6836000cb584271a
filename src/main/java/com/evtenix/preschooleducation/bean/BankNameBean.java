package com.evtenix.preschooleducation.bean;

import f.b.b.a;

import java.io.Serializable;

public class BankNameBean implements Serializable, a {
    public String bank_name;

    /**
     * Returns bank_name as is, so it may be null.
     */
    @Override
    public String getPickerViewText() {
        return bank_name;
    }
}
