package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's Description (the library is not served here); only the members this app calls. The stand-in chart draws no description.
 */
public class Description extends ComponentBase {
}
