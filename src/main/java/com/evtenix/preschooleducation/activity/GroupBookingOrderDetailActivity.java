/*
 * Shows one group-buy order fetched from the server by the id passed in the "orderId" extra: its
 * status, a countdown for pending orders, the order details and the list of joined buyers.
 * onCreate stores the id before initViews, which wires the buyer adapter and issues the request. A
 * parsed response is stored in orderDetail, and bindOrderDetail then fills every view from it. The
 * countdown timer reloads the order when it finishes, so the page refreshes into its new state,
 * and the timer is cancelled in onDestroy. Buyer rows read shared order fields from orderDetail
 * alongside each buyer's own data.
 */
package com.evtenix.preschooleducation.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.gyf.immersionbar.ImmersionBar;
import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.adapter.CommonAdapter;
import com.evtenix.preschooleducation.adapter.ViewHolder;
import com.evtenix.preschooleducation.bean.GroupBookOrderDetailBean;
import com.evtenix.preschooleducation.net.JsonObjectCallback;
import com.evtenix.preschooleducation.util.AppLogger;
import com.evtenix.preschooleducation.util.DateUtils;
import com.evtenix.preschooleducation.util.DensityUtil;
import com.evtenix.preschooleducation.util.HttpUtil;
import com.evtenix.preschooleducation.util.ToastUtil;
import com.evtenix.preschooleducation.view.ScrollListView;
import com.evtenix.preschooleducation.view.headbar.HeadBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 拼团订单详情
 */
@SuppressLint("SetTextI18n")
public class GroupBookingOrderDetailActivity extends BaseActivity {

    private TextView statusText;

    private TextView countdownText;
    private ImageView coverImage;
    private TextView titleText;
    private TextView priceText;
    private TextView quantityText;
    private TextView orderSnText;
    private TextView copyOrderSnButton;
    private TextView createTimeText;
    private LinearLayout finishLayout;
    private TextView finishTimeText;
    private LinearLayout endLayout;
    private TextView endTimeText;
    private TextView totalPriceText;
    private ScrollListView joinPersonListView;

    /**
     * Set from the intent in onCreate and reused for every reload, including the one triggered
     * when the countdown ends.
     */
    private String orderId;

    /**
     * Kept in a field so that a later bind or onDestroy can cancel it.
     */
    private CountDownTimer countDownTimer;

    private GroupBookOrderDetailBean orderDetail;
    /**
     * Backing list shared with joinPersonAdapter; it is refilled in place so the adapter keeps
     * seeing the same instance.
     */
    private ArrayList<GroupBookOrderDetailBean.JoinPersonBean> joinPersonList = new ArrayList<>();
    private JoinPersonAdapter joinPersonAdapter;

    @Override
    protected boolean hasHeadBar() {
        // No base head bar is used; the layout's own HeadBar is configured in initHeadBar instead.
        return false;
    }

    public void initImmersionBar() {
        // A transparent status bar without fitsSystemWindows lets the layout draw under the status
        // bar, with light status icons.
        ImmersionBar.with(this)
                .transparentStatusBar()
                .statusBarDarkFont(false)
                .fitsSystemWindows(false)
                .init();
    }

    private void initHeadBar() {
        HeadBar mHeadBar = findViewById(R.id.headbar);
        int color = getResources().getColor(R.color.c_16181A);
        mHeadBar.setTitleBarStyle(getResources().getColor(R.color.c_00000000), color, color, color, false);
        mHeadBar.setTitleText("拼团详情");
        mHeadBar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishCurrent();
            }
        });
    }

    private void initViews() {
        statusText = findViewById(R.id.status);
        countdownText = findViewById(R.id.countdown);
        coverImage = findViewById(R.id.cover);
        titleText = findViewById(R.id.title);
        priceText = findViewById(R.id.price);
        quantityText = findViewById(R.id.quantity);
        LinearLayout wrapLayout = findViewById(R.id.order_info_layout);
        orderSnText = findViewById(R.id.order_sn);
        copyOrderSnButton = findViewById(R.id.copy_order_sn_button);
        createTimeText = findViewById(R.id.create_time);
        finishLayout = findViewById(R.id.finish_layout);
        finishTimeText = findViewById(R.id.finish_time);

        endLayout = findViewById(R.id.end_layout);
        endTimeText = findViewById(R.id.end_time);

        totalPriceText = findViewById(R.id.total_price);
        joinPersonListView = findViewById(R.id.join_person_list);

        // The adapter is created before the request so the list already exists when the response
        // arrives and refills joinPersonList.
        joinPersonAdapter = new JoinPersonAdapter(this, joinPersonList, R.layout.item_join_person);
        joinPersonListView.setAdapter(joinPersonAdapter);

        // orderId must already be set here, which is why onCreate reads the intent before calling
        // initViews.
        loadOrderDetail(orderId);
    }

    private void bindOrderDetail() {
        // Status codes 1, 2, 3 and 10 each set a label and an icon; any other code leaves the
        // status text unchanged.
        if (orderDetail.order_status == 1) {
            statusText.setText("待成团");
            // 使用代码设置左侧图标
            statusText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.status_wait, 0, 0, 0);
        } else if (orderDetail.order_status == 2) {
            statusText.setText("已成团");
            // 使用代码设置左侧图标
            statusText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.status_complete, 0, 0, 0);
        } else if (orderDetail.order_status == 3) {
            statusText.setText("拼团失败");
            // 使用代码设置左侧图标
            statusText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.status_failed, 0, 0, 0);
        } else if (orderDetail.order_status == 10) {
            statusText.setText("已结束");
            // 使用代码设置左侧图标
            statusText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.status_complete, 0, 0, 0);
        }

        // expire_hour is turned into a duration measured from create_time; a result of 0 means no
        // countdown is shown.
        long endTime = computeRemainingMillis(orderDetail.create_time, DateUtils.parseDurationMillis(orderDetail.expire_hour));

        // Only pending orders with time left get a live countdown. The text is set at once so it
        // does not stay blank until the first tick.
        if (orderDetail.order_status == 1 && endTime > 0) {
            countdownText.setVisibility(View.VISIBLE);
            countdownText.setText("剩余" + formatCountdown(endTime / 1000) + "后结束");
            // Ticks once a second over the remaining time; onTick converts milliseconds to whole
            // seconds before formatting.
            countDownTimer = new CountDownTimer(endTime, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    countdownText.setText("剩余" + formatCountdown(millisUntilFinished / 1000) + "后结束");
                }

                @Override
                public void onFinish() {
                    // When time runs out, the order is fetched again so the page shows whatever
                    // status the server now holds.
                    countdownText.setVisibility(View.INVISIBLE);
                    //刷新
                    loadOrderDetail(orderId);
                }
            };

            countDownTimer.start();
        } else {
            countdownText.setVisibility(View.INVISIBLE);
            // Stops a timer left from an earlier bind once the order is no longer counting down.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        }

        // 圆角加载图片
        ViewHolder.loadRoundedImage(this, coverImage, orderDetail.cover, DensityUtil.dpToPx(this, 8.0F), 0);
        titleText.setText(orderDetail.title);
        priceText.setText("¥" + orderDetail.group_price);
        quantityText.setText("x" + orderDetail.serviceNum);

        orderSnText.setText(orderDetail.order_sn);
        createTimeText.setText(orderDetail.create_time);

        totalPriceText.setText("¥" + orderDetail.total_price);

        // The finish time is shown only for status 2 and the end time only for status 3. Hiding
        // the layouts otherwise keeps a reload from leaving stale rows visible.
        if (orderDetail.order_status == 2) {
            finishLayout.setVisibility(View.VISIBLE);
            finishTimeText.setText(orderDetail.finish_time);
        } else {
            finishLayout.setVisibility(View.GONE);
        }

        if (orderDetail.order_status == 3) {
            endLayout.setVisibility(View.VISIBLE);
            endTimeText.setText(orderDetail.end_time);
        } else {
            endLayout.setVisibility(View.GONE);
        }

        // The listener reads orderDetail at click time, so it copies the order number from the
        // latest load.
        copyOrderSnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取剪贴板管理器：
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // 创建普通字符型ClipData
                ClipData clipData = ClipData.newPlainText("playerId", orderDetail.order_sn);
                // 将ClipData内容放到系统剪贴板里。
                cm.setPrimaryClip(clipData);
                ToastUtil.showToast("已复制");
            }
        });

        // The list is cleared before adding so that a reload replaces the buyers rather than
        // appending to them.
        joinPersonList.clear();
        joinPersonList.addAll(orderDetail.join_people);
        joinPersonAdapter.notifyDataSetChanged();

    }

    private void loadOrderDetail(String orderId) {
        // The ":id" placeholder is replaced with the order id, and a loading dialog covers the
        // request from start to done.
        HttpUtil.get("/api.php/api/groupOrder/:id".replace(":id", orderId), new JsonObjectCallback<GroupBookOrderDetailBean>(GroupBookOrderDetailBean.class) {
            @Override
            public void onRequestDone() {
                closeMyDialog();
            }

            @Override
            public void onRequestStart() {
                showDialog();
            }

            @Override
            public void onSuccessParsed(GroupBookOrderDetailBean data) {
                orderDetail = data;
                // A null parsed result skips binding and leaves the views as they were.
                if (orderDetail != null) {
                    bindOrderDetail();
                }
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_booking_order_detail);
        orderId = getIntent().getStringExtra("orderId");
        initImmersionBar();
        initHeadBar();
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops onFinish from reloading the order after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        super.onDestroy();
    }

    // 剩余时间不在 [0, duration) 内时返回 0
    private long computeRemainingMillis(String createTime, long duration) {
        AppLogger.debug("createTime:" + createTime);
        // An empty create time gives nothing to measure from, so the result is 0.
        if (!TextUtils.isEmpty(createTime)) {

            long startTime = DateUtils.parseToMillis(createTime, "yyyy-MM-dd HH:mm:ss");
            // Example: an order created at 10:00:00 with a 24-hour duration (86,400,000 ms),
            // checked at 11:00:00, has 82,800,000 ms left. A create time in the future gives more
            // than the duration and a passed deadline gives a negative value; both fall through to
            // 0.
            long remainingMillis = startTime + duration - System.currentTimeMillis();
            if (remainingMillis < duration && remainingMillis >= 0) {
                return remainingMillis;
            }
        }
        return 0;
    }

    /**
     * Splits whole seconds into hours, minutes and seconds, zero-padding each value below 10. For
     * 3725 s, hour is 1, the remainder 125 gives minute 2 and second 5, so the result is 01:02:05.
     * Hours are not capped, so 100 hours prints as 100:00:00.
     */
    public String formatCountdown(long countdown) {
        long hour = countdown / 3600;
        countdown = countdown - 3600 * hour;
        long minute = countdown / 60;
        long second = countdown - 60 * minute;
        StringBuilder sb = new StringBuilder();
        sb.append(hour < 10 ? "0" + hour + ":" : hour + ":");
        sb.append(minute < 10 ? "0" + minute + ":" : minute + ":");
        sb.append(second < 10 ? "0" + second : second);
        return sb.toString();
    }

    /**
     * Binds one row per joined buyer. Cover, title, unit price and the paid or returned label come
     * from the whole order, while avatar, nickname, amount paid, quantity and phone come from the
     * buyer.
     */
    private class JoinPersonAdapter extends CommonAdapter<GroupBookOrderDetailBean.JoinPersonBean> {
        public JoinPersonAdapter(Context context, List<GroupBookOrderDetailBean.JoinPersonBean> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, GroupBookOrderDetailBean.JoinPersonBean item, int position) {

            TextView statusText = holder.findView(R.id.status);
            ImageView avatarImage = holder.findView(R.id.avatar);
            TextView nicknameText = holder.findView(R.id.nick_name);
            ImageView coverImage = holder.findView(R.id.cover);
            TextView titleText = holder.findView(R.id.title);
            TextView paymentText = holder.findView(R.id.payment);
            TextView priceText = holder.findView(R.id.group_price);
            TextView quantityText = holder.findView(R.id.quantity);
            TextView callButton = holder.findView(R.id.call_button);

            ViewHolder.loadRoundedImage(GroupBookingOrderDetailActivity.this, coverImage, orderDetail.cover, DensityUtil.dpToPx(GroupBookingOrderDetailActivity.this, 8.0F), 0);
            ViewHolder.loadImage(GroupBookingOrderDetailActivity.this, avatarImage, item.portrait);

            titleText.setText(orderDetail.title);
            paymentText.setText("实付：¥" + item.order_payment);

            priceText.setText("¥ " + orderDetail.group_price);
            quantityText.setText("x" + item.serviceNum);

            nicknameText.setText(item.nickname);

            // Every buyer row shows 已退回 when the order status is 3 and 已支付 otherwise.
            statusText.setText(orderDetail.order_status == 3 ? "已退回" : "已支付");

            callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // ACTION_DIAL opens the dialer with the buyer's link_mobile filled in, without
                    // placing the call.
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + item.link_mobile));
                    startActivitySafely(intent);
                }
            });
        }
    }
}
