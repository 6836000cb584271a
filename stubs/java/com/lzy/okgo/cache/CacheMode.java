package com.lzy.okgo.cache;

/**
 * Stand-in for OkGo's CacheMode (the library is not served here); only the values this app uses.
 * The stand-in keeps no cache, so both modes simply send the request.
 */
public enum CacheMode {
    DEFAULT,
    NO_CACHE
}
