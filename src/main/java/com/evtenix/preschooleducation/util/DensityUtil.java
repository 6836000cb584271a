package com.evtenix.preschooleducation.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * dp/px conversion, screen size and soft-keyboard helpers.
 */
public class DensityUtil {

    /** Width in dp that adaptDensity fits to the screen width. */
    private static final float DESIGN_WIDTH_DP = 360f;

    /** dp to px, rounded: 8dp at density 2.75 gives 22px. */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Scales the activity's density so that its screen width is DESIGN_WIDTH_DP wide; text keeps
     * the user's font scale. Views inflated afterwards use the new density.
     */
    public static void adaptDensity(Activity activity) {
        DisplayMetrics appMetrics = activity.getApplication().getResources().getDisplayMetrics();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        float density = appMetrics.widthPixels / DESIGN_WIDTH_DP;
        metrics.scaledDensity = density * (appMetrics.scaledDensity / appMetrics.density);
        metrics.density = density;
        metrics.densityDpi = (int) (160 * density);
    }

    /** Hides the soft keyboard that view is typing into. */
    public static void hideKeyboard(View view, Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Hides the soft keyboard of the activity's focused view, if any. */
    public static void hideSoftInput(Activity activity) {
        View focus = activity.getCurrentFocus();
        hideKeyboard(focus != null ? focus : activity.getWindow().getDecorView(), activity);
    }

    public static void hideSoftInput(View view, Activity activity) {
        hideKeyboard(view, activity);
    }

    public static void hideSoftKeyboard(View view, Activity activity) {
        hideKeyboard(view, activity);
    }
}
