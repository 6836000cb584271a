/*
 * Titled text block whose equality and hash code follow its id with letter case ignored, so ids
 * that differ only in case count as one entry in hash-based collections.
 */
package com.evtenix.preschooleducation.bean;

import androidx.annotation.Nullable;

import java.io.Serializable;

public class DescNoteBean implements Serializable {
    public String id;
    public String title;
    public String content;


    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == null) {
            return false;
        }
        try {
            DescNoteBean descNoteBean = (DescNoteBean) obj;
            // Without an id, equality falls back to identity.
            if (id == null) {
                return super.equals(obj);
            }
            return id.equalsIgnoreCase(descNoteBean.id);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        if (id == null) {
            return 0;
        }
        int h = 0;
        for (int i = 0; i < id.length(); i++) {
            // Folding each character up and then down makes ids that are equal ignoring case hash
            // alike; for "Ab", h is 97, then 31*97 + 98 = 3105.
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(id.charAt(i)));
        }
        return h;
    }
}
