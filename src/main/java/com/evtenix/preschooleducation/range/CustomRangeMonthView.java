/*
 * Draws each day cell of a month grid built for picking a date range: marked days get an outlined
 * ring, selected days get a circle or a band, and the day number gets a paint chosen from its
 * state. onPreviewHook() sets circleRadius and the ring style. onDrawScheme() and onDrawSelected()
 * both depend on it, so it must run before either draws. The two draw methods share the center
 * point of the cell. The band is as tall as the circle, so the circle and the band meet edge to
 * edge.
 */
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


    /**
     * Fill of the band that joins days inside a selected range.
     */
    private int rangeColor = Color.parseColor("#FBC9C9");
    private int textColor = Color.parseColor("#333333");
    /**
     * Fill of the circle on the first and last day of a range, and on a single selected day.
     */
    private int selectedColor = Color.parseColor("#F34B4D");
    private int whiteColor = Color.parseColor("#FFFFFF");

    /**
     * Used as the ring radius and as half the band height. The band then spans cy - circleRadius
     * to cy + circleRadius, the same height as the circle.
     */
    private int circleRadius;

    public CustomRangeMonthView(Context context) {
        super(context);
    }

    @Override
    protected void onPreviewHook() {
        // Integer division runs before the multiply: min(mItemWidth, mItemHeight) = 100 gives 100 /
        // 5 * 2 = 40, and 99 gives 19 * 2 = 38. circleRadius stays 0 until onPreviewHook() runs.
        circleRadius = Math.min(mItemWidth, mItemHeight) / 5 * 2;
        // mSchemePaint becomes an outline here, so onDrawScheme() draws a ring rather than a filled
        // disc.
        mSchemePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        // The ring is centered in the cell. For x = 0, y = 0, mItemWidth = 100 and mItemHeight =
        // 80, the center is (50, 40) and the radius is 80 / 5 * 2 = 32.
        canvas.drawCircle(x + mItemWidth / 2, y + mItemHeight / 2, circleRadius, mSchemePaint);
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelectedPre, boolean isSelectedNext) {
        // There are four cases. Both neighbours selected gives a band across the full cell. Only
        // the previous one gives the left half of the band and an end circle. Only the next one
        // gives the right half and a start circle. Neither gives a lone circle. The paint color is
        // set before each draw because one paint is shared by the band and the circle, and the
        // circle is drawn last so it covers the band's inner edge.
        int cx = x + mItemWidth / 2, cy = y + mItemHeight / 2;
        if (isSelectedPre) {
            if (isSelectedNext) {
                //中间的
                mSelectedPaint.setColor(rangeColor);
                canvas.drawRect(x, cy - circleRadius, x + mItemWidth, cy + circleRadius, mSelectedPaint);
            } else {
                //结束的
                mSelectedPaint.setColor(rangeColor);
                canvas.drawRect(x, cy - circleRadius, cx, cy + circleRadius, mSelectedPaint);
                mSelectedPaint.setColor(selectedColor);
                canvas.drawCircle(cx, cy, circleRadius, mSelectedPaint);
            }
        } else {
            //开始的
            if (isSelectedNext) {
                mSelectedPaint.setColor(rangeColor);
                canvas.drawRect(cx, cy - circleRadius, x + mItemWidth, cy + circleRadius, mSelectedPaint);
            }

            mSelectedPaint.setColor(selectedColor);
            canvas.drawCircle(cx, cy, circleRadius, mSelectedPaint);
        }
        return false;
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        int cx = x + mItemWidth / 2;
        // The y offset of the cell is added to the text baseline so the number sits in its own
        // row.
        float top = y + mTextBaseLine;

        boolean isInRange = isInRange(calendar);
        // A day counts as useful only when onCalendarIntercept() returns false.
        boolean isUseful = !onCalendarIntercept(calendar);
        if (isSelected) {
            // A selected day always uses mSelectTextPaint, whatever its month, range or scheme.
            canvas.drawText(String.valueOf(calendar.getDay()), cx, top, mSelectTextPaint);
        } else {
            String text = String.valueOf(calendar.getDay());
            float baselineY = top;
            Paint paint = mOtherMonthTextPaint;
            // The current day always uses mCurDayTextPaint. Other days use mOtherMonthTextPaint
            // unless they are in the current month, in range and useful.
            if (!calendar.isCurrentDay()) {
                if (!calendar.isCurrentMonth() || !isInRange || !isUseful) {
                    paint = mOtherMonthTextPaint;
                } else {
                    paint = hasScheme ? mSchemeTextPaint : mCurMonthTextPaint;
                }
            } else {
                paint = mCurDayTextPaint;
            }
            canvas.drawText(text, cx, baselineY, paint);
        }
    }
}
