/*
 * Shows a paged list of wallet statement rows fetched from /api.php/statement, filtered by an
 * optional date range and a statement type. Every reload goes through the refresh layout: its
 * refresh callback calls loadData(1) and its load-more callback calls loadData(page). Because of
 * this, the date dialog, the type tabs and the first load in initViews all just call autoRefresh.
 * loadData builds the query from startDate, endDate and statementTypeId. Its success callback
 * clears or appends walletList depending on page, advances page, and calls refreshList to redraw.
 * Tapping a row opens one of two detail screens with that row's id.
 */
package com.evtenix.preschooleducation.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.adapter.CommonAdapter;
import com.evtenix.preschooleducation.adapter.ViewHolder;
import com.evtenix.preschooleducation.bean.WalletListBean;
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
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 流水记录
 */
public class WalletListActivity extends BaseActivity implements View.OnClickListener {

    // 视图组件
    private LinearLayout dateFilterButton; // 日期筛选按钮
    private LinearLayout typeFilterButton; // 类型筛选按钮
    private TextView dateRangeText; // 日期范围文本
    private RelativeLayout typePanel; // 类型筛选面板
    private View maskView; // 遮罩视图
    /**
     * Five type tabs; onClick sets statementTypeId to "1" through "5" in the order declared here,
     * highlights the chosen tab and reloads.
     */
    private TextView allTypeTab;
    private TextView drawTypeTab;
    private TextView orderTypeTab;
    private TextView refundTypeTab;
    private TextView otherTypeTab;
    private ListView listView; // 列表视图
    private TextView emptyView; // 空数据视图
    private RefreshLayout refreshLayout; // 刷新布局

    // 数据相关
    private WalletListAdapter adapter; // 列表适配器
    /**
     * Only ever cleared and appended in place, never reassigned, so the object handed to the
     * adapter on the first refreshList call is the one every later load changes.
     */
    private ArrayList<WalletListBean> walletList = new ArrayList<>(); // 流水数据列表
    private int pageSize = 20; // 每页数据量
    /**
     * Next page to request: loadData stores the requested page here, and each non-empty result
     * increments it, so load-more asks for the page after the last one received.
     */
    private int page = 1; // 当前页码
    /**
     * Sent as statement_type_id in every request; starts at "1", the same value the all-type tab
     * sets.
     */
    public String statementTypeId = "1"; // 当前选中的流水类型ID

    // 日期相关
    private Calendar startDate; // 开始日期
    /**
     * Both stay null until a range is confirmed in the date dialog; loadData applies a date filter
     * only when both are set.
     */
    private Calendar endDate; // 结束日期

    /**
     * 初始化标题栏
     */
    private void initTitle() {
        getHeadBar().setTitleText("流水明细");
    }

    /**
     * 初始化视图和事件监听
     */
    private void initViews() {
        // 绑定视图组件
        dateFilterButton = findViewById(R.id.date_filter_button);
        typeFilterButton = findViewById(R.id.type_filter_button);
        dateRangeText = findViewById(R.id.date_range_text);
        typePanel = findViewById(R.id.type_filter_panel);
        maskView = findViewById(R.id.mask_view);
        allTypeTab = findViewById(R.id.all_type_tab);
        drawTypeTab = findViewById(R.id.draw_type_tab);
        orderTypeTab = findViewById(R.id.order_type_tab);
        refundTypeTab = findViewById(R.id.refund_type_tab);
        otherTypeTab = findViewById(R.id.other_type_tab);
        listView = findViewById(R.id.list_view);
        emptyView = findViewById(R.id.tv_empty);
        refreshLayout = (RefreshLayout) findViewById(R.id.list_refreshLayout);
        
        // 初始化下拉刷新和上拉加载
        refreshLayout.setPrimaryColorsId(R.color.colorPrimary, R.color.refresh_accent);
        refreshLayout.setRefreshHeader(new MaterialHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout layout) {
                // Pull-to-refresh always restarts from page 1, and onSuccessParsed then clears the
                // old rows before adding the new ones.
                loadData(1);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout layout) {
                // Passes the current value of page, which already points one past the last page
                // loaded.
                loadData(page);
            }
        });
        // Performs the first load through the refresh listener registered above, with the header
        // animation showing.
        refreshLayout.autoRefresh();
        
        // 设置列表项点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                WalletListBean bean = walletList.get(i);
                Intent intent;
                // 根据流水类型ID跳转到不同的详情页面
                if (TextUtils.equals("4", bean.statement_type_id)) {
                    intent = new Intent(WalletListActivity.this, WalletDetailDrawTypeActivity.class);
                } else {
                    intent = new Intent(WalletListActivity.this, WalletDetailOrderTypeActivity.class);
                }
                // Only the row's id is passed, under the key "id".
                intent.putExtra("id", bean.id);
                startActivitySafely(intent);
            }
        });
        
        // 设置点击事件监听器
        dateFilterButton.setOnClickListener(this);
        typeFilterButton.setOnClickListener(this);
        allTypeTab.setOnClickListener(this);
        drawTypeTab.setOnClickListener(this);
        orderTypeTab.setOnClickListener(this);
        refundTypeTab.setOnClickListener(this);
        otherTypeTab.setOnClickListener(this);
        maskView.setOnClickListener(this);
    }

    /**
     * 显示日期选择对话框
     */
    private void showDateDialog() {
        // 创建日期选择器对话框视图
        View layoutInflate = View.inflate(this, R.layout.dialog_calendar_view, null);
        CalendarView calendarView = layoutInflate.findViewById(R.id.calendarView);
        ImageView iv_pre = layoutInflate.findViewById(R.id.iv_pre);
        ImageView iv_next = layoutInflate.findViewById(R.id.iv_next);
        TextView tv_date = layoutInflate.findViewById(R.id.tv_date);
        TextView tv_confirm = layoutInflate.findViewById(R.id.tv_confirm);
        TextView tv_cancel = layoutInflate.findViewById(R.id.tv_cancel);

        // 创建并显示对话框
        AlertDialog calendarDialog = AlertDialogUtil.createBuilder(WalletListActivity.this)
                .setView(layoutInflate)
                .setCancelable(true)
                .create();
        // The dialog is shown first, and its window is then adjusted: full display width, a
        // transparent background and bottom gravity make it a sheet along the bottom edge.
        calendarDialog.show();
        
        // 设置对话框窗口属性
        Window window = calendarDialog.getWindow();
        if (null != window) {
            Display d = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams p = window.getAttributes();
            p.width = d.getWidth();
            window.setAttributes(p);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setGravity(Gravity.BOTTOM);
        }

        // 取消按钮点击事件
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calendarDialog.dismiss();
            }
        });
        
        // 确认按钮点击事件
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<Calendar> calendars = calendarView.getSelectCalendarRange();
                // A null or empty selection keeps the dialog open and leaves the previously
                // confirmed dates unchanged.
                if (calendars == null || calendars.size() == 0) {
                    ToastUtil.showToast("请选择完整的时间段");
                    return;
                }
                
                // 获取选择的日期范围
                for (int i = 0; i < calendars.size(); i++) {
                    Calendar dayBean = calendars.get(i);
                    // 第一天为开始日期，最后一天为结束日期
                    if (i == 0) {
                        startDate = dayBean;
                    }
                    if (i == calendars.size() - 1) {
                        endDate = dayBean;
                    }
                }
                
                calendarDialog.dismiss();
                // Reloading through autoRefresh restarts at page 1 and reruns loadData, which also
                // rewrites the date label.
                refreshLayout.autoRefresh(); // 刷新列表数据
            }
        });
        
        // 上个月按钮点击事件
        iv_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calendarView.scrollToPre(true);
            }
        });
        
        // 下个月按钮点击事件
        iv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calendarView.scrollToNext(true);
            }
        });
        
        // 设置当前日期文本
        tv_date.setText(calendarView.getCurYear() + "年" + calendarView.getCurMonth() + "月");

        // 设置日历项高度
        calendarView.setCalendarItemHeight(DensityUtil.dpToPx(this, 42.0F));

        // Range mode is what the confirm handler relies on when it reads getSelectCalendarRange.
        calendarView.setSelectRangeMode();

        // 设置日历范围选择监听器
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
        
        // 设置月份变化监听器
        calendarView.setOnMonthChangeListener(new CalendarView.OnMonthChangeListener() {
            @Override
            public void onMonthChange(int year, int month) {
                // Keeps the header text in step with the month shown after the arrows or a swipe
                // change it.
                tv_date.setText(year + "年" + month + "月");
            }
        });

        // 如果已有日期选择，则传给日历
        if (startDate != null && endDate != null) {
            // Restores the last confirmed range, so it appears selected when the dialog is
            // reopened.
            calendarView.setSelectCalendarRange(startDate, endDate);
        }
    }

    /**
     * 加载流水数据
     * @param page 页码
     */
    private void loadData(int page) {
        // 格式化日期范围
        String dateStart = "";
        // Empty strings mean no date filter: the query then carries time_start= and time_end= with
        // nothing after them.
        String dateEnd = "";
        // Query dates are zero-padded to year-MM-dd, while the label uses the unpadded form; for
        // example, month 3 and day 12 go out as -03-12 and are shown as 3/12.
        if (startDate != null && endDate != null) {
            int y = startDate.getYear();
            int m = startDate.getMonth();
            int d = startDate.getDay();
            dateStart = y + "-" + (m < 10 ? "0" + m : m) + "-" + (d < 10 ? "0" + d : d);
            int endY = endDate.getYear();
            int endM = endDate.getMonth();
            int endD = endDate.getDay();
            dateEnd = endY + "-" + (endM < 10 ? "0" + endM : endM) + "-" + (endD < 10 ? "0" + endD : endD);

            // 更新日期范围显示
            dateRangeText.setText(m + "/" + d + " - " + endM + "/" + endD);
        } else {
            dateRangeText.setText("全部时间");
        }

        // Stored before the request so onSuccessParsed can tell a page-1 result, whose rows replace the
        // list, from a later page, whose rows are appended.
        this.page = page;
        // 发起网络请求
        HttpUtil.get("/api.php/statement?page=" + page + "&pagesize=" + pageSize + "&time_start=" + dateStart + "&time_end=" + dateEnd + "&statement_type_id=" + statementTypeId, new JsonListCallback<WalletListBean>(WalletListBean.class) {
            // Ends whichever animation started this request, pull-down refresh or load-more, by
            // checking the layout state; if neither is running, nothing is finished.
            @Override
            public void onRequestDone() {
                // 结束刷新
                if (refreshLayout.getState() == RefreshState.Refreshing) {
                    refreshLayout.finishRefresh();
                }

                if (refreshLayout.getState() == RefreshState.Loading) {
                    refreshLayout.finishLoadMore();
                }
            }

            // On failure both animations end with success set to false. The error text appears
            // only when there are no rows at all, so a failed load-more leaves the existing rows
            // visible.
            @Override
            public void onErrorHandled(BaseHttpCallBack.ErrorCode errorCode, String msg) {
                super.onErrorHandled(errorCode, msg);
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
                // 显示错误信息
                if (walletList.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText("数据加载失败,请刷新重试!");
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onRequestStart() {
                
            }

            // Applies a result: on page 1 the new rows replace the list, and on later pages they
            // are appended.
            @Override
            public void onSuccessParsed(List<WalletListBean> data) {
                // 重置数据
                if (WalletListActivity.this.page == 1) {
                    walletList.clear();
                }
                
                // 处理加载结果
                if (data != null && data.size() > 0) {
                    // 设置是否有更多数据
                    refreshLayout.setNoMoreData(data.size() >= pageSize ? false : true);
                    // page advances only when rows arrived, so an empty response leaves it
                    // pointing at the same page.
                    WalletListActivity.this.page++;
                    walletList.addAll(data); // 添加数据
                } else {
                    // 没有返回数据，认为已无更多数据
                    refreshLayout.setNoMoreData(true);
                }
                
                // 刷新列表显示
                refreshList();
            }
        });
    }
    
    /**
     * 刷新列表显示
     */
    private void refreshList() {
        // 显示空视图或列表
        if (walletList.isEmpty()) {
            // Runs after every successful load, so the empty-list text replaces any earlier error
            // text.
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText("暂无数据哦~");
        } else {
            emptyView.setVisibility(View.GONE);
        }
        
        // 设置或更新适配器
        if (adapter == null) {
            // The adapter is created on the first call only; later calls just notify it, because
            // walletList stays the same object throughout.
            adapter = new WalletListAdapter(this, walletList, R.layout.item_wallet_list);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 是否启用标题栏
     */
    @Override
    protected boolean hasHeadBar() {
        return true;
    }

    @Override
    public void onClick(View view) {
        // All filter controls share this handler, which tells them apart by identity.
        if (view == dateFilterButton) {
            // 显示日期选择对话框
            showDateDialog();
        } else if (view == typeFilterButton) {
            // 切换类型筛选面板显示状态
            if (typePanel.getVisibility() != View.VISIBLE) {
                // The type button toggles the panel: it opens the panel when it is hidden and
                // hides it when it is shown.
                typePanel.setVisibility(View.VISIBLE);
                return;
            }
            typePanel.setVisibility(View.GONE);
        } else if (view == allTypeTab) {
            // Each tab sets its type id, colours itself #F34B4D and the other four #333333, closes
            // the panel and reloads from page 1.
            statementTypeId = "1";
            allTypeTab.setTextColor(Color.parseColor("#F34B4D"));
            drawTypeTab.setTextColor(Color.parseColor("#333333"));
            orderTypeTab.setTextColor(Color.parseColor("#333333"));
            refundTypeTab.setTextColor(Color.parseColor("#333333"));
            otherTypeTab.setTextColor(Color.parseColor("#333333"));
            typePanel.setVisibility(View.GONE);
            refreshLayout.autoRefresh();// 刷新数据
        } else if (view == drawTypeTab) {
            statementTypeId = "2";
            allTypeTab.setTextColor(Color.parseColor("#333333"));
            drawTypeTab.setTextColor(Color.parseColor("#F34B4D"));
            orderTypeTab.setTextColor(Color.parseColor("#333333"));
            refundTypeTab.setTextColor(Color.parseColor("#333333"));
            otherTypeTab.setTextColor(Color.parseColor("#333333"));
            typePanel.setVisibility(View.GONE);
            refreshLayout.autoRefresh();// 刷新数据
        } else if (view == orderTypeTab) {
            statementTypeId = "3";
            allTypeTab.setTextColor(Color.parseColor("#333333"));
            drawTypeTab.setTextColor(Color.parseColor("#333333"));
            orderTypeTab.setTextColor(Color.parseColor("#F34B4D"));
            refundTypeTab.setTextColor(Color.parseColor("#333333"));
            otherTypeTab.setTextColor(Color.parseColor("#333333"));
            typePanel.setVisibility(View.GONE);
            refreshLayout.autoRefresh();// 刷新数据
        } else if (view == refundTypeTab) {
            statementTypeId = "4";
            allTypeTab.setTextColor(Color.parseColor("#333333"));
            drawTypeTab.setTextColor(Color.parseColor("#333333"));
            orderTypeTab.setTextColor(Color.parseColor("#333333"));
            refundTypeTab.setTextColor(Color.parseColor("#F34B4D"));
            otherTypeTab.setTextColor(Color.parseColor("#333333"));
            typePanel.setVisibility(View.GONE);
            refreshLayout.autoRefresh();// 刷新数据
        } else if (view == otherTypeTab) {
            statementTypeId = "5";
            allTypeTab.setTextColor(Color.parseColor("#333333"));
            drawTypeTab.setTextColor(Color.parseColor("#333333"));
            orderTypeTab.setTextColor(Color.parseColor("#333333"));
            refundTypeTab.setTextColor(Color.parseColor("#333333"));
            otherTypeTab.setTextColor(Color.parseColor("#F34B4D"));
            typePanel.setVisibility(View.GONE);
            refreshLayout.autoRefresh();// 刷新数据
        } else if (view == maskView) {
            // 点击遮罩区域,隐藏筛选面板
            typePanel.setVisibility(View.GONE);
        }
    }

    /**
     * 当Activity创建时执行
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before initViews looks up its views, and initViews ends by
        // starting the first load.
        setContentView(R.layout.activity_wallet_list_page);

        // 初始化标题栏
        initTitle();
        // 初始化视图和事件
        initViews();
    }

    /**
     * 钱包流水列表适配器
     */
    private class WalletListAdapter extends CommonAdapter<WalletListBean> {

        /**
         * Binds one walletList row to the item_wallet_list layout on each convert call.
         */
        public WalletListAdapter(Context context, List<WalletListBean> data, int itemLayoutId) {
            super(context, data, itemLayoutId);
        }

        @Override
        public void convert(ViewHolder holder, WalletListBean item, int position) {
            // 获取视图组件
            TextView tv_title = (TextView) holder.findView(R.id.tv_title);
            TextView tv_time = (TextView) holder.findView(R.id.tv_time);
            TextView tv_price = (TextView) holder.findView(R.id.tv_price);
            TextView tv_status = (TextView) holder.findView(R.id.tv_status);
            
            // 设置数据
            tv_title.setText(item.statement_name);
            tv_time.setText(item.create_time);

            // Any minus sign marks an outgoing amount. Every - is removed and -¥ is prefixed in
            // dark text, so -12.5 shows as -¥12.5; otherwise +¥ is prefixed in red, so 8 shows as
            // +¥8.
            if (item.statement_price.contains("-")) {
                // 支出显示
                tv_price.setText("-" + "¥" + item.statement_price.replace("-", ""));
                tv_price.setTextColor(Color.parseColor("#333333"));
            } else {
                // 收入显示
                tv_price.setText("+" + "¥" + item.statement_price);
                tv_price.setTextColor(Color.parseColor("#F34B4D"));
            }

            // 设置状态显示
            if (item.status == null || TextUtils.isEmpty(item.status)) {
                // Status "0", "1" and "2" map to the processing, success and failure labels; a
                // null or empty status clears the text.
                tv_status.setText("");
            } else if (TextUtils.equals("0", item.status)) {
                tv_status.setText("处理中");
            } else if (TextUtils.equals("1", item.status)) {
                tv_status.setText("成功");
            } else if (TextUtils.equals("2", item.status)) {
                tv_status.setText("失败");
            }
        }
    }
}
