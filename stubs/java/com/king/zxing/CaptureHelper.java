/*
 * Each setter stores its value in a field that nothing reads and returns this, so calls chain. The
 * library's helper applies these settings to its camera and decoder.
 */
package com.king.zxing;

import android.app.Activity;

import com.king.zxing.camera.FrontLightMode;

/**
 * Stand-in for zxing-lite's CaptureHelper (the library is not served here); only the members this app
 * calls. There is no camera: the settings are stored and have no effect.
 */
public class CaptureHelper {

    private final Activity activity;
    private boolean playBeep;
    private boolean vibrate;
    private boolean supportVerticalCode;
    private boolean supportLuminanceInvert;
    private int framingRectVerticalOffset;
    private int framingRectHorizontalOffset;
    private FrontLightMode frontLightMode = FrontLightMode.OFF;
    private float tooDarkLux;
    private float brightEnoughLux;

    public CaptureHelper(Activity activity) {
        this.activity = activity;
    }

    public CaptureHelper playBeep(boolean playBeep) {
        this.playBeep = playBeep;
        return this;
    }

    public CaptureHelper vibrate(boolean vibrate) {
        this.vibrate = vibrate;
        return this;
    }

    public CaptureHelper supportVerticalCode(boolean supportVerticalCode) {
        this.supportVerticalCode = supportVerticalCode;
        return this;
    }

    public CaptureHelper supportLuminanceInvert(boolean supportLuminanceInvert) {
        this.supportLuminanceInvert = supportLuminanceInvert;
        return this;
    }

    public CaptureHelper framingRectVerticalOffset(int offset) {
        this.framingRectVerticalOffset = offset;
        return this;
    }

    public CaptureHelper framingRectHorizontalOffset(int offset) {
        this.framingRectHorizontalOffset = offset;
        return this;
    }

    public CaptureHelper frontLightMode(FrontLightMode mode) {
        this.frontLightMode = mode;
        return this;
    }

    public CaptureHelper tooDarkLux(float lux) {
        this.tooDarkLux = lux;
        return this;
    }

    public CaptureHelper brightEnoughLux(float lux) {
        this.brightEnoughLux = lux;
        return this;
    }
}
