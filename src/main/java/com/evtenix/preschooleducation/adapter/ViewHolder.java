/*
 * Caches a row view and the child views found in it, and offers static Glide loaders for images.
 * get either inflates a new layout and wraps it, storing the holder as the view's tag, or returns
 * the holder from a recycled view's tag, so the tag is what ties a reused view to its cache. The
 * loaders share one rule: a null, empty or "http"-containing url is loaded as is, and any other
 * string gets the application's CDN address prefixed; they differ in transformation and
 * placeholder images.
 */
package com.evtenix.preschooleducation.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.app.BaseApplication;
import com.evtenix.preschooleducation.util.DensityUtil;

import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class ViewHolder {

    private View itemView;
    /**
     * Keyed by view id and filled by findView, so a child found once is not searched for again in
     * this row.
     */
    private SparseArray<View> views;

    private ViewHolder(View itemView) {
        this.views = new SparseArray<View>();
        this.itemView = itemView;
        // Storing the holder as the tag is what lets get return it later for a recycled
        // convertView.
        itemView.setTag(this);
    }

    public static ViewHolder get(Context context, boolean attachToParent, ViewGroup parent, View itemView,
                                 int layoutId, LayoutInflater inflater) {

        if (itemView == null) {
            // Passing the parent with false lets the layout's root layout parameters be read
            // against it without adding the view, which the list does itself; with a null root
            // those root parameters are not applied.
            View view = attachToParent ? inflater.inflate(layoutId, parent, false) : inflater.inflate(layoutId, null);
            ViewHolder holder = new ViewHolder(view);
            return holder;

        } else {
            // A reused view must carry the holder set in the constructor; layoutId and inflater
            // are not used on this path.
            return (ViewHolder) itemView.getTag();
        }

    }

    /**
     * 加载头像图片，相对路径时拼接CDN地址
     *
     * @param context
     * @param imageView
     * @param url
     */
    public static void loadImage(Context context, ImageView imageView, String url) {
        if (imageView != null) {
            // For example, "img/a.png" becomes the CDN address followed by img/a.png, while a url
            // containing http is passed to Glide unchanged.
            if (url == null || TextUtils.isEmpty(url) || url.contains("http")) {
                // Avatar variant: a circle crop with the default head image as placeholder and no
                // error image.
                Glide.with(context)
                        .load(url)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(false)
                        .placeholder(R.mipmap.user_default_head)
                        .apply(RequestOptions.bitmapTransform(new CropCircleTransformation()))
                        .into(imageView);
            } else {
                Glide.with(context)
                        .load(BaseApplication.getInstance().getCdnUrl() + url)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(false)
                        .apply(RequestOptions.bitmapTransform(new CropCircleTransformation()))
                        .placeholder(R.mipmap.user_default_head)
                        .into(imageView);

            }
        }
    }

    /**
     * 加载带变换的图片，相对路径时拼接CDN地址
     *
     * @param context
     * @param imageView
     * @param url
     */
    public static void loadImageWithTransform(Context context, ImageView imageView, String url) {
        if (imageView != null) {
            if (url == null || TextUtils.isEmpty(url) || url.contains("http")) {
                // Circle-cropped like loadImage, but with class_card as both placeholder and error
                // image.
                Glide.with(context)
                        .load(url)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .apply(RequestOptions.bitmapTransform(new CropCircleTransformation()))
                        .placeholder(R.mipmap.class_card)
                        .error(R.mipmap.class_card)
                        .into(imageView);
            } else {
                Glide.with(context)
                        .load(BaseApplication.getInstance().getCdnUrl() + url)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .apply(RequestOptions.bitmapTransform(new CropCircleTransformation()))
                        .placeholder(R.mipmap.class_card)
                        .error(R.mipmap.class_card)
                        .into(imageView);

            }
        }
    }

    /**
     * 加载正常图片，相对路径时拼接CDN地址
     *
     * @param context
     * @param imageView
     * @param url
     */
    public static void loadBitmapImage(Context context, ImageView imageView, String url) {
        if (imageView != null) {
            if (url == null || TextUtils.isEmpty(url) || url.contains("http")) {
                // No transformation beyond centerCrop, so the image fills the view and the
                // overflow is cropped.
                Glide.with(context)
                        .load(url)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.mipmap.class_card)
                        .error(R.mipmap.class_card)
                        .into(imageView);
            } else {
                Glide.with(context)
                        .load(BaseApplication.getInstance().getCdnUrl() + url)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop()
                        .error(R.mipmap.class_card)
                        .placeholder(R.mipmap.class_card)
                        .into(imageView);
            }
        }
    }

    /**
     * 加载图片,带圆角（dp）
     *
     * @param context
     * @param imageView
     * @param url
     */
    public static void loadRoundedImageDp(Context context, ImageView imageView, String url, int radiusDp, int marginDp) {
        if (imageView != null) {
            if (url == null || TextUtils.isEmpty(url) || url.contains("http")) {
                // Radius and margin are given in dp and converted to pixels with DensityUtil
                // before building the transformation, with all four corners rounded;
                // AboutActivity, for one, passes 12 and 0.
                Glide.with(context)
                        .load(url)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(DensityUtil.dpToPx(context, radiusDp), DensityUtil.dpToPx(context, marginDp), RoundedCornersTransformation.CornerType.ALL)))
                        .placeholder(R.mipmap.class_card)
                        .error(R.mipmap.class_card)
                        .into(imageView);
            } else {
                Glide.with(context)
                        .load(BaseApplication.getInstance().getCdnUrl() + url)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(DensityUtil.dpToPx(context, radiusDp), DensityUtil.dpToPx(context, marginDp), RoundedCornersTransformation.CornerType.ALL)))
                        .placeholder(R.mipmap.class_card)
                        .error(R.mipmap.class_card)
                        .into(imageView);

            }
        }
    }

    /**
     * Pixel variant of loadRoundedImageDp: radius and margin go to the transformation unconverted.
     */
    public static void loadRoundedImage(Context context, ImageView imageView, String url, int radius, int margin) {
        if (imageView != null) {
            if (url == null || TextUtils.isEmpty(url) || url.contains("http")) {
                Glide.with(context)
                        .load(url)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(radius, margin, RoundedCornersTransformation.CornerType.ALL)))
                        .placeholder(R.mipmap.class_card)
                        .error(R.mipmap.class_card)
                        .into(imageView);
            } else {
                Glide.with(context)
                        .load(BaseApplication.getInstance().getCdnUrl() + url)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(radius, margin, RoundedCornersTransformation.CornerType.ALL)))
                        .placeholder(R.mipmap.class_card)
                        .error(R.mipmap.class_card)
                        .into(imageView);

            }
        }
    }

    public View getItemView() {
        return itemView;
    }

    /**
     * 通过viewId获取控件
     *
     * @param viewId
     * @return
     */
    public <T extends View> T findView(int viewId) {
        // Looks in the cache first; on a miss it searches itemView and stores the result,
        // including null when no child has that id, so such an id is searched again on the next
        // call.
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        // Unchecked cast: the caller's target type decides T, so asking for the wrong view class
        // fails with ClassCastException at the call site.
        return (T) view;
    }
}
