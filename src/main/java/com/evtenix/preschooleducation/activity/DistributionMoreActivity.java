/*
 * Shows a paged list of distribution detail records, optionally filtered by a date range. loadPage
 * puts page, pageSize, startTime and endTime into the query, and refresh and load-more call it
 * with 1 or with currentPage. The success callback clears the list on page 1, appends results, and
 * advances currentPage after any non-empty page. showDateDialog opens a bottom dialog with a
 * range-mode CalendarView. Confirming stores the first and last selected days, formats them into
 * startTime and endTime, and starts a refresh so page 1 is loaded with the new range.
 */
package com.evtenix.preschooleducation.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.adapter.CommonAdapter;
import com.evtenix.preschooleducation.adapter.ViewHolder;
import com.evtenix.preschooleducation.bean.DistributionMoreBean;
import com.evtenix.preschooleducation.net.BaseHttpCallBack;
import com.evtenix.preschooleducation.net.JsonListCallback;
import com.evtenix.preschooleducation.util.AlertDialogUtil;
import com.evtenix.preschooleducation.util.DensityUtil;
import com.evtenix.preschooleducation.util.HttpUtil;
import com.evtenix.preschooleducation.util.ToastUtil;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import java.util.ArrayList;
import java.util.List;

public class DistributionMoreActivity extends BaseActivity {

    private ListView listView;
    private TextView emptyView;
    private RefreshLayout refreshLayout;
    private DetailAdapter adapter;
    /**
     * Backing list for the adapter, filled by the success callback and never reassigned.
     */
    private ArrayList<DistributionMoreBean> records = new ArrayList<>();
    private int pageSize = 20;
    private int currentPage = 1;
    /**
     * Both filters stay empty until a range is confirmed, and are then sent as empty time_start
     * and time_end values.
     */
    private String startTime = "";
    private String endTime = "";

    private TextView dateRangeView;
    /**
     * The last confirmed range, kept across dialog openings so a new dialog can preselect it.
     */
    private Calendar startDate;
    private Calendar endDate;

    private void loadPage(int page) {
        currentPage = page;
        // The query always carries all four parameters; before any range is picked it ends with
        // time_start=&time_end= and no values.
        HttpUtil.get("/api.php/distribution/detailed?page=" + page + "&pagesize=" + pageSize+"&time_start="+startTime+"&time_end="+endTime, new JsonListCallback<DistributionMoreBean>(DistributionMoreBean.class) {
            @Override
            public void onRequestDone() {
                // Each finish call is made only in the matching state, so a refresh and a
                // load-more each close their own indicator.
                if (refreshLayout.getState() == RefreshState.Refreshing) {
                    refreshLayout.finishRefresh();
                }
                if (refreshLayout.getState() == RefreshState.Loading) {
                    refreshLayout.finishLoadMore();
                }
            }

            @Override
            public void onErrorHandled(BaseHttpCallBack.ErrorCode errorCode, String errorMsg) {
                super.onErrorHandled(errorCode, errorMsg);
                // On failure the records already shown are kept, and the failure text appears only
                // when the list is empty.
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
                if (records.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText("数据加载失败,请刷新重试!");
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onRequestStart() {
            }

            @Override
            public void onSuccessParsed(List<DistributionMoreBean> result) {
                // A page-1 response replaces the list, including after a new date range, so
                // records from the old range do not remain.
                if (currentPage == 1) {
                    records.clear();
                }
                if (result != null && result.size() > 0) {
                    // With pageSize 20, a page of 20 keeps load-more enabled, while a page of 7
                    // sets no-more-data; an empty page does too, and currentPage is left
                    // unchanged.
                    refreshLayout.setNoMoreData(result.size() >= pageSize ? false : true);
                    currentPage++;
                    records.addAll(result);
                } else {
                    refreshLayout.setNoMoreData(true);
                }
                refreshList();
            }


        });
    }

    private void refreshList() {
        // Called once during setup with no records, showing the empty message, and again after
        // each successful page.
        if (records.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText("暂无数据哦~");
        } else {
            emptyView.setVisibility(View.GONE);
        }
        if (adapter == null) {
            adapter = new DetailAdapter(this, records, R.layout.adapter_item_distribution_more);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

    }

    private void initTitle() {
        getHeadBar().setTitleText("分销明细");
        getHeadBar().setLeftVisible(true);
    }

    private void initViews() {
        dateRangeView = findViewById(R.id.tv_date_range);
        listView = findViewById(R.id.lv_view);
        emptyView = findViewById(R.id.tv_empty);
        refreshLayout = findViewById(R.id.smart_refresh_view);
        refreshLayout.setPrimaryColorsId(R.color.colorPrimary, R.color.black_textColor);
        refreshLayout.setRefreshHeader(new MaterialHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // A refresh restarts at page 1 with the current startTime and endTime.
                loadPage(1);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                loadPage(currentPage);
            }
        });
        // Triggers the first load through onRefresh; later, a confirmed date range triggers the
        // same path.
        refreshLayout.autoRefresh();
        dateRangeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDialog();
            }
        });
        // Creates the adapter at setup so the list has one before data arrives.
        refreshList();
    }

    private void showDateDialog() {
        // A new view and CalendarView are built on every call, so the previous selection is
        // restored only through startDate and endDate at the end of this method.
        View dateView = View.inflate(this, R.layout.dialog_page_date, null);
        CalendarView calendarView = dateView.findViewById(R.id.cv_dialog_time_picker);
        ImageView preMonth = dateView.findViewById(R.id.iv_preMonth);
        ImageView nextMonth = dateView.findViewById(R.id.iv_nextMonth);
        TextView title = dateView.findViewById(R.id.cv_dialog_time);
        TextView confirmText = dateView.findViewById(R.id.tv_dialog_affirm);
        TextView cancelText = dateView.findViewById(R.id.tv_cancel);
        final TextView clear_view = dateView.findViewById(R.id.tv_dialog_clear);
        // The clear label is emptied, so this dialog shows no clear action.
        clear_view.setText("");
        AlertDialog dialog = AlertDialogUtil.createBuilder(this).setView(dateView).setCancelable(true).create();
        dialog.show();
        // The window is adjusted after show(): full display width, transparent background and
        // bottom gravity, so the dialog sits along the bottom edge.
        Window window = dialog.getWindow();
        if (window != null) {

            Display d = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams p = window.getAttributes();
            p.width = d.getWidth();//宽度为屏幕宽度
            window.setAttributes(p);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setGravity(Gravity.BOTTOM);
        }
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty range shows a toast and returns without dismissing, so the user
                // can finish the selection.
                List<Calendar> calendars = calendarView.getSelectCalendarRange();
                if (calendars == null || calendars.size() == 0) {
                    ToastUtil.showToast("请选择完整的时间段");
                    return;
                }
                // Only the first and last entries matter. The first becomes startDate and the last
                // becomes endDate, so a one-day range sets both to the same day.
                for (int i = 0; i < calendars.size(); i++) {
                    Calendar calendar = calendars.get(i);
                    if (i == 0) {
                        startDate = calendar;
                    }
                    if (i == calendars.size() - 1) {
                        endDate = calendar;
                    }
                }
                dialog.dismiss();
                if (startDate != null && endDate != null) {
                    int year = startDate.getYear();
                    int month = startDate.getMonth();
                    int day = startDate.getDay();
                    // Month and day are zero-padded to two digits; for example, month 3 and day 7
                    // produce "-03-07" after the year.
                    startTime = year + "-" + (month < 10 ? "0" + month : month) + "-" + (day < 10 ? "0" + day : day);
                    int yearEnd = endDate.getYear();
                    int monthEnd = endDate.getMonth();
                    int dayEnd = endDate.getDay();
                    endTime = yearEnd + "-" + (monthEnd < 10 ? "0" + monthEnd : monthEnd) + "-" + (dayEnd < 10 ? "0" + dayEnd : dayEnd);
                    // Both ends are joined around the range separator, and the same text replaces
                    // the range label on the screen.
                    dateRangeView.setText(startTime+" 至 "+endTime);
                    // The refresh runs onRefresh and loadPage(1), which sends the new time_start
                    // and time_end.
                    refreshLayout.autoRefresh();
                }
            }
        });
        preMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarView.scrollToPre(true);
            }
        });

        nextMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarView.scrollToNext(true);
            }
        });

        // The title starts at the calendar's current year and month, and onMonthChange below keeps
        // it in step with the arrows.
        title.setText(calendarView.getCurYear() + "年" + calendarView.getCurMonth() + "月");
        calendarView.setCalendarItemHeight(DensityUtil.dp2px(this, 42.0F));
        // Range mode is needed so that getSelectCalendarRange in the confirm handler returns a
        // start-to-end list.
        calendarView.setSelectRangeMode();
        // The callbacks are empty; the range is read only when confirm is pressed.
        calendarView.setOnCalendarRangeSelectListener(new CalendarView.OnCalendarRangeSelectListener() {
            @Override
            public void onCalendarRangeSelect(Calendar calendar, boolean isEnd) {
            }

            @Override
            public void onCalendarSelectOutOfRange(Calendar calendar) {

            }

            @Override
            public void onSelectOutOfRange(Calendar calendar, boolean isEnd) {

            }
        });
        calendarView.setOnMonthChangeListener(new CalendarView.OnMonthChangeListener() {
            @Override
            public void onMonthChange(int year, int month) {
                title.setText(year + "年" + month + "月");
            }
        });
        // Preselects the previously confirmed range in the new calendar.
        if (startDate != null && endDate != null) {
            calendarView.setSelectCalendarRange(startDate, endDate);
        }
    }

    @Override
    protected boolean hasHeadBar() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distribution_more);
        initTitle();
        initViews();
    }


    /**
     * Binds each record row: title, group size, commission, finish time, portrait and nickname.
     */
    private class DetailAdapter extends CommonAdapter<DistributionMoreBean> {


        public DetailAdapter(Context context, List<DistributionMoreBean> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, DistributionMoreBean item, int position) {

            TextView num_group_size = holder.findView(R.id.tv_group_size);
            TextView product_title = holder.findView(R.id.tv_title);
            TextView award_price = holder.findView(R.id.tv_price);
            TextView create_time = holder.findView(R.id.tv_create_time);
            ImageView portraitView = holder.findView(R.id.iv_portrait);
            TextView nicknameView = holder.findView(R.id.tv_nickname);

            product_title.setText(item.title);
            // The group size is followed by a fixed suffix that marks it as a group of that many
            // people.
            num_group_size.setText(item.group_number + "人团");
            // The commission is shown with a leading "+¥", since each record adds earnings.
            award_price.setText("+¥" + item.commission);
            create_time.setText(item.finish_time);
            ViewHolder.loadImage(DistributionMoreActivity.this, portraitView, item.portrait);
            nicknameView.setText(item.nickname);

        }
    }
}
