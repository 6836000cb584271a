package com.evtenix.preschooleducation.image;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.b;
import com.bumptech.glide.load.engine.h;
import com.bumptech.glide.request.g_2;
import com.evtenix.preschooleducation.R;
import com.lzy.imagepicker.loader.ImageLoader;

import java.io.File;

/**
 * width and height are ignored by every method, and clearMemoryCache does nothing.
 */
public class GlideImageLoader implements ImageLoader {


    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        // Any path containing "http" anywhere is loaded as a URL string; everything else goes
        // through a file Uri. A null path throws NullPointerException.
        if (path.contains("http")) {
            b.t(activity).r(path)
                    .h(R.mipmap.ic_default_image)
                    .R(R.mipmap.ic_default_image)
                    .f(h.a)
                    .q0(imageView);
        } else {
            Uri uri = Uri.fromFile(new File(path));
            b.t(activity).q(uri)
                    .h(R.mipmap.ic_default_image)
                    .R(R.mipmap.ic_default_image)
                    .f(h.a)
                    .q0(imageView);
        }
    }

    /**
     * Loads exactly as displayImage; previews get no separate handling.
     */
    @Override
    public void displayImagePreview(Activity activity, String path, ImageView imageView, int width, int height) {
        if (path.contains("http")) {
            b.t(activity).r(path)
                    .h(R.mipmap.ic_default_image)
                    .R(R.mipmap.ic_default_image)
                    .f(h.a)
                    .q0(imageView);
        } else {
            Uri uri = Uri.fromFile(new File(path));
            b.t(activity).q(uri)
                    .h(R.mipmap.ic_default_image)
                    .R(R.mipmap.ic_default_image)
                    .f(h.a)
                    .q0(imageView);
        }
    }

    /**
     * Differs from displayImage only in its default resource and one extra chained call.
     */
    @Override
    public void displayCircleImage(Activity activity, String path, ImageView imageView, int width, int height) {
        if (path.contains("http")) {
            b.t(activity).r(path)
                    .h(R.mipmap.ic_default_circle)
                    .R(R.mipmap.ic_default_circle)
                    .f(h.a)
                    .a(g_2.f0(new jp.wasabeef.glide.transformations.b()))
                    .q0(imageView);
        } else {
            Uri uri = Uri.fromFile(new File(path));
            b.t(activity).q(uri)
                    .h(R.mipmap.ic_default_circle)
                    .R(R.mipmap.ic_default_circle)
                    .f(h.a)
                    .a(g_2.f0(new jp.wasabeef.glide.transformations.b()))
                    .q0(imageView);
        }
    }

    @Override
    public void clearMemoryCache() {

    }
}
