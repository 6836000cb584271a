/*
 * Drawable that paints a single bitmap with a Paint that carries the alpha and colour filter.
 * setTintColor recolours every visible pixel while keeping the bitmap's shape. Its intrinsic size
 * is the bitmap size, and a failed decode leaves the bitmap null, so callers check hasBitmap
 * before using size or drawing.
 */
package com.evtenix.preschooleducation.view.headbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

public class TintedBitmapDrawable extends Drawable {
    private Bitmap bitmap;
    private Paint paint = new Paint();

    public TintedBitmapDrawable(Context context, int resId) {
        this.bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
    }

    public TintedBitmapDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public boolean hasBitmap() {
        return this.bitmap != null;
    }

    public void setTintColor(int tintColor) {
        // SRC_IN keeps the bitmap's alpha as a mask and fills it with the tint colour, so
        // transparent pixels stay transparent.
        setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN));
    }

    public void draw(Canvas canvas) {
        // Draws at the canvas origin and ignores the bounds, so callers set bounds to the
        // intrinsic size to match.
        canvas.drawBitmap(this.bitmap, 0.0f, 0.0f, this.paint);
    }

    public int getIntrinsicHeight() {
        return this.bitmap.getHeight();
    }

    public int getIntrinsicWidth() {
        return this.bitmap.getWidth();
    }

    public int getOpacity() {
        // -3 is the value Android defines as PixelFormat.TRANSLUCENT.
        return -3;
    }

    public void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
    }

    public void setColorFilter(ColorFilter cf) {
        this.paint.setColorFilter(cf);
    }
}
