package com.zhpan.bannerview.constants;

/**
 * Stand-in for BannerViewPager's PageStyle constants (the library is not served here); the value
 * is the one this app passes to setPageStyle.
 */
public interface PageStyle {
    /** Neighbour pages peek in at both sides and are drawn smaller. */
    int MULTI_PAGE_SCALE = 8;
}
