package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's XAxis (the library is not served here); only the members this app calls. The stand-in chart puts the labels at the bottom.
 */
public class XAxis extends AxisBase {

    public enum XAxisPosition {TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE}

    public void setPosition(XAxisPosition position) {
    }

    /** The stand-in chart always keeps the first and last labels inside the view. */
    public void setAvoidFirstLastClipping(boolean enabled) {
    }
}
