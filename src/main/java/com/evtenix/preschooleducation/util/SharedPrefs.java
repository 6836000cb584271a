/*
 * Wraps one private SharedPreferences file for reading and writing ints, strings and string sets.
 * Writes go through commit, so they run synchronously and report success. Only the string-set
 * getter can scope its key to the current user, by prefixing the user id through prefixWithUserId.
 * When no user info exists, that getter skips storage and returns the default.
 */
package com.evtenix.preschooleducation.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evtenix.preschooleducation.app.BaseApplication;

import java.util.Set;

public class SharedPrefs {

    private static final String FILE_NAME = "evtenix_config";

    static public int getInt2(Context mContext, String key, int defaultValue) {
        // Mode 0 is Context.MODE_PRIVATE; every method opens the same file name.
        SharedPreferences sp = mContext.getSharedPreferences(FILE_NAME, 0);
        return sp.getInt(key, defaultValue);
    }

    private static String prefixWithUserId(boolean addUserId, String key) {
        if (addUserId) {
            if (BaseApplication.getInstance().getUserInfo() == null) {
                // 没有关联user id则返回空key
                return "";
            }

            // The id is joined to the key with no separator. Example: user id 42 and key "tags"
            // give "42tags".
            key = BaseApplication.getInstance().getUserInfo().id + key;
        }

        return key;
    }

    static public String getString2(Context mContext, String key) {
        return getStringWithDefault(mContext, key, "");
    }

    static public String getStringWithDefault(Context mContext, String key, String defValue) {
        SharedPreferences sp = mContext.getSharedPreferences(FILE_NAME, 0);
        return sp.getString(key, defValue);
    }

    static public Set<String> getStringSet2(Context mContext, boolean addUserId, String key, Set<String> defValue) {
        key = prefixWithUserId(addUserId, key);

        // An empty key means no user was available, so the default is returned without reading
        // preferences. An empty key passed in with addUserId false also lands here.
        if (TextUtils.isEmpty(key)) {
            return defValue;
        }

        SharedPreferences sp = mContext.getSharedPreferences(FILE_NAME, 0);
        return sp.getStringSet(key, defValue);
    }

    /**
     * @return 是否保存成功
     */
    static public boolean putInt(Context mContext, String key, int value) {
        SharedPreferences sp = mContext.getSharedPreferences(FILE_NAME, 0);
        SharedPreferences.Editor ed = sp.edit();

        ed.putInt(key, value);
        // commit blocks until the value is written and returns false on failure.
        return ed.commit();
    }

    static public boolean putString(Context mContext, String key, String value) {
        SharedPreferences sp = mContext.getSharedPreferences(FILE_NAME, 0);
        SharedPreferences.Editor ed = sp.edit();

        ed.putString(key, value);
        return ed.commit();
    }

    static public boolean remove(Context mContext, String key) {
        SharedPreferences sp = mContext.getSharedPreferences(FILE_NAME, 0);
        SharedPreferences.Editor ed = sp.edit();
        ed.remove(key);
        return ed.commit();
    }
}
