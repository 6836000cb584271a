/*
 * Renders an HTML string into a TextView, resolving images from local drawables or downloading
 * them through Glide. Callers chain setHtml and setImageClickListener, then call applyTo, which
 * stores the view, parses the HTML with the image getter and tag handler, and sets the result.
 * When a remote image arrives, the Glide callback caches it and calls applyTo again, so the second
 * parse finds the image in the cache. The cache is static and holds soft references, so every
 * instance shares it and entries may be reclaimed under memory pressure.
 */
package com.evtenix.preschooleducation.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.evtenix.preschooleducation.util.AppLogger;
import com.evtenix.preschooleducation.util.DrawableUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.XMLReader;

public class HtmlTextHelper {
    /**
     * Keyed by image source string; a cleared soft reference counts as a miss and the image is
     * resolved again.
     */
    private static Map<String, SoftReference<Drawable>> drawableCache = new HashMap<>();
    private String html;
    private TextView textView;
    private OnImageClickListener imageClickListener;
    /**
     * Needs textView set first, since both lookup paths take its context; applyTo stores the view
     * before parsing.
     */
    private Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            AppLogger.debug("source==" +source);
            if (TextUtils.isEmpty(source)) {
                return null;
            }
            if (drawableCache.get(source) != null
                    && drawableCache.get(source).get() != null) {
                return drawableCache.get(source).get();
            }
            // Local lookup comes first; only a null result falls through to a network load.
            Drawable drawable = DrawableUtils.getDrawable(textView.getContext(), source);
            if (drawable != null) {
                scaleDrawable(drawable);
                drawableCache.put(source, new SoftReference<>(drawable));
                return drawable;
            }
            // placeholder that draws the remote image once it has loaded
            final WrappedDrawable wrappedDrawable = new WrappedDrawable();
            RequestBuilder<Bitmap> requestBuilder = Glide
                    .with(textView.getContext()).asBitmap();
            requestBuilder.load(source);
            requestBuilder.into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(resource);
                    scaleDrawable(bitmapDrawable);
                    drawableCache.put(source, new SoftReference<Drawable>(bitmapDrawable));
                    wrappedDrawable.drawable = bitmapDrawable;
                    // Re-applies the stored html and listener to the same view, rebuilding the
                    // text so this image now comes from the cache.
                    setHtml(html);
                    setImageClickListener(imageClickListener);
                    applyTo(textView);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
            });
            return wrappedDrawable;
        }
    };

    /**
     * Scales the intrinsic pixel size by screen density: a 100 x 50 image at density 2.0 gets
     * bounds 200 x 100. Nothing happens when no view is set yet.
     */
    private void scaleDrawable(Drawable drawable) {
        if (textView != null) {
            float density = textView.getResources().getDisplayMetrics().density;
            drawable.setBounds(0, 0, (int) (drawable
                    .getIntrinsicWidth() * density), (int) (drawable
                    .getIntrinsicHeight() * density));
        }
    }

    private Html.TagHandler tagHandler = new ImageTagHandler();

    public HtmlTextHelper() {

    }

    public HtmlTextHelper setHtml(String html) {
        this.html = html;
        return this;
    }

    /**
     * LinkMovementMethod is what routes taps to the clickable spans the tag handler adds.
     */
    public void applyTo(TextView tv) {
        textView = tv;
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        Spanned s = Html.fromHtml(html, imageGetter, tagHandler);
        CharSequence text = s;
        try {
            // drop the two trailing line breaks added after the last paragraph
            if (s.length() >= 2 && s.charAt(s.length() - 1) == '\n' && s.charAt(s.length() - 2) == '\n') {
                text = s.subSequence(0, s.length() - 2);
            }
        } catch (Exception e) {
        }
        tv.setText(text);
        tv.invalidate();
    }

    public HtmlTextHelper setImageClickListener(OnImageClickListener imageClickListener) {
        this.imageClickListener = imageClickListener;
        return this;
    }

    public interface OnImageClickListener {
        void onImageClick(String imageUrl);
    }

    /**
     * When called for an img tag, it takes the ImageSpan covering the last character of the output
     * so far and lays a clickable span over the same one-character range, carrying that image's
     * source.
     */
    public class ImageTagHandler implements Html.TagHandler {
        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            if (tag.toLowerCase(Locale.getDefault()).equals("img")) {
                int len = output.length();
                ImageSpan[] images = output.getSpans(len - 1, len, ImageSpan.class);
                String imgURL = images[0].getSource();
                output.setSpan(new ImageClickSpan(imgURL), len - 1, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        private class ImageClickSpan extends ClickableSpan {
            private String url;

            public ImageClickSpan(String url) {
                super();
                this.url = url;
            }

            @Override
            public void onClick(View widget) {
                if (imageClickListener != null) {
                    imageClickListener.onImageClick(url);
                }
            }
        }
    }

    /**
     * Starts empty and draws nothing until the Glide callback fills in the loaded bitmap drawable.
     */
    private class WrappedDrawable extends BitmapDrawable {
        protected Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }
    }
}
