package com.evtenix.preschooleducation.range;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.RangeWeekView;

/**
 * 类描述：   自定义周日历视图
 */
public class CustomRangeWeekView extends RangeWeekView {
    private int circleRadius;

    public CustomRangeWeekView(Context context) {
        super(context);
    }

    @Override
    protected void n() {
        // Integer division runs first: min(s, r) = 100 gives 40. circleRadius is 0 until n() runs.
        circleRadius = Math.min(s, r) / 5 * 2;
        j.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void v(Canvas canvas, Calendar calendar, int x, boolean hasScheme) {
        // There is no y parameter, so every circle is centered r / 2 below the top of the view.
        canvas.drawCircle(x + s / 2, r / 2,circleRadius, j);
    }

    @Override
    protected boolean w(Canvas canvas, Calendar calendar, int x, boolean isSelected, boolean isSelectedPre, boolean isSelectedNext) {
        // k's color is never set here, so the band and the circle share one color. The circle is
        // drawn after the band.
        int cx = x + s / 2, cy = r / 2;
        if (isSelectedPre) {
            if (isSelectedNext) {
                //中间的
                canvas.drawRect(x, cy - circleRadius, x + s, cy + circleRadius, k);
            } else {
                //结束的
                canvas.drawRect(x, cy - circleRadius, cx, cy + circleRadius, k);
                canvas.drawCircle(cx, cy,circleRadius, k);
            }
        } else {
            //开始的
            if (isSelectedNext) {
                canvas.drawRect(cx, cy - circleRadius, x + s, cy + circleRadius, k);
            }
            canvas.drawCircle(cx, cy,circleRadius, k);
        }
        return false;
    }

    @Override
    protected void x(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {
        int cx = x + s / 2;
        float top = t;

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
