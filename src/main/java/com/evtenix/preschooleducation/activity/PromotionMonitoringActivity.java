/*
 * Shows promotion records in three tabs, each backed by its own PromotionFragment, plus a head-bar
 * button that opens a date-range dialog. The radio-group listener creates each fragment the first
 * time its tab is picked, adds it to content_fl, and shows it while hiding the other two. It
 * records the visible fragment in currentFragment. Confirming a range in the dialog formats the
 * first and last selected days as yyyy-MM-dd strings and hands them to loadByDateRange, which
 * reloads only the fragment in currentFragment.
 */
package com.evtenix.preschooleducation.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.fragment.PromotionFragment;
import com.evtenix.preschooleducation.util.AlertDialogUtil;
import com.evtenix.preschooleducation.util.DensityUtil;
import com.evtenix.preschooleducation.util.ToastUtil;
import com.evtenix.preschooleducation.view.headbar.HeadBar;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;

import java.util.List;

public class PromotionMonitoringActivity extends BaseActivity {

    private RadioGroup filterGroup;
    private AppCompatRadioButton defaultRadio;
    /**
     * Each of the three tab fragments stays null until its tab is first checked, and is then
     * reused for the life of the activity.
     */
    private PromotionFragment allFragment;
    private PromotionFragment firstTypeFragment;
    private PromotionFragment secondTypeFragment;

    /**
     * Set only by the checked-change listener; it stays null until a tab has been checked, and
     * loadByDateRange does nothing in that case.
     */
    private PromotionFragment currentFragment;

    /**
     * Kept as fields, so they hold the last confirmed range across dialog openings; the confirm
     * handler overwrites them and never clears them.
     */
    private Calendar startDate; // 开始日期
    private Calendar endDate;   // 结束日期

    @Override
    protected boolean hasHeadBar() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion_monitoring);
        setupHeadBar();
        // Must run after setContentView, because it looks up the radio buttons and the group in
        // the inflated layout.
        setupFilterTabs();
    }

    private void setupHeadBar() {
        final HeadBar headBar = getHeadBar();
        headBar.setTitleText("推广监控");
        headBar.setShadowVisible(true);
        headBar.setRightVisible(true);
        headBar.setRightText("筛选");
        headBar.setRightTextColor(Color.parseColor("#4B79FF"));
        headBar.setRightTextSize(14);
        // The right-hand text acts as the filter button; each tap inflates and shows a new dialog
        // instead of reusing one.
        headBar.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateRangeDialog();
            }
        });
    }

    private void setupFilterTabs() {
        filterGroup = findViewById(R.id.filter_rg);
        defaultRadio = findViewById(R.id.all_rb);
        AppCompatRadioButton firstRadio = findViewById(R.id.first_rb);
        AppCompatRadioButton secondRadio = findViewById(R.id.second_rb);
        filterGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The three branches follow one pattern: create lazily with a "type" argument, add
                // once to content_fl, show it, hide the rest, then record it as current. The type
                // values -1, 0 and 1 match the second argument that loadByDateRange passes for the
                // same fragment.
                if (checkedId == R.id.all_rb) {
                    if (allFragment == null) {
                        allFragment = new PromotionFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", -1);
                        allFragment.setArguments(bundle);
                        addFragment(R.id.content_fl, allFragment);
                    }
                    showFragment(allFragment);
                    hideFragment(firstTypeFragment);
                    hideFragment(secondTypeFragment);
                    currentFragment = allFragment;
                } else if (checkedId == R.id.first_rb) {
                    hideFragment(allFragment);
                    if (firstTypeFragment == null) {
                        firstTypeFragment = new PromotionFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 0);
                        firstTypeFragment.setArguments(bundle);
                        addFragment(R.id.content_fl, firstTypeFragment);
                    }
                    showFragment(firstTypeFragment);
                    hideFragment(secondTypeFragment);
                    currentFragment = firstTypeFragment;
                } else if (checkedId == R.id.second_rb) {
                    hideFragment(allFragment);
                    hideFragment(firstTypeFragment);
                    if (secondTypeFragment == null) {
                        secondTypeFragment = new PromotionFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 1);
                        secondTypeFragment.setArguments(bundle);
                        addFragment(R.id.content_fl, secondTypeFragment);
                    }
                    showFragment(secondTypeFragment);
                    currentFragment = secondTypeFragment;
                }
            }
        });
        // Called after the listener is registered so that the listener handles this initial check
        // and builds the "all" fragment.
        defaultRadio.setChecked(true);
    }

    private void showDateRangeDialog() {
        View dialogView = View.inflate(this, R.layout.dialog_select_date_range, null);
        final CalendarView calendarView = dialogView.findViewById(R.id.calendar_view);
        ImageView leftArrow = dialogView.findViewById(R.id.left_arrow);
        ImageView rightArrow = dialogView.findViewById(R.id.right_arrow);
        final TextView mYearText = dialogView.findViewById(R.id.mYearText);
        final TextView confirm = dialogView.findViewById(R.id.tv_confirm);
        TextView cancel = dialogView.findViewById(R.id.tv_cancel);
        final TextView date_text = dialogView.findViewById(R.id.date_text);
        // Clears any placeholder text from the layout, because each dialog is a fresh inflation.
        date_text.setText("");

        final AlertDialog dialog = AlertDialogUtil
                .createBuilder(PromotionMonitoringActivity.this)
                .setView(dialogView)
                .setCancelable(true)
                .create();

        // The window attributes are changed after show(), and the dialog then spans the full
        // display width at the bottom of the screen. The transparent background lets the inflated
        // layout supply its own background.
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            Display display = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp2 = window.getAttributes();
            lp2.width = display.getWidth();
            window.setAttributes(lp2);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setGravity(Gravity.BOTTOM);
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In range mode this list holds every day from the first tapped day to the last.
                // Only its first and last entries are used, so a three-day pick gives startDate at
                // index 0 and endDate at index 2. A one-day list sets both to the same day.
                List<Calendar> mCalendars = calendarView.getSelectCalendarRange();
                // An empty or null range shows a toast and keeps the dialog open, leaving any
                // earlier startDate and endDate unchanged.
                if (mCalendars == null || mCalendars.size() == 0) {
                    ToastUtil.showToast("请选择完整的时间段");
                    return;
                }
                for (int i = 0; i < mCalendars.size(); i++) {
                    Calendar calendar = mCalendars.get(i);
                    if (i == 0) {
                        startDate = calendar;
                    }
                    if (i == mCalendars.size() - 1) {
                        endDate = calendar;
                    }
                }
                // The dialog closes before loading, so a reload happens only after a non-empty
                // range was confirmed.
                dialog.dismiss();
                if (startDate != null && endDate != null) {
                    int start_year = startDate.getYear();
                    int start_month = startDate.getMonth();
                    int start_day = startDate.getDay();
                    // Month and day are zero-padded to two digits, so month 3 and day 7 give a
                    // "-03-07" suffix. Values of 10 and above are appended as they are.
                    String start_date_temp = start_year + "-" + (start_month < 10 ? "0" + start_month : start_month) + "-" + (start_day < 10 ? "0" + start_day : start_day);
                    String start_date_str = start_year + "." + (start_month < 10 ? "0" + start_month : start_month) + "." + (start_day < 10 ? "0" + start_day : start_day);
                    int end_year = endDate.getYear();
                    int end_month = endDate.getMonth();
                    int end_day = endDate.getDay();
                    String end_date_temp = end_year + "-" + (end_month < 10 ? "0" + end_month : end_month) + "-" + (end_day < 10 ? "0" + end_day : end_day);
                    String end_date_str = end_year + "." + (end_month < 10 ? "0" + end_month : end_month) + "." + (end_day < 10 ? "0" + end_day : end_day);
                    // Only the dash-separated strings are passed on, and the end date is inclusive
                    // of the last selected day.
                    loadByDateRange(start_date_temp, end_date_temp);
                }
            }
        });
        // The arrows page the calendar by one month, with animation. Paging fires the month-change
        // listener, which keeps the header text in step.
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarView.scrollToPre(true);
            }
        });
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarView.scrollToNext(true);
            }
        });

        // Sets the header to the current month before any paging; the month here is not
        // zero-padded.
        mYearText.setText(calendarView.getCurYear() + "年" + calendarView.getCurMonth() + "月");
        // A row height of 42 dp is converted to pixels for this device's density before the
        // calendar uses it.
        calendarView.setCalendarItemHeight(DensityUtil.dp2px(PromotionMonitoringActivity.this, 42));
        // Range mode is what makes getSelectCalendarRange in the confirm handler return a span of
        // days rather than a single day.
        calendarView.setSelectRangeMode();
        // The range callbacks are left empty; the selection is read only when confirm is tapped.
        calendarView.setOnCalendarRangeSelectListener(new CalendarView.OnCalendarRangeSelectListener() {

            @Override
            public void onCalendarSelectOutOfRange(Calendar calendar) {

            }

            @Override
            public void onSelectOutOfRange(Calendar calendar, boolean b) {

            }

            @Override
            public void onCalendarRangeSelect(Calendar calendar, boolean b) {

            }
        });
        calendarView.setOnMonthChangeListener(new CalendarView.OnMonthChangeListener() {
            @Override
            public void onMonthChange(int year, int month) {
                mYearText.setText(year + "年" + month + "月");
            }
        });
    }

    /**
     * 根据日期范围加载数据
     *
     * @param startDate 开始日期
     * @param endDate   结束日期
     */
    public void loadByDateRange(String startDate, String endDate) {
        // Compares by identity against the three tab fields, so exactly one branch matches the
        // visible fragment. The first argument is always 1, and the second repeats the type that
        // fragment was created with.
        if (currentFragment != null) {
            if (currentFragment == allFragment) {
                currentFragment.loadPromotions(1, -1, startDate, endDate);
            }
            if (currentFragment == firstTypeFragment) {
                currentFragment.loadPromotions(1, 0, startDate, endDate);
            }
            if (currentFragment == secondTypeFragment) {
                currentFragment.loadPromotions(1, 1, startDate, endDate);
            }
        }
    }
}
