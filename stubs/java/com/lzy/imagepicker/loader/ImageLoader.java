package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

import java.io.Serializable;

/**
 * Stand-in for the ImagePicker fork's ImageLoader (the library is not served here): what the app's
 * GlideImageLoader implements; displayCircleImage is the fork's addition.
 */
public interface ImageLoader extends Serializable {

    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);

    void displayImagePreview(Activity activity, String path, ImageView imageView, int width, int height);

    void displayCircleImage(Activity activity, String path, ImageView imageView, int width, int height);

    void clearMemoryCache();
}
