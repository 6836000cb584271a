/*
 * Two static helpers: one encodes a bitmap to PNG bytes, the other appends the current time in
 * milliseconds to a name.
 */
package com.evtenix.preschooleducation.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.app.BaseApplication;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {
    static public byte[] compressToBytes(Bitmap bmp, boolean autoRecycle) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (bmp == null) {
            // 没有图片时使用默认图
            Resources res = BaseApplication.getInstance().getResources();
            // A null input is replaced by a bundled default image, so a null bitmap still yields
            // bytes.
            bmp = BitmapFactory.decodeResource(res, R.mipmap.gif_loading_default);
        }
        int quality = 30;
        bmp.compress(Bitmap.CompressFormat.PNG, quality, baos);
        // Recycling happens after compression; with autoRecycle set, the caller's bitmap is
        // unusable once this returns.
        if (autoRecycle) {
            bmp.recycle();
        }
        byte[] array = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array;
    }

    static public String appendTimestamp(String name) {
        if (name == null) {
            // A null name yields the bare millisecond count; otherwise the digits are appended
            // directly with no separator.
            return String.valueOf(System.currentTimeMillis());
        }
        return name + System.currentTimeMillis();
    }

}
