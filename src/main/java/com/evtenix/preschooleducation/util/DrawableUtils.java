package com.evtenix.preschooleducation.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Base64;

import java.io.InputStream;

/**
 * Loads a drawable without waiting on the network, for Html image getters that run on the UI
 * thread: a data: URI (base64), a file path, or a file:/content: URI. Anything else (http/https)
 * and any failure gives null, so the caller loads it asynchronously.
 */
public class DrawableUtils {

    public static Drawable getDrawable(Context context, String src) {
        try {
            Bitmap bitmap = null;
            if (src.startsWith("data:")) {
                int comma = src.indexOf(',');
                if (comma > 0 && src.substring(0, comma).endsWith(";base64")) {
                    byte[] bytes = Base64.decode(src.substring(comma + 1), Base64.DEFAULT);
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                }
            } else if (src.startsWith("/")) {
                bitmap = BitmapFactory.decodeFile(src);
            } else if (src.startsWith("file:") || src.startsWith("content:")) {
                InputStream in = context.getContentResolver().openInputStream(Uri.parse(src));
                if (in != null) {
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                }
            }
            return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
        } catch (Exception e) {
            return null;
        }
    }
}
