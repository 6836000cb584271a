package com.evtenix.preschooleducation.bean;

import androidx.annotation.Nullable;

import java.io.Serializable;

public class DescNoteBean implements Serializable {
    public String id;
    public String title;
    public String content;


    /**
     * Equal when ids match ignoring case; a non-DescNoteBean argument falls back to identity
     * comparison.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        try {
            DescNoteBean descNoteBean = (DescNoteBean) obj;
            return id.equalsIgnoreCase(descNoteBean.id);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return super.equals(obj);
    }
}
