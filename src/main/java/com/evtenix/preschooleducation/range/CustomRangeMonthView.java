package com.evtenix.preschooleducation.range;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.RangeMonthView;

/**
 * 类描述：   自定义月日历视图
 */
public class CustomRangeMonthView extends RangeMonthView {


    private int rangeColor = Color.parseColor("#FBC9C9");
    private int textColor = Color.parseColor("#333333");
    private int selectedColor = Color.parseColor("#F34B4D");
    private int whiteColor = Color.parseColor("#FFFFFF");

    private int circleRadius;

    public CustomRangeMonthView(Context context) {
        super(context);
    }

    @Override
    protected void o() {
        // Integer division runs before the multiply: min(s, r) = 100 gives 100 / 5 * 2 = 40, and
        // 99 gives 19 * 2 = 38. circleRadius stays 0 until o() runs.
        circleRadius = Math.min(s, r) / 5 * 2;
        // j becomes an outline here, so v() draws a ring rather than a filled disc.
        j.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void v(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        canvas.drawCircle(x + s / 2, y + r / 2, circleRadius, j);
    }

    @Override
    protected boolean w(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelectedPre, boolean isSelectedNext) {
        // The bands below are 2 * circleRadius tall and centered on cy, so they line up with the
        // circle's top and bottom.
        int cx = x + s / 2, cy = y + r / 2;
        if (isSelectedPre) {
            if (isSelectedNext) {
                //中间的
                k.setColor(rangeColor);
                canvas.drawRect(x, cy - circleRadius, x + s, cy + circleRadius, k);
            } else {
                //结束的
                k.setColor(rangeColor);
                // An end day gets only the left half of the band. The circle is drawn after it so
                // it covers the band's inner end.
                canvas.drawRect(x, cy - circleRadius, cx, cy + circleRadius, k);
                k.setColor(selectedColor);
                canvas.drawCircle(cx, cy, circleRadius, k);
            }
        } else {
            //开始的
            if (isSelectedNext) {
                // A start day gets the right half band only when the next day is also selected. A
                // lone selected day gets just the circle.
                k.setColor(rangeColor);
                canvas.drawRect(cx, cy - circleRadius, x + s, cy + circleRadius, k);
            }

            k.setColor(selectedColor);
            canvas.drawCircle(cx, cy, circleRadius, k);
        }
        return false;
    }

    @Override
    protected void x(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        int cx = x + s / 2;
        float top = y + t;

        boolean isInRange = d(calendar);
        boolean isUseful = !e(calendar);
        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, top, m);
        } else {
            String text = String.valueOf(calendar.getDay());
            float baselineY = top;
            Paint paint = c;
            // The current day always uses n. Other days use c unless they are in the current
            // month, in range and useful.
            if (!calendar.isCurrentDay()) {
                if (!calendar.isCurrentMonth() || !isInRange || !isUseful) {
                    paint = c;
                } else {
                    paint = hasScheme ? l : b;
                }
            } else {
                paint = n;
            }
            canvas.drawText(text, cx, baselineY, paint);
        }
    }
}
