/*
 * Serializable teacher summary. Equality follows the same rule as SignTableBean: same object, or a
 * non-null id matching the other id ignoring case.
 */
package com.evtenix.preschooleducation.bean;

import androidx.annotation.Nullable;

import java.io.Serializable;

public class TeacherBean implements Serializable {

    public String id;
    public String name;
    public String position;
    public String portrait;
    public String intro;
    public int teaching_years;

    @Override
    public boolean equals(@Nullable Object obj) {
        try {
            TeacherBean id2 = (TeacherBean) obj;
            // A null argument casts without error and yields false. So does a null id on this
            // side, unless both sides are the same object.
            return id2 == this || (id2 != null && id != null && id.equalsIgnoreCase(id2.id));
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return super.equals(obj);
    }
}
