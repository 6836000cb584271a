package com.github.mikephil.charting.interfaces.datasets;

/**
 * Stand-in for MPAndroidChart's ILineDataSet (the library is not served here); only the members this app calls. LineDataSet is its only implementation here.
 */
public interface ILineDataSet {
}
