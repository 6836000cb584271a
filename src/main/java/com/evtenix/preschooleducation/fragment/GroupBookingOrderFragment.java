/*
 * Shows the user's group-booking orders for one order status in a paged, pull-to-refresh list,
 * where each row counts down until its group expires. loadOrders fetches one page and appends it
 * to the shared orders list, and refreshList pushes that list to a lazily created
 * GroupOrderAdapter. While binding a row, the adapter starts a CountDownTimer and keeps it in
 * countDownTimers. When a timer finishes, or when the detail screen returns RESULT_OK, page 1 is
 * reloaded. The view lifecycle callbacks cancel every timer.
 */
package com.evtenix.preschooleducation.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.activity.BaseActivity;
import com.evtenix.preschooleducation.activity.GroupBookingOrderDetailActivity;
import com.evtenix.preschooleducation.adapter.CommonAdapter;
import com.evtenix.preschooleducation.adapter.ViewHolder;
import com.evtenix.preschooleducation.bean.GroupBookOrderBean;
import com.evtenix.preschooleducation.net.BaseHttpCallBack;
import com.evtenix.preschooleducation.net.JsonListCallback;
import com.evtenix.preschooleducation.util.AppLogger;
import com.evtenix.preschooleducation.util.DateUtils;
import com.evtenix.preschooleducation.util.DensityUtil;
import com.evtenix.preschooleducation.util.HttpUtil;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The host activity must be a BaseActivity. onAttach casts the context to it, and the header,
 * footer, adapter and image loads all use it as their context.
 */
public class GroupBookingOrderFragment extends BaseFragment {


    private ListView listView;
    private TextView emptyView;
    private RefreshLayout refreshLayout;
    private BaseActivity activity;

    /**
     * Created on the first successful load and then kept. It is not rebuilt when the view is
     * recreated; initViews attaches it again to the new ListView.
     */
    private GroupOrderAdapter adapter;
    /**
     * The adapter is built on this same list object, so loads change it in place and refreshList
     * only needs notifyDataSetChanged.
     */
    private ArrayList<GroupBookOrderBean> orders = new ArrayList<>();
    private int pageSize = 20;
    /**
     * The next page to request. It is 1 after a refresh, and each non-empty response moves it up
     * by one so that load-more asks for the following page.
     */
    private int page = 1;

    /**
     * Read from the "type" argument in onViewCreated (default 0) and sent as order_status on every
     * request.
     */
    private int orderStatus;
    /**
     * Keyed by the hash code of each row's countdown TextView, so a recycled row finds and cancels
     * its old timer. It stays null until the adapter constructor runs.
     */
    private SparseArray<CountDownTimer> countDownTimers;

    public GroupBookingOrderFragment() {
    }

    @Override
    public void initImmersionBar() {
    }

    /**
     * Requests one page for the given status. The callback clears the list on page 1, appends the
     * results, sets the no-more-data flag and redraws the list. On failure it shows the error text
     * only when the list is empty.
     */
    private void loadOrders(int page, int type) {

        // Stored before the request goes out because onSuccessParsed reads this.page to decide
        // whether to clear the old rows.
        this.page = page;


        String url = "/api.php/api/groupOrder?page=" + page + "&pagesize=" + pageSize + "&order_status=" + type;

        HttpUtil.get(url, new JsonListCallback<GroupBookOrderBean>(GroupBookOrderBean.class) {
            @Override
            public void onRequestDone() {
                // Runs after both success and failure. Each finish call is made only when the
                // layout is in the matching state, so a refresh does not close a load-more or the
                // reverse.
                if (refreshLayout.getState() == RefreshState.Refreshing) {
                    refreshLayout.finishRefresh();
                }
                if (refreshLayout.getState() == RefreshState.Loading) {
                    refreshLayout.finishLoadMore();
                }

            }

            @Override
            public void onRequestStart() {

            }

            @Override
            public void onErrorHandled(BaseHttpCallBack.ErrorCode errorCode, String message) {
                super.onErrorHandled(errorCode, message);
                // Passing false ends both the header and the footer animation in their failed
                // state.
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
                if (orders.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText("数据加载失败,请刷新重试!");
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccessParsed(List<GroupBookOrderBean> response) {
                // Page 1 replaces the list; any later page is appended.
                if (GroupBookingOrderFragment.this.page == 1) {
                    orders.clear();
                }
                if (response != null && response.size() > 0) {
                    // A full page of 20 leaves load-more on and moves page to 2; a short page of 7
                    // marks the end, so the footer stops asking for more.
                    refreshLayout.setNoMoreData(response.size() < pageSize);
                    GroupBookingOrderFragment.this.page++;
                    orders.addAll(response);
                } else {
                    // An empty or null response ends paging but still reaches refreshList, so
                    // after a refresh that cleared the list the empty text is shown.
                    refreshLayout.setNoMoreData(true);
                }
                refreshList();
            }

        });

    }

    /**
     * Milliseconds left until create_time + offset, or 0 when outside [0, offset).
     */
    private long computeRemaining(String create_time, long offset) {
        AppLogger.debug("createTime:" + create_time);
        long remaining = 0;
        if (!TextUtils.isEmpty(create_time)) {

            long millis = DateUtils.parseToMillis(create_time, "yyyy-MM-dd HH:mm:ss");
            // Example: offset 24 h = 86,400,000 ms, created 1 h ago, gives 82,800,000 ms left. A
            // creation time in the future gives a value of at least offset, and an expired order
            // gives a negative one; both become 0.
            remaining = millis + offset - System.currentTimeMillis();
            if (remaining >= offset || remaining < 0) {
                remaining = 0;
            }
        }

        return remaining;

    }
    private void refreshList() {
        // Runs on every successful load, so the empty-state text replaces any earlier failure
        // text.
        if (orders.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText("暂无数据哦~");
        } else {
            emptyView.setVisibility(View.GONE);
        }

        // The first call builds the adapter over orders and attaches it; later calls only notify
        // it.
        if (adapter == null) {
            adapter = new GroupOrderAdapter(activity, orders, R.layout.list_item_group_order);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

    }


    private void initViews(View rootView) {

        listView = rootView.findViewById(R.id.list_view);
        // After the view is recreated, the adapter that was kept is attached to the new ListView.
        // It is null before the first load.
        if (adapter != null) {
            listView.setAdapter(adapter);
        }

        emptyView = rootView.findViewById(R.id.tv_empty);

        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setPrimaryColorsId(R.color.SwipeRefreshColorPrimary, R.color.SwipeRefreshColorWhite);
        refreshLayout.setRefreshHeader(new MaterialHeader(activity));
        refreshLayout.setRefreshFooter(new ClassicsFooter(activity));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadOrders(1, orderStatus);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadOrders(page, orderStatus);
            }
        });
        // Starts the first load by triggering onRefresh, which requests page 1.
        refreshLayout.autoRefresh();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(activity, GroupBookingOrderDetailActivity.class);
                // position is used directly as an index into orders, the same list the adapter
                // shows.
                intent.putExtra("orderId", orders.get(position).id);
                // The request code 110 is checked in onActivityResult to reload the list after the
                // detail screen closes.
                startActivityForResultSafely(intent, 110);
            }
        });
    }

    private class GroupOrderAdapter extends CommonAdapter<GroupBookOrderBean> {

        public GroupOrderAdapter(Context context, List<GroupBookOrderBean> mDataList, int layoutId) {
            super(context, mDataList, layoutId);
            // The timer map is created here, so one map serves all rows for the life of the
            // adapter.
            countDownTimers = new SparseArray<>();
        }

        @Override
        public void convert(ViewHolder holder, GroupBookOrderBean data, int position) {
            ImageView avatar1 = (ImageView) holder.findView(R.id.iv_avatar_1);
            ImageView avatar2 = (ImageView) holder.findView(R.id.iv_avatar_2);
            ImageView avatar3 = (ImageView) holder.findView(R.id.iv_avatar_3);
            TextView groupJoinInfoView = (TextView) holder.findView(R.id.tv_group_join_info);
            TextView statusView = (TextView) holder.findView(R.id.tv_status);
            ImageView coverView = (ImageView) holder.findView(R.id.iv_cover);
            TextView titleView = (TextView) holder.findView(R.id.tv_title);
            TextView priceView = (TextView) holder.findView(R.id.tv_price);
            TextView numView = (TextView) holder.findView(R.id.tv_num);
            TextView countTextView = (TextView) holder.findView(R.id.tv_countdown);
            View timeBar = holder.findView(R.id.time_bar);
            LinearLayout timeBarHolder = (LinearLayout) holder.findView(R.id.layout_timebar_holder);
            // Rows are recycled, so all three avatars are cleared first. Otherwise a row with
            // fewer participants would keep portraits from an earlier row.
            avatar1.setImageDrawable(null);
            avatar2.setImageDrawable(null);
            avatar3.setImageDrawable(null);
            // At most the first three participants' portraits are shown; any further ones are not
            // shown.
            if (data.join_people.size() == 1) {
                ViewHolder.loadImage(activity, avatar1, data.join_people.get(0).portrait);
            } else if (data.join_people.size() == 2) {
                ViewHolder.loadImage(activity, avatar1, data.join_people.get(0).portrait);
                ViewHolder.loadImage(activity, avatar2, data.join_people.get(1).portrait);
            } else if (data.join_people.size() >= 3) {
                ViewHolder.loadImage(activity, avatar1, data.join_people.get(0).portrait);
                ViewHolder.loadImage(activity, avatar2, data.join_people.get(1).portrait);
                ViewHolder.loadImage(activity, avatar3, data.join_people.get(2).portrait);
            }
            // With no participants, only the shortfall is shown. With participants, the text is
            // either the completed label (shortfall at or below 0) or the first nickname, the
            // participant count and the shortfall.
            if (data.join_people.size() == 0) {
                groupJoinInfoView.setText("差" + data.remaining_people_number + "人成团");

            } else {
                if (data.remaining_people_number <= 0) {
                    groupJoinInfoView.setText("已成团");
                } else {
                    groupJoinInfoView.setText(data.join_people.get(0).nickname + "等" + data.join_people.size() + "人，差" + data.remaining_people_number + "人成团");
                }
            }

            // Status codes 1, 2, 3 and 10 each map to a label; any other code leaves the label
            // blank.
            if (data.order_status == 1) {
                statusView.setText("待成团");
            } else if (data.order_status == 2) {
                statusView.setText("已成团");
            } else if (data.order_status == 3) {
                statusView.setText("拼团失败");
            } else if (data.order_status == 10) {
                statusView.setText("已结束");
            } else {
                statusView.setText("");
            }

            titleView.setText(data.title);
            priceView.setText("¥ " + data.price);
            numView.setText("x" + data.serviceNum);
            ViewHolder.loadRoundedImage(activity, coverView, data.cover, DensityUtil.dp2px(activity, 8.0F), 0);

            // Cancels the timer already running on this recycled TextView. Otherwise two timers
            // would write different rows' times into one view.
            CountDownTimer countDownTimer = countDownTimers.get(countTextView.hashCode());
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }

            // expire_hour becomes the window length in ms. A result of 0 means the order has
            // expired or the time is unusable.
            long count = computeRemaining(data.create_time, DateUtils.parseDurationMillis(data.expire_hour));

            // A countdown runs only for status 1 with time left. It ticks once a second and shows
            // whole seconds.
            if (data.order_status == 1 && count > 0) {
                timeBar.setVisibility(View.VISIBLE);
                timeBarHolder.setVisibility(View.VISIBLE);
                countTextView.setText(formatCountDown(count / 1000));
                countDownTimer = new CountDownTimer(count, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        countTextView.setText(formatCountDown(millisUntilFinished / 1000));
                    }

                    @Override
                    public void onFinish() {
                        countTextView.setText("00:00:00");
                        // On expiry, page 1 is reloaded so that the row picks up its new status
                        // from the server.
                        loadOrders(1, orderStatus);
                    }
                }.start();
                // Stored under the same key looked up at the top of convert, so the next bind of
                // this view cancels it.
                countDownTimers.put(countTextView.hashCode(), countDownTimer);
            } else {
                countTextView.setText("00:00:00");
            }
        }
    }


    /**
     * Formats a number of seconds as HH:mm:ss.
     */
    public String formatCountDown(long seconds) {
        // Example: 3725 s gives hour 1, minute (3725 − 3600) / 60 = 2, second 5, shown as
        // "01:02:05". Hours are not wrapped, so 360000 s shows as "100:00:00".
        long hour = seconds / 3600;
        long minute = (seconds - 3600 * hour) / 60;
        long second = (seconds - 3600 * hour - 60 * minute);
        StringBuilder builder = new StringBuilder();
        builder.append(hour < 10 ? "0" + hour + ":" : hour + ":");
        builder.append(minute < 10 ? "0" + minute + ":" : minute + ":");
        builder.append(second < 10 ? "0" + second : second);
        return builder.toString();
    }

    /**
     * Stops every stored timer so that none keeps updating rows or reloading after the view or
     * fragment is gone. It does nothing if no adapter was ever built.
     */
    public void cancelCountDowns() {

        if (countDownTimers == null) {
            return;
        }
        AppLogger.debug("countDownCounters个数 :  " + countDownTimers.size());
        // Timers stay in the map after they are cancelled. The map is not cleared here, and
        // convert replaces its entries by key.
        for (int i = 0, j = countDownTimers.size(); i < j; i++) {
            CountDownTimer countDownTimer = countDownTimers.get(countDownTimers.keyAt(i));
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Called on both view and fragment teardown, because the adapter and its timers outlive a
        // single view.
        cancelCountDowns();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        cancelCountDowns();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result of RESULT_OK from the detail screen (request code 110) causes a reload of
        // page 1.
        if (requestCode == 110) {
            if (resultCode == Activity.RESULT_OK) {
                loadOrders(1, orderStatus);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (BaseActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group_booking_order, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Without arguments orderStatus stays 0; it is set before initViews so that the first
            // autoRefresh uses it.
            orderStatus = arguments.getInt("type", 0);
        }
        initViews(view);
    }
}
