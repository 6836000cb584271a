package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Android-PickerView's BasePickerView (the library is not served here); only show()
 * and dismiss() are called by the app. The picker is the custom layout (setLayoutRes) on a white
 * panel at the bottom: in a dialog when isDialog is set, else over the activity's content with a
 * dimmed backdrop (a tap on the backdrop dismisses it when outSideCancelable is set).
 */
public class BasePickerView {
    protected final PickerOptions mPickerOptions;
    /** Vertical panel: the custom layout, then the stand-in's own wheel row if the layout has no wheels. */
    protected final LinearLayout contentContainer;
    private FrameLayout overlay;
    private Dialog dialog;

    protected BasePickerView(PickerOptions options) {
        mPickerOptions = options;
        Context context = options.context;
        contentContainer = new LinearLayout(context);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        contentContainer.setBackgroundColor(Color.WHITE);
        contentContainer.setClickable(true);
        if (options.layoutRes != 0) {
            View custom = LayoutInflater.from(context).inflate(options.layoutRes, contentContainer, false);
            contentContainer.addView(custom);
            if (options.customListener != null) {
                options.customListener.customLayout(custom);
            }
        }
    }

    /**
     * The wheels for the given id names (e.g. options1..3 or year..second): first those the custom
     * layout holds under these ids, else the layout's WheelViews in tree order, else new wheels in a
     * row under the layout. A slot stays null when the layout has wheels but none for that slot.
     */
    protected WheelView[] findWheels(String[] idNames) {
        Context context = mPickerOptions.context;
        WheelView[] wheels = new WheelView[idNames.length];
        boolean any = false;
        for (int i = 0; i < idNames.length; i++) {
            int id = context.getResources().getIdentifier(idNames[i], "id", context.getPackageName());
            View v = id != 0 ? contentContainer.findViewById(id) : null;
            if (v instanceof WheelView) {
                wheels[i] = (WheelView) v;
                any = true;
            }
        }
        if (!any) {
            List<WheelView> found = new ArrayList<>();
            collectWheels(contentContainer, found);
            for (int i = 0; i < found.size() && i < wheels.length; i++) {
                wheels[i] = found.get(i);
                any = true;
            }
        }
        if (!any) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < wheels.length; i++) {
                wheels[i] = new WheelView(context);
                row.addView(wheels[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            }
            contentContainer.addView(row, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        for (WheelView wheel : wheels) {
            if (wheel != null) {
                wheel.setTextSize(mPickerOptions.textSizeContent);
                wheel.setTextColorCenter(mPickerOptions.textColorCenter);
                wheel.setItemsVisibleCount(mPickerOptions.itemsVisibleCount);
                wheel.setLineSpacingMultiplier(mPickerOptions.lineSpacingMultiplier);
                wheel.setDividerType(mPickerOptions.dividerType);
                wheel.isCenterLabel(mPickerOptions.isCenterLabel);
            }
        }
        return wheels;
    }

    private static void collectWheels(View view, List<WheelView> out) {
        if (view instanceof WheelView) {
            out.add((WheelView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectWheels(group.getChildAt(i), out);
            }
        }
    }

    protected static String textOf(Object item) {
        if (item instanceof com.contrarywind.interfaces.IPickerViewData) {
            return ((com.contrarywind.interfaces.IPickerViewData) item).getPickerViewText();
        }
        return String.valueOf(item);
    }

    public boolean isShowing() {
        return (dialog != null && dialog.isShowing()) || (overlay != null && overlay.getParent() != null);
    }

    public void show() {
        if (isShowing()) {
            return;
        }
        Context context = mPickerOptions.context;
        if (mPickerOptions.isDialog || !(context instanceof Activity)) {
            if (dialog == null) {
                dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(contentContainer);
                dialog.setCanceledOnTouchOutside(mPickerOptions.outSideCancelable);
                Window window = dialog.getWindow();
                if (window != null) {
                    window.setGravity(Gravity.BOTTOM);
                    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }
            dialog.show();
            return;
        }
        if (overlay == null) {
            overlay = new FrameLayout(context);
            overlay.setBackgroundColor(0x60000000);
            overlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPickerOptions.outSideCancelable) {
                        dismiss();
                    }
                }
            });
            overlay.addView(contentContainer, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        ViewGroup content = ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
        content.addView(overlay, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (overlay != null && overlay.getParent() != null) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
    }
}
