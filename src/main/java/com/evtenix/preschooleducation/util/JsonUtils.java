/*
 * Wraps fastjson for parsing and serializing. The parse helpers return null for empty input and
 * log and swallow parse errors, so callers must check for null. parseObjectOrThrow is the only one
 * that lets the exception reach the caller. HttpUtil builds its request bodies with toJsonString.
 */
package com.evtenix.preschooleducation.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.ArrayList;

public class JsonUtils {

    public static <T> ArrayList<T> parseArray(String jsonStr, Class<T> cls) {
        ArrayList<T> items = null;
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                // fastjson returns a List; the raw cast works only when it is an ArrayList, and a
                // ClassCastException would be caught below, leaving the result null.
                items = (ArrayList) JSON.parseArray(jsonStr, cls);
            } catch (Exception e) {
                AppLogger.debug("JsonUtils  toArray " + jsonStr);
                e.printStackTrace();
            }
        }
        return items;
    }

    public static String toJsonString(Object obj) {
        String json = null;
        try {
            // With circular-reference detection disabled, an object reached twice is written out
            // in full both times instead of as a "$ref" placeholder; any failure yields null.
            json = JSON.toJSONString(obj, SerializerFeature.DisableCircularReferenceDetect);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public static JSONObject toJsonObject(String jsonStr) {
        JSONObject json = null;
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                json = JSON.parseObject(jsonStr);
            } catch (Exception e) {
                AppLogger.debug("JsonUtils  toJsonObject " + jsonStr);
                e.printStackTrace();
            }
        }
        return json;
    }

    public static <T> T parseObject(String jsonStr, Class<T> cls) {
        T item = null;
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                item = JSON.parseObject(jsonStr, cls);
            } catch (Exception e) {
                AppLogger.debug("JsonUtils  toObject " + jsonStr);
                e.printStackTrace();
            }
        }
        return item;
    }

    public static <T> T parseObjectOrThrow(String jsonStr, Class<T> cls) throws Exception {
        // No empty check and no catch, so an empty string or bad JSON is handled by fastjson and
        // its exception reaches the caller.
        T item = JSON.parseObject(jsonStr, cls);
        return item;
    }
}
