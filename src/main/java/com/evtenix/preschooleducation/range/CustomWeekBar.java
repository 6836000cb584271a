/*
 * Shows the row of weekday labels above the calendar. The label views come from an inflated
 * layout, and their text comes from a string array that is rotated to match the chosen first day
 * of the week. One label at a time is marked selected, and selectedIndex holds its child index so
 * the mark can move when the date changes.
 */
package com.evtenix.preschooleducation.range;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.evtenix.preschooleducation.R;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.WeekBar;

/**
 * 类描述：   自定义周栏
 */
public class CustomWeekBar extends WeekBar {

    /**
     * Starts at 0, so the first label is cleared the first time a date is selected.
     */
    private int selectedIndex;

    public CustomWeekBar(Context context) {
        super(context);
        // Passing attachToRoot = true makes the labels children of this bar, so getChildAt(i)
        // reaches them.
        LayoutInflater.from(context).inflate(R.layout.custom_week_bar, this, true);
        setBackgroundColor(Color.WHITE);
    }

    /**
     * Mode 1 uses week[dayOfWeek] as it stands. Mode 2 shifts forward, so 0 gives week[1] and 6
     * wraps to week[0]. Any other mode shifts back, so 1 gives week[0] and 0 wraps to week[6].
     */
    private String getWeek(int dayOfWeek, int mode) {
        String[] week = getContext().getResources().getStringArray(R.array.week_string_array);
        String result;
        if (1 == mode) {
            //周日开始
            return week[dayOfWeek];
        } else if (2 == mode) {
            //周一开始
            result = week[dayOfWeek == 6 ? 0 : dayOfWeek + 1];
        } else {
            result = week[dayOfWeek == 0 ? 6 : dayOfWeek - 1];
        }
        return result;
    }

    /**
     * 更新选中项
     *
     * @param calendar 新的日历日期
     */
    @Override
    protected void onDateSelected(Calendar calendar, int weekStart, boolean animation) {
        // The old mark is cleared before the new one is set. If both indexes are the same, the
        // label still ends up selected.
        getChildAt(selectedIndex).setSelected(false);
        int newSelectedIndex = getViewIndexByCalendar(calendar, weekStart);
        getChildAt(newSelectedIndex).setSelected(true);
        selectedIndex = newSelectedIndex;
    }

    @Override
    protected void onWeekStartChange(int value) {
        TextView tv;
        int max = getChildCount();
        String week;
        // Every child is cast to TextView, so the layout may hold only TextView children.
        for (int i = 0; i < max; i++) {
            tv = (TextView) getChildAt(i);
            week = getWeek(i, value);
            tv.setText(week);
        }
    }
}
