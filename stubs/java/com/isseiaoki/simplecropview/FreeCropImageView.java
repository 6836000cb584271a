package com.isseiaoki.simplecropview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for FreeCropImageView, the SimpleCropView view bundled with the ImagePicker fork (not served
 * here): the app only uses its CropMode; the view itself is a plain ImageView.
 */
public class FreeCropImageView extends ImageView {

    public enum CropMode {
        /** A square crop (shown as a circle by the library). */
        CIRCLE_SQUARE
    }

    public FreeCropImageView(Context context) {
        super(context);
    }

    public FreeCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
