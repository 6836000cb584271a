/*
 * Category that can be shown in a picker and holds a nested list of CategoryBean entries.
 */
package com.evtenix.preschooleducation.bean;

import com.contrarywind.interfaces.IPickerViewData;

import java.io.Serializable;
import java.util.List;

public class NewsCategoryBean implements Serializable, IPickerViewData {
    public String id;
    public String title;

    public List<CategoryBean> list;

    @Override
    public String getPickerViewText() {
        // Returns title unchanged, so a null title gives a null label.
        return title;
    }
}
