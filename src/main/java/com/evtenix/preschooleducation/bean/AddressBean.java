/*
 * Three-level picker data: each entry holds CityBean children, and each CityBean holds Area
 * children, so a picker can walk the lists level by level. Every level supplies its own label
 * through getPickerViewText.
 */
package com.evtenix.preschooleducation.bean;

import com.contrarywind.interfaces.IPickerViewData;

import java.io.Serializable;
import java.util.List;

public class AddressBean implements Serializable, IPickerViewData {
    public String id;
    public String name;
    public List<CityBean> children;

    @Override
    public String getPickerViewText() {
        // A null name becomes an empty label instead of null; CityBean and Area follow the same
        // rule.
        return name != null ? name : "";
    }

    /**
     * This is a non-static inner class, so each instance is tied to an enclosing AddressBean.
     */
    public class CityBean implements Serializable, IPickerViewData {
        public String id;
        public String name;
        public List<Area> children;

        @Override
        public String getPickerViewText() {
            return name != null ? name : "";
        }

        public class Area implements Serializable, IPickerViewData {
            public String id;
            public String name;

            @Override
            public String getPickerViewText() {
                return name != null ? name : "";
            }
        }
    }
}
