/*
 * Serializable record holding an id, a title and a list of nested Problem entries, where each
 * Problem carries its own id, name and int type. Two records are equal when they are the same
 * object or both have ids that match ignoring case.
 */
package com.evtenix.preschooleducation.bean;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.List;

public class SignTableBean implements Serializable {

    public String id;
    public String title;
    public List<Problem> testing;

    @Override
    public boolean equals(@Nullable Object obj) {
        try {
            SignTableBean id2 = (SignTableBean) obj;
            return id2 == this || (id2 != null && id != null && id.equalsIgnoreCase(id2.id));
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        // Reached only when obj is not a SignTableBean. The cast fails, and Object's identity
        // check then returns false.
        return super.equals(obj);
    }

    public static class Problem implements Serializable {
        public String id;
        public String name;
        public int type;

    }

}
