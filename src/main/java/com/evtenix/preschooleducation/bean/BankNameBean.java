/*
 * Bank name entry that can be shown in a picker.
 */
package com.evtenix.preschooleducation.bean;

import com.contrarywind.interfaces.IPickerViewData;

import java.io.Serializable;

public class BankNameBean implements Serializable, IPickerViewData {
    public String bank_name;

    @Override
    public String getPickerViewText() {
        // Returns bank_name unchanged, so a null name gives a null label.
        return bank_name;
    }
}
