/*
 * Supplies the image picker library with a Glide-based loader. Each display method chooses between
 * a remote and a local source, then starts a Glide request that caches on disk. While loading and
 * on error, the ImageView shows a default image. Paths containing "http" are passed to Glide as
 * strings; any other path is treated as a filesystem path and wrapped in a file Uri. The circle
 * variant adds a crop-to-circle transformation and uses a circular default image.
 */
package com.evtenix.preschooleducation.image;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evtenix.preschooleducation.R;
import com.lzy.imagepicker.loader.ImageLoader;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import java.io.File;

public class GlideImageLoader implements ImageLoader {


    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        // This is a substring test, so any path containing "http" anywhere, not only as a scheme
        // prefix, takes the remote branch.
        if (path.contains("http")) {
            Glide.with(activity).load(path)
                    .error(R.mipmap.ic_default_image)
                    .placeholder(R.mipmap.ic_default_image)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        } else {
            // Local paths reach Glide as file Uris built from the path, with the same placeholder,
            // error image and disk caching as the remote branch.
            Uri uri = Uri.fromFile(new File(path));
            Glide.with(activity).load(uri)
                    .error(R.mipmap.ic_default_image)
                    .placeholder(R.mipmap.ic_default_image)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        }
    }

    @Override
    public void displayImagePreview(Activity activity, String path, ImageView imageView, int width, int height) {
        // Builds exactly the same request as displayImage; width and height are not applied here
        // either.
        if (path.contains("http")) {
            Glide.with(activity).load(path)
                    .error(R.mipmap.ic_default_image)
                    .placeholder(R.mipmap.ic_default_image)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        } else {
            Uri uri = Uri.fromFile(new File(path));
            Glide.with(activity).load(uri)
                    .error(R.mipmap.ic_default_image)
                    .placeholder(R.mipmap.ic_default_image)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        }
    }

    @Override
    public void displayCircleImage(Activity activity, String path, ImageView imageView, int width, int height) {
        if (path.contains("http")) {
            Glide.with(activity).load(path)
                    .error(R.mipmap.ic_default_circle)
                    .placeholder(R.mipmap.ic_default_circle)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .apply(RequestOptions.bitmapTransform(new CropCircleTransformation()))
                    .into(imageView);
        } else {
            Uri uri = Uri.fromFile(new File(path));
            Glide.with(activity).load(uri)
                    .error(R.mipmap.ic_default_circle)
                    .placeholder(R.mipmap.ic_default_circle)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .apply(RequestOptions.bitmapTransform(new CropCircleTransformation()))
                    .into(imageView);
        }
    }

    @Override
    public void clearMemoryCache() {

    }
}
