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
    protected void onPreviewHook() {
        // Integer division runs first: min(mItemWidth, mItemHeight) = 100 gives 40. circleRadius is
        // 0 until onPreviewHook() runs.
        circleRadius = Math.min(mItemWidth, mItemHeight) / 5 * 2;
        mSchemePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, boolean hasScheme) {
        // There is no y parameter, so every circle is centered mItemHeight / 2 below the top of the
        // view.
        canvas.drawCircle(x + mItemWidth / 2, mItemHeight / 2,circleRadius, mSchemePaint);
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean isSelected, boolean isSelectedPre, boolean isSelectedNext) {
        // mSelectedPaint's color is never set here, so the band and the circle share one color. The
        // circle is drawn after the band.
        int cx = x + mItemWidth / 2, cy = mItemHeight / 2;
        if (isSelectedPre) {
            if (isSelectedNext) {
                //中间的
                canvas.drawRect(x, cy - circleRadius, x + mItemWidth, cy + circleRadius, mSelectedPaint);
            } else {
                //结束的
                canvas.drawRect(x, cy - circleRadius, cx, cy + circleRadius, mSelectedPaint);
                canvas.drawCircle(cx, cy,circleRadius, mSelectedPaint);
            }
        } else {
            //开始的
            if (isSelectedNext) {
                canvas.drawRect(cx, cy - circleRadius, x + mItemWidth, cy + circleRadius, mSelectedPaint);
            }
            canvas.drawCircle(cx, cy,circleRadius, mSelectedPaint);
        }
        return false;
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {
        int cx = x + mItemWidth / 2;
        float top = mTextBaseLine;

        boolean isInRange = isInRange(calendar);
        boolean isUseful = !onCalendarIntercept(calendar);
        if (isSelected) {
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
