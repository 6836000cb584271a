package cn.bingoogolapple.swipebacklayout;

import android.app.Activity;
import android.app.Application;

import java.util.List;

/**
 * Stand-in for BGASwipeBackLayout's BGASwipeBackHelper (the library is not served here); only the members
 * this app calls. There is no swipe gesture: the setters only store their values, isSliding() is always
 * false, and backward()/swipeBackward() finish the activity.
 */
public class BGASwipeBackHelper {

    public interface Delegate {
        boolean isSupportSwipeBack();

        void onSwipeBackLayoutSlide(float slideOffset);

        void onSwipeBackLayoutCancel();

        void onSwipeBackLayoutExecuted();
    }

    private final Activity activity;
    private final Delegate delegate;
    private boolean swipeBackEnable = true;
    private boolean isOnlyTrackingLeftEdge = true;
    private boolean isWeChatStyle = true;
    private int shadowResId;
    private boolean isNeedShowShadow = true;
    private boolean isShadowAlphaGradient = true;
    private float swipeBackThreshold = 0.3f;
    private boolean isNavigationBarOverlap;

    /** The stand-in has no activity stack to track; the arguments are not used. */
    public static void init(Application application, List<Class<? extends android.view.View>> problemViewClassList) {
    }

    public BGASwipeBackHelper(Activity activity, Delegate delegate) {
        this.activity = activity;
        this.delegate = delegate;
    }

    public BGASwipeBackHelper setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
        return this;
    }

    public BGASwipeBackHelper setIsOnlyTrackingLeftEdge(boolean onlyTrackingLeftEdge) {
        isOnlyTrackingLeftEdge = onlyTrackingLeftEdge;
        return this;
    }

    public BGASwipeBackHelper setIsWeChatStyle(boolean weChatStyle) {
        isWeChatStyle = weChatStyle;
        return this;
    }

    public BGASwipeBackHelper setShadowResId(int resId) {
        shadowResId = resId;
        return this;
    }

    public BGASwipeBackHelper setIsNeedShowShadow(boolean needShowShadow) {
        isNeedShowShadow = needShowShadow;
        return this;
    }

    public BGASwipeBackHelper setIsShadowAlphaGradient(boolean shadowAlphaGradient) {
        isShadowAlphaGradient = shadowAlphaGradient;
        return this;
    }

    public BGASwipeBackHelper setSwipeBackThreshold(float threshold) {
        swipeBackThreshold = threshold;
        return this;
    }

    public BGASwipeBackHelper setIsNavigationBarOverlap(boolean overlap) {
        isNavigationBarOverlap = overlap;
        return this;
    }

    public boolean isSliding() {
        return false;
    }

    /** Back press: finishes the activity. */
    public void backward() {
        activity.finish();
    }

    /** After a completed swipe: finishes the activity without a transition. */
    public void swipeBackward() {
        activity.finish();
        activity.overridePendingTransition(0, 0);
    }
}
