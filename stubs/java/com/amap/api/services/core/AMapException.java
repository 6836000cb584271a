package com.amap.api.services.core;

/** Stand-in for AMap search SDK's AMapException (see StandInPlaces); only the code this app compares with. */
public class AMapException extends Exception {
    public static final int CODE_AMAP_SUCCESS = 1000;
}
