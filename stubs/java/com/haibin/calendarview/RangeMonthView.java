/*
 * Builds 42 Calendar days starting from the first grid cell of a month, draws them through the
 * subclass hooks and passes taps to mDelegate. Nothing shows until setMonth runs, because days
 * starts empty.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for CalendarView's RangeMonthView (the library is not served here): draws one month as
 * a grid of 6 rows x 7 days (leading and trailing days of the neighbour months included) through
 * the subclass hooks, and reports taps to the CalendarView, which keeps the picked range.
 */
public abstract class RangeMonthView extends BaseView {
    private final List<Calendar> days = new ArrayList<>();

    public RangeMonthView(Context context) {
        super(context);
    }

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme);

    /** Returns true when the scheme should be drawn over the selection too. */
    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme,
                                              boolean isSelectedPre, boolean isSelectedNext);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);

    /** Shows the given month (1-12); the first column is the week start the CalendarView uses. */
    void setMonth(int year, int month, int weekStart) {
        days.clear();
        java.util.Calendar c = java.util.Calendar.getInstance();
        java.util.Calendar today = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        int lead = (c.get(java.util.Calendar.DAY_OF_WEEK) - weekStart + 7) % 7;
        c.add(java.util.Calendar.DAY_OF_MONTH, -lead);
        for (int i = 0; i < 42; i++) {
            Calendar day = new Calendar();
            day.setYear(c.get(java.util.Calendar.YEAR));
            day.setMonth(c.get(java.util.Calendar.MONTH) + 1);
            day.setDay(c.get(java.util.Calendar.DAY_OF_MONTH));
            day.setCurrentMonth(day.getMonth() == month);
            day.setCurrentDay(day.getYear() == today.get(java.util.Calendar.YEAR)
                    && day.getMonth() == today.get(java.util.Calendar.MONTH) + 1
                    && day.getDay() == today.get(java.util.Calendar.DAY_OF_MONTH));
            days.add(day);
            c.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? getResources().getDisplayMetrics().widthPixels : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, mItemHeight * 6);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateItemSize(w);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        onPreviewHook();
        for (int i = 0; i < days.size(); i++) {
            Calendar day = days.get(i);
            int x = (i % 7) * mItemWidth;
            int y = (i / 7) * mItemHeight;
            boolean selected = isSelected(day);
            if (selected) {
                boolean pre = isSelected(neighbour(day, -1));
                boolean next = isSelected(neighbour(day, 1));
                // In this stub hasScheme is always false and the return value is ignored, so
                // onDrawScheme is never called. The library passes whether the day has a scheme
                // and draws it as the hooks ask.
                onDrawSelected(canvas, day, x, y, false, pre, next);
            }
            onDrawText(canvas, day, x, y, false, selected);
        }
    }

    private static Calendar neighbour(Calendar day, int delta) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(day.getYear(), day.getMonth() - 1, day.getDay());
        c.add(java.util.Calendar.DAY_OF_MONTH, delta);
        Calendar n = new Calendar();
        n.setYear(c.get(java.util.Calendar.YEAR));
        n.setMonth(c.get(java.util.Calendar.MONTH) + 1);
        n.setDay(c.get(java.util.Calendar.DAY_OF_MONTH));
        return n;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && mItemWidth > 0) {
            int col = Math.min(6, (int) (event.getX() / mItemWidth));
            int row = Math.min(5, (int) (event.getY() / mItemHeight));
            int index = row * 7 + col;
            if (index >= 0 && index < days.size() && mDelegate != null) {
                Calendar day = days.get(index);
                if (!onCalendarIntercept(day)) {
                    mDelegate.onDayTapped(day);
                }
            }
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
