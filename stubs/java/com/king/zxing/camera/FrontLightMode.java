package com.king.zxing.camera;

/**
 * Stand-in for zxing-lite's FrontLightMode (the library is not served here): when the torch is used.
 */
public enum FrontLightMode {
    ON,
    AUTO,
    OFF
}
