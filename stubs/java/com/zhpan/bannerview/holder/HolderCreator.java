package com.zhpan.bannerview.holder;

/**
 * Stand-in for BannerViewPager's HolderCreator (the library is not served here); only the members
 * this app calls.
 */
public interface HolderCreator<VH extends ViewHolder> {
    VH createViewHolder();
}
