/*
 * Draws a CircularProgressDrawable inside the view's padding and sizes the view from the
 * drawable's radius and stroke. The drawable's callback is this view and verifyDrawable accepts
 * it, so each animation frame redraws the view. Attaching, detaching and visibility changes keep
 * the animation running only while the view is shown.
 */
package com.evtenix.preschooleducation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

/**
 * Material spinner: draws an animated CircularProgressDrawable centred in the view, running while
 * the view is shown.
 */
public class MaterialProgressView extends View {
    /** Sizes for setSize: the large and the default spinner. */
    public static final int LARGE = CircularProgressDrawable.LARGE;
    public static final int DEFAULT = CircularProgressDrawable.DEFAULT;

    private final CircularProgressDrawable drawable;

    public MaterialProgressView(Context context) {
        this(context, null);
    }

    public MaterialProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        drawable = new CircularProgressDrawable(context);
        drawable.setStyle(DEFAULT);
        drawable.setCallback(this);
    }

    public void setColorSchemeColors(int... colors) {
        drawable.setColorSchemeColors(colors);
        invalidate();
    }

    /** LARGE or DEFAULT. */
    public void setSize(int size) {
        drawable.setStyle(size);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The natural size is the ring's diameter including its stroke, rounded up, so a centre
        // radius of 7.5 and a stroke of 2.5 give 20.
        int size = (int) Math.ceil(2 * (drawable.getCenterRadius() + drawable.getStrokeWidth()));
        // resolveSize lets an exact parent spec replace this size and an at-most spec cap it, with
        // padding included.
        setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The bounds follow the padded content box, so the ring is centred within it.
        drawable.setBounds(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawable.draw(canvas);
    }

    @Override
    protected boolean verifyDrawable(@NonNull Drawable who) {
        return who == drawable || super.verifyDrawable(who);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateRunning();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopped here as well, because a detached view is no longer shown.
        drawable.stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateRunning();
    }

    private void updateRunning() {
        // onVisibilityChanged can run inside the super constructor, before drawable is set.
        if (drawable == null) {
            return;
        }
        // isShown is true only while this view and all its ancestors are visible and attached to a
        // window.
        if (isShown()) {
            drawable.start();
        } else {
            drawable.stop();
        }
    }
}
