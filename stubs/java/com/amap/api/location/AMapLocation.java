package com.amap.api.location;

import android.location.Location;

/** Stand-in for AMap location SDK's AMapLocation (see AMapLocationClient): a fix, or an error code. */
public class AMapLocation extends Location {
    private int errorCode;
    private String errorInfo = "success";
    private int locationType;

    public AMapLocation(String provider) {
        super(provider);
    }

    public AMapLocation(Location location) {
        super(location);
        locationType = 1; // a device (GPS) fix
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public int getLocationType() {
        return locationType;
    }

    /** The stand-in gives no address. */
    public String getAddress() {
        return null;
    }
}
