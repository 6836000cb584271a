package com.zhpan.bannerview.holder;

import android.view.View;

/**
 * Stand-in for BannerViewPager's ViewHolder (the library is not served here); only the members
 * this app calls. Gives the page layout and binds one item into the inflated page.
 */
public interface ViewHolder<T> {
    int getLayoutId();

    void onBind(View itemView, T data, int position, int size);
}
