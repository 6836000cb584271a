package com.haibin.calendarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.evtenix.preschooleducation.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for CalendarView 3.7 (the library is not served here); only the members this app calls.
 * A week bar over one month grid, in range selection mode: the first tap picks the start, the
 * second the end (a day before the start restarts the range), a third tap starts a new range.
 * The XML attributes month_view and week_bar_view name the classes to use (constructor (Context));
 * week_view is read by the library for its week mode, which this stand-in does not have.
 * Selectable days run from 1900-01-01 to 2099-12-31.
 */
public class CalendarView extends LinearLayout {

    public interface OnCalendarRangeSelectListener {
        /** A day outside the selectable range was tapped. */
        void onCalendarSelectOutOfRange(Calendar calendar);

        /** The range would break a minimum or maximum length (never reported by the stand-in, which sets none). */
        void onSelectOutOfRange(Calendar calendar, boolean isOutOfMinRange);

        /** A range start (isEnd false) or end (isEnd true) was picked. */
        void onCalendarRangeSelect(Calendar calendar, boolean isEnd);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    private static final int WEEK_START = 1;
    private static final int MIN_KEY = 19000101;
    private static final int MAX_KEY = 20991231;

    private final WeekBar weekBar;
    private final RangeMonthView monthView;
    private int year;
    private int month;
    private Calendar rangeStart;
    private Calendar rangeEnd;
    private OnCalendarRangeSelectListener rangeListener;
    private OnMonthChangeListener monthListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        String monthClass = null;
        String weekBarClass = null;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CalendarView);
            monthClass = a.getString(R.styleable.CalendarView_month_view);
            weekBarClass = a.getString(R.styleable.CalendarView_week_bar_view);
            a.recycle();
        }
        WeekBar bar = create(context, weekBarClass, WeekBar.class);
        if (bar == null) {
            bar = new WeekBar(context);
            bar.addDefaultLabels();
        }
        weekBar = bar;
        RangeMonthView view = create(context, monthClass, RangeMonthView.class);
        monthView = view != null ? view : new PlainMonthView(context);
        monthView.mDelegate = this;
        addView(weekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(monthView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        weekBar.onWeekStartChange(WEEK_START);
        java.util.Calendar now = java.util.Calendar.getInstance();
        year = now.get(java.util.Calendar.YEAR);
        month = now.get(java.util.Calendar.MONTH) + 1;
        monthView.setMonth(year, month, WEEK_START);
    }

    private static <V extends View> V create(Context context, String className, Class<V> type) {
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        try {
            return Class.forName(className).asSubclass(type).getConstructor(Context.class).newInstance(context);
        } catch (Exception e) {
            throw new IllegalStateException("CalendarView cannot create " + className, e);
        }
    }

    /** Year of today. */
    public int getCurYear() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
    }

    /** Month (1-12) of today. */
    public int getCurMonth() {
        return java.util.Calendar.getInstance().get(java.util.Calendar.MONTH) + 1;
    }

    public void setCalendarItemHeight(int height) {
        monthView.setItemHeight(height);
    }

    /** Range selection is the only mode of the stand-in; this clears any picked range. */
    public void setSelectRangeMode() {
        rangeStart = null;
        rangeEnd = null;
        monthView.invalidate();
    }

    public void setOnCalendarRangeSelectListener(OnCalendarRangeSelectListener listener) {
        rangeListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthListener = listener;
    }

    /** Preselects a range; ignored when an end is missing, out of range or before the start. */
    public void setSelectCalendarRange(Calendar startCalendar, Calendar endCalendar) {
        if (startCalendar == null || endCalendar == null || !isInRange(startCalendar) || !isInRange(endCalendar)
                || startCalendar.compareTo(endCalendar) > 0) {
            return;
        }
        rangeStart = copy(startCalendar);
        rangeEnd = copy(endCalendar);
        monthView.invalidate();
    }

    /** Every day from the range start to its end; empty until both ends are picked. */
    public List<Calendar> getSelectCalendarRange() {
        List<Calendar> list = new ArrayList<>();
        if (rangeStart == null || rangeEnd == null) {
            return list;
        }
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(rangeStart.getYear(), rangeStart.getMonth() - 1, rangeStart.getDay());
        while (true) {
            Calendar day = new Calendar();
            day.setYear(c.get(java.util.Calendar.YEAR));
            day.setMonth(c.get(java.util.Calendar.MONTH) + 1);
            day.setDay(c.get(java.util.Calendar.DAY_OF_MONTH));
            if (day.compareTo(rangeEnd) > 0) {
                break;
            }
            list.add(day);
            c.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        return list;
    }

    /** Shows the next month (no animation in the stand-in). */
    public void scrollToNext(boolean smoothScroll) {
        moveMonth(1);
    }

    /** Shows the previous month (no animation in the stand-in). */
    public void scrollToPre(boolean smoothScroll) {
        moveMonth(-1);
    }

    private void moveMonth(int delta) {
        int index = year * 12 + (month - 1) + delta;
        if (index < 1900 * 12 || index > 2099 * 12 + 11) {
            return;
        }
        year = index / 12;
        month = index % 12 + 1;
        monthView.setMonth(year, month, WEEK_START);
        if (monthListener != null) {
            monthListener.onMonthChange(year, month);
        }
    }

    boolean isInRange(Calendar calendar) {
        int key = calendar.key();
        return key >= MIN_KEY && key <= MAX_KEY;
    }

    boolean isSelected(Calendar calendar) {
        if (rangeStart == null) {
            return false;
        }
        if (rangeEnd == null) {
            return calendar.equals(rangeStart);
        }
        return calendar.compareTo(rangeStart) >= 0 && calendar.compareTo(rangeEnd) <= 0;
    }

    void onDayTapped(Calendar day) {
        if (!isInRange(day)) {
            if (rangeListener != null) {
                rangeListener.onCalendarSelectOutOfRange(day);
            }
            return;
        }
        boolean isEnd = rangeStart != null && rangeEnd == null && day.compareTo(rangeStart) >= 0;
        if (isEnd) {
            rangeEnd = copy(day);
        } else {
            rangeStart = copy(day);
            rangeEnd = null;
        }
        monthView.invalidate();
        weekBar.onDateSelected(day, WEEK_START, true);
        if (rangeListener != null) {
            rangeListener.onCalendarRangeSelect(day, isEnd);
        }
    }

    private static Calendar copy(Calendar c) {
        Calendar d = new Calendar();
        d.setYear(c.getYear());
        d.setMonth(c.getMonth());
        d.setDay(c.getDay());
        return d;
    }

    /** Month view used when the XML names none: a filled band under the range and plain numbers. */
    private static class PlainMonthView extends RangeMonthView {
        PlainMonthView(Context context) {
            super(context);
        }

        @Override
        protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        }

        @Override
        protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme,
                                         boolean isSelectedPre, boolean isSelectedNext) {
            canvas.drawRect(x, y, x + mItemWidth, y + mItemHeight, mSelectedPaint);
            return false;
        }

        @Override
        protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
            Paint paint = isSelected ? mSelectTextPaint
                    : calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint;
            canvas.drawText(String.valueOf(calendar.getDay()), x + mItemWidth / 2f, y + mTextBaseLine, paint);
        }
    }
}
