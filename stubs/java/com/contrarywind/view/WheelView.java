package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for WheelView 4.1 (the library is not served here); only DividerType is called by the
 * app. A plain vertical list of text rows: the middle row is the selection, a drag scrolls it and
 * snaps to a row, a tap on a side row selects that row. setItems, setCurrentItem and the other
 * setters below are what the stand-in pickers use.
 */
public class WheelView extends View {

    public enum DividerType {FILL, WRAP, CIRCLE}

    /** Called when the selected row changes by touch. */
    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    private List<String> items = new ArrayList<>();
    private int current;
    private float offset;
    private String label;
    private boolean centerLabel = true;
    /**
     * Seven rows by default, where the library defaults to eleven.
     */
    private int visibleCount = 7;
    private float lineSpacingMultiplier = 1.6f;
    private DividerType dividerType = DividerType.FILL;
    private OnItemSelectedListener listener;
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downY, lastY;
    private boolean dragged;
    private VelocityTracker velocityTracker;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        outerPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setColor(Color.parseColor("#2A2A2A"));
        outerPaint.setColor(Color.parseColor("#A8A8A8"));
        dividerPaint.setColor(Color.parseColor("#D5D5D5"));
        dividerPaint.setStyle(Paint.Style.STROKE);
        setTextSize(18);
    }

    public void setItems(List<String> items) {
        this.items = items != null ? items : new ArrayList<String>();
        offset = 0;
        current = Math.max(0, Math.min(current, this.items.size() - 1));
        invalidate();
    }

    public int getItemsCount() {
        return items.size();
    }

    public void setCurrentItem(int index) {
        current = Math.max(0, Math.min(index, items.size() - 1));
        offset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return current;
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    /** true: the label shows on the selected row only; false: on every row. */
    public void isCenterLabel(boolean centerLabel) {
        this.centerLabel = centerLabel;
        invalidate();
    }

    /** Text size in sp. */
    public void setTextSize(float sp) {
        // Converting as sp follows the user's font scale, whereas the library multiplies by screen
        // density only, so the same number there acts as dp.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
        centerPaint.setTextSize(px);
        outerPaint.setTextSize(px);
        requestLayout();
    }

    public void setTextColorCenter(int color) {
        centerPaint.setColor(color);
        invalidate();
    }

    public void setItemsVisibleCount(int count) {
        // The count is used as given; the library rounds an even count up to odd and adds two rows
        // for the partly shown top and bottom.
        visibleCount = Math.max(1, count);
        requestLayout();
    }

    public void setLineSpacingMultiplier(float multiplier) {
        // Only the lower bound is kept here; the library also caps the multiplier at 4.
        lineSpacingMultiplier = Math.max(1f, multiplier);
        requestLayout();
    }

    public void setDividerType(DividerType type) {
        dividerType = type;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private float itemHeight() {
        return centerPaint.getTextSize() * lineSpacingMultiplier;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int wanted = (int) Math.ceil(itemHeight() * visibleCount) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        float top = centerY - itemHeight / 2f;
        float bottom = centerY + itemHeight / 2f;
        float inset = dividerType == DividerType.WRAP ? getWidth() / 6f : 0f;
        if (dividerType == DividerType.CIRCLE) {
            canvas.drawCircle(centerX, centerY, itemHeight / 2f, dividerPaint);
        } else {
            canvas.drawLine(inset, top, getWidth() - inset, top, dividerPaint);
            canvas.drawLine(inset, bottom, getWidth() - inset, bottom, dividerPaint);
        }
        int half = visibleCount / 2 + 1;
        int shift = Math.round(offset / itemHeight);
        for (int i = current - half - shift; i <= current + half - shift; i++) {
            if (i < 0 || i >= items.size()) {
                continue;
            }
            float rowCenter = centerY + (i - current) * itemHeight + offset;
            boolean isCenter = Math.abs(rowCenter - centerY) < itemHeight / 2f;
            Paint paint = isCenter ? centerPaint : outerPaint;
            String text = items.get(i);
            if (label != null && (isCenter || !centerLabel)) {
                text = text + label;
            }
            Paint.FontMetrics fm = paint.getFontMetrics();
            canvas.drawText(text, centerX, rowCenter - (fm.ascent + fm.descent) / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) {
            return true;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float itemHeight = itemHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                dragged = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getY() - downY) > itemHeight / 4f) {
                    dragged = true;
                }
                offset += event.getY() - lastY;
                lastY = event.getY();
                // The list stops at its first and last rows.
                offset = Math.max(-(items.size() - 1 - current) * itemHeight, Math.min(current * itemHeight, offset));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int target;
                if (dragged) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float fling = -velocityTracker.getYVelocity() * 0.15f / itemHeight;
                    target = Math.round(current - offset / itemHeight + fling);
                } else {
                    target = current + Math.round((event.getY() - getHeight() / 2f) / itemHeight);
                }
                velocityTracker.recycle();
                velocityTracker = null;
                int old = current;
                setCurrentItem(target);
                if (current != old && listener != null) {
                    listener.onItemSelected(current);
                }
                break;
            default:
                break;
        }
        return true;
    }
}
