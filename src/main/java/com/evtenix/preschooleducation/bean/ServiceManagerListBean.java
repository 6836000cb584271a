/*
 * Service list item that can be shown in a picker, with cover, title, price, sales, stock and code
 * strings, a name, a logo, a merchant id and an integer is_group.
 */
package com.evtenix.preschooleducation.bean;

import com.contrarywind.interfaces.IPickerViewData;

import java.io.Serializable;

public class ServiceManagerListBean implements Serializable, IPickerViewData {

    public String id;

    public String cover;

    public String title;

    public String price;

    public String sales;

    public String sub_title;

    public String logo;

    public String name;

    public String sku;

    public String code;

    public int is_group;

    public String merchant_id;

    @Override
    public String getPickerViewText() {
        // Returns title unchanged, so a null title gives a null label.
        return title;
    }
}
