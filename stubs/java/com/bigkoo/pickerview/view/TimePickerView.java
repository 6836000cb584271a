package com.bigkoo.pickerview.view;

import android.view.View;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Stand-in for Android-PickerView's TimePickerView (the library is not served here); only the
 * members this app calls. Wheels for year, month, day, hour, minute and second (setType picks the
 * shown ones); it opens on setDate (default now) and returnData() reports the picked date, kept
 * inside setRangDate (default 1900-01-01 to 2100-12-31).
 */
public class TimePickerView extends BasePickerView {
    private static final int YEAR = 0, MONTH = 1, DAY = 2, HOUR = 3, MINUTE = 4, SECOND = 5;

    private final WheelView[] wheels;
    private final Calendar start;
    private final Calendar end;
    /** Value of each field when its wheel is absent (taken from the initial date). */
    private final int[] fallback = new int[6];

    public TimePickerView(PickerOptions options) {
        super(options);
        wheels = findWheels(new String[]{"year", "month", "day", "hour", "min", "second"});
        start = options.startDate != null ? (Calendar) options.startDate.clone() : dateOf(1900, 0, 1);
        end = options.endDate != null ? (Calendar) options.endDate.clone() : dateOf(2100, 11, 31);
        Calendar date = options.date != null ? (Calendar) options.date.clone() : Calendar.getInstance();
        clamp(date);
        fallback[YEAR] = date.get(Calendar.YEAR);
        fallback[MONTH] = date.get(Calendar.MONTH) + 1;
        fallback[DAY] = date.get(Calendar.DAY_OF_MONTH);
        fallback[HOUR] = date.get(Calendar.HOUR_OF_DAY);
        fallback[MINUTE] = date.get(Calendar.MINUTE);
        fallback[SECOND] = date.get(Calendar.SECOND);

        fill(YEAR, start.get(Calendar.YEAR), end.get(Calendar.YEAR));
        // Month, day and time wheels always hold their full ranges, even in the first and last
        // years; the library narrows them at the ends of the range, while here only returnData
        // clamps the result.
        fill(MONTH, 1, 12);
        fill(HOUR, 0, 23);
        fill(MINUTE, 0, 59);
        fill(SECOND, 0, 59);
        for (int i = 0; i < 6; i++) {
            if (wheels[i] != null) {
                boolean shown = options.type == null || (i < options.type.length && options.type[i]);
                wheels[i].setVisibility(shown ? View.VISIBLE : View.GONE);
                wheels[i].setLabel(options.timeLabels != null && i < options.timeLabels.length ? options.timeLabels[i] : null);
                if (i != DAY) {
                    wheels[i].setCurrentItem(fallback[i] - firstValue(i));
                }
            }
        }
        refreshDays();
        if (wheels[DAY] != null) {
            wheels[DAY].setCurrentItem(fallback[DAY] - 1);
        }
        WheelView.OnItemSelectedListener monthChange = new WheelView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                refreshDays();
            }
        };
        if (wheels[YEAR] != null) {
            wheels[YEAR].setOnItemSelectedListener(monthChange);
        }
        if (wheels[MONTH] != null) {
            wheels[MONTH].setOnItemSelectedListener(monthChange);
        }
    }

    /** Reports the picked date to the listener. */
    public void returnData() {
        if (mPickerOptions.timeSelectListener == null) {
            return;
        }
        Calendar picked = dateOf(value(YEAR), value(MONTH) - 1, 1);
        picked.set(Calendar.DAY_OF_MONTH, Math.min(value(DAY), picked.getActualMaximum(Calendar.DAY_OF_MONTH)));
        picked.set(Calendar.HOUR_OF_DAY, value(HOUR));
        picked.set(Calendar.MINUTE, value(MINUTE));
        picked.set(Calendar.SECOND, value(SECOND));
        clamp(picked);
        // The view argument is always null here, while the library passes the view that was
        // clicked.
        mPickerOptions.timeSelectListener.onTimeSelect(picked.getTime(), null);
    }

    private static Calendar dateOf(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day);
        return c;
    }

    private void clamp(Calendar date) {
        if (date.before(start)) {
            date.setTimeInMillis(start.getTimeInMillis());
        } else if (date.after(end)) {
            date.setTimeInMillis(end.getTimeInMillis());
        }
    }

    private int firstValue(int field) {
        if (field == YEAR) {
            return start.get(Calendar.YEAR);
        }
        return field == MONTH || field == DAY ? 1 : 0;
    }

    private int value(int field) {
        return wheels[field] != null ? firstValue(field) + wheels[field].getCurrentItem() : fallback[field];
    }

    private void fill(int field, int from, int to) {
        if (wheels[field] == null) {
            return;
        }
        List<String> texts = new ArrayList<>();
        for (int v = from; v <= to; v++) {
            texts.add(String.valueOf(v));
        }
        wheels[field].setItems(texts);
    }

    /** The day wheel holds the days of the selected month. */
    private void refreshDays() {
        Calendar month = dateOf(value(YEAR), value(MONTH) - 1, 1);
        fill(DAY, 1, month.getActualMaximum(Calendar.DAY_OF_MONTH));
    }
}
