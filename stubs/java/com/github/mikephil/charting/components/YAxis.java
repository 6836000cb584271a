package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's YAxis (the library is not served here); only the members this app calls.
 */
public class YAxis extends AxisBase {
    private boolean startAtZero;
    private float minWidth;
    private float maxWidth = Float.POSITIVE_INFINITY;

    /** true: the axis starts at 0 even when all values are above it. */
    public void setStartAtZero(boolean startAtZero) {
        this.startAtZero = startAtZero;
    }

    public boolean isStartAtZero() {
        return startAtZero;
    }

    /** Smallest label column width, in dp. */
    public void setMinWidth(float minWidth) {
        this.minWidth = minWidth;
    }

    public float getMinWidth() {
        return minWidth;
    }

    /** Largest label column width, in dp. */
    public void setMaxWidth(float maxWidth) {
        this.maxWidth = maxWidth;
    }

    public float getMaxWidth() {
        return maxWidth;
    }
}
