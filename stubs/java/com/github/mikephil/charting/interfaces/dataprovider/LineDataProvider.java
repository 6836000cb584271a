package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.data.LineData;

/**
 * Stand-in for MPAndroidChart's LineDataProvider (the library is not served here); only the members this app calls. LineChart implements it.
 */
public interface LineDataProvider {
    LineData getLineData();
}
