package com.evtenix.preschooleducation.tiktok;

/**
 * ViewPagerLayoutManager calls onPageSelected and onPageDragged only in vertical orientation, and
 * onPageScrolled in either.
 */
public interface PageSwitchListener {

    /**
     * 停止翻页时调用
     * @param position 位置
     * @param isBottom 是否滑到底部
     */
    void onPageSelected(int position, boolean isBottom);

    /**
     * 滚动的目标
     * @param isNext 是否是网上滑动
     * @param position 位置
     */
    void onPageScrolled(boolean isNext,int position);

    /**
     * 子视图附加到窗口时调用
     */
    void onPageDragged();
}
