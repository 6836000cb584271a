/*
 * Shows one order fetched by its id and lets the user act on it. onCreate reads the id, and
 * initViews binds the views, prepares one shared confirm dialog and calls loadOrder. Each
 * successful load replaces orderBean and runs showOrderDetail, which hides every status section
 * and button and then shows those that the order status and filled fields allow. Cancel, confirm
 * and verify send a request, set RESULT_OK for the caller and call loadOrder again, while delete
 * closes the screen instead. A CountDownTimer shows the time left to pay and reloads the order
 * when it runs out; showOrderDetail and onDestroy cancel it, and verification starts from a QR
 * scan whose result in onActivityResult picks a user or an order to verify.
 */
package com.evtenix.preschooleducation.activity;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import com.alibaba.fastjson.JSONObject;
import com.gyf.immersionbar.ImmersionBar;
import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.adapter.CommonAdapter;
import com.evtenix.preschooleducation.adapter.ViewHolder;
import com.evtenix.preschooleducation.app.BaseApplication;
import com.evtenix.preschooleducation.bean.OrderDetailBean;
import com.evtenix.preschooleducation.bean.OrderNoBean;
import com.evtenix.preschooleducation.net.JsonObjectCallback;
import com.evtenix.preschooleducation.net.NetCallback;
import com.evtenix.preschooleducation.util.AlertDialogUtil;
import com.evtenix.preschooleducation.util.AppLogger;
import com.evtenix.preschooleducation.util.DateUtils;
import com.evtenix.preschooleducation.util.DensityUtil;
import com.evtenix.preschooleducation.util.HttpUtil;
import com.evtenix.preschooleducation.util.JsonUtils;
import com.evtenix.preschooleducation.util.PermissionUtil;
import com.evtenix.preschooleducation.util.ToastUtil;
import com.evtenix.preschooleducation.view.ScrollGridView;
import com.evtenix.preschooleducation.view.ScrollListView;
import com.evtenix.preschooleducation.view.headbar.HeadBar;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every button and the copy link share the single onClick below, which tells them apart by
 * comparing the clicked view with the stored fields.
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout serviceTypeLayout;
    private LinearLayout contactLayout;
    private LinearLayout nameLayout;
    private LinearLayout mobileLayout;
    private LinearLayout addressLayout;
    private LinearLayout apptLayout;
    /**
     * showOrderDetail hides these status sections first and the order status then turns some of
     * them on; afterwards an empty pay, cancel, confirm or verify time hides usedLayout,
     * cancelledLayout, pendingPayLayout or completedLayout respectively.
     */
    private LinearLayout pendingPayLayout;
    private LinearLayout usedLayout;
    private LinearLayout completedLayout;
    private LinearLayout cancelledLayout;
    private LinearLayout refundLayout;

    private ImageView coverImage;
    private TextView serviceTitleText;
    private TextView priceText;
    private TextView numberText;

    private TextView statusText;
    private TextView countdownText;
    private TextView orderSnText;
    private TextView copyOrderSnText;
    private TextView createTimeText;
    private TextView discountText;
    private TextView orderPriceText;
    private TextView refundPriceText;

    private ScrollListView enrollListView;
    private LinearLayout enrollLayout;

    private TextView serviceTypeText;
    private TextView apptTimeText;

    private TextView nameText;
    private TextView mobileText;
    private TextView addressText;
    private TextView remarkText;

    private TextView confirmTimeText;
    private TextView payTimeText;
    private TextView verifyTimeText;
    private TextView cancelTimeText;

    private TextView deleteButton;
    private TextView cancelButton;
    private TextView verifyButton;
    private TextView confirmButton;
    private TextView callButton;

    /**
     * One AlertDialog, built lazily around dialogView and reused for delete, cancel and confirm;
     * onClick rewrites its title, message and confirm listener before each show.
     */
    private AlertDialog dialog;
    private View dialogView;
    private TextView dialogTitle;
    private TextView dialogMessage;
    private AppCompatButton dialogConfirmButton;
    /**
     * Holds the latest payment countdown, or null before the first one is created; startCountDown
     * replaces it each time it runs.
     */
    private CountDownTimer countDownTimer;

    private EnrollAdapter enrollAdapter;
    /**
     * List handed to EnrollAdapter; showOrderDetail clears and refills this same object, so the
     * adapter always sees the current answers.
     */
    private ArrayList<OrderDetailBean.EnrollBean.EnrollRecord> enrollRecords = new ArrayList<>();

    /**
     * Null until the first successful load; onClick reads link_mobile, order_sn and nature_type_id
     * from it.
     */
    private OrderDetailBean orderBean;
    /**
     * Taken from the orderId extra in onCreate and placed into every order URL on this screen.
     */
    private String orderId;

    @Override
    protected boolean hasHeadBar() {
        // Returns false; the HeadBar this screen uses is looked up from its own layout in
        // initHeadBar.
        return false;
    }

    /**
     * 取消倒计时
     */
    private void cancelCountDown() {
        // The null check covers a reload or destruction before any countdown was made, since a
        // timer is only created for pending-pay orders with time left.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * 根据ID获取订单
     */
    private void loadOrder() {
        // The :id placeholder is replaced as plain text, so orderId 57 gives
        // /api.php/api/order/57; deleteOrder sends a DELETE to the same path.
        String url = "/api.php/api/order/:id".replace(":id", orderId);
        HttpUtil.get(url, new JsonObjectCallback<OrderDetailBean>(OrderDetailBean.class) {
            @Override
            public void onRequestStart() {
                // A loading dialog covers the request and onRequestDone closes it, whether the
                // request succeeded or not.
                showDialog();
            }

            @Override
            public void onSuccessParsed(OrderDetailBean bean) {
                orderBean = bean;
                // The screen is rendered only for a non-null bean; otherwise the views keep what
                // they last showed.
                if (orderBean != null) {
                    showOrderDetail();
                }
            }

            @Override
            public void onRequestDone() {
                closeMyDialog();
            }
        });
    }

    /**
     * 计算剩余支付时间
     */
    private long calculateRemainingTime(String createTime) {
        // Zero means no countdown; it is returned for an empty createTime and for any result
        // outside the 30 minute window.
        long remainingTime = 0;
        AppLogger.debug("createTime:" + createTime);
        if (!TextUtils.isEmpty(createTime)) {
            int duration = 1000 * 30 * 60;//30分钟
            // The payment window ends 30 minutes (1,800,000 ms) after the parsed creation time.
            // Example: created at 10:00:00 and now 10:12:30 gives an end of 10:30:00 and
            // remainingTime 1,050,000 ms, or 17.5 minutes.
            long endTime = DateUtils.parseToMillis(createTime, "yyyy-MM-dd HH:mm:ss") + duration;
            remainingTime = endTime - System.currentTimeMillis();
            // A result of a full duration or more means the creation time is not earlier than the
            // device clock, and a negative one means the window has passed; both count as no time
            // left, so the caller skips the countdown.
            if (remainingTime >= duration || remainingTime < 0) {
                remainingTime = 0;
            }
        }
        return remainingTime;
    }

    /**
     * 初始化Dialog
     */
    private void initDialog() {
        // The inflated view is kept and later given to the dialog built in showConfirmDialog, so
        // these references stay valid every time the dialog is reused.
        dialogView = View.inflate(this, R.layout.button_group_dialog, null);
        dialogTitle = dialogView.findViewById(R.id.title);
        dialogMessage = dialogView.findViewById(R.id.message);
        AppCompatButton cancel = dialogView.findViewById(R.id.cancel);
        dialogConfirmButton = dialogView.findViewById(R.id.confirm);
        // Starts with the delete texts; onClick sets the title and message again for each action
        // before showing.
        dialogTitle.setText("删除订单");
        dialogMessage.setText("确定删除选中订单");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        // Until an action button is pressed, confirm only dismisses; onClick swaps in a listener
        // that also sends the chosen request.
        dialogConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * 初始化HeadBar
     */
    private void initHeadBar() {
        HeadBar headBar = findViewById(R.id.head_bar);
        int color = getResources().getColor(R.color.color_333);
        headBar.setTitleBarStyle(getResources().getColor(R.color.colorWhite), color, color, color, false);
        headBar.setTitleText("订单详情");
        headBar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishCurrent();
            }
        });
    }

    /**
     * 初始化View
     */
    private void initViews() {
        // The dialog view must exist before clicks arrive, since onClick writes to dialogTitle,
        // dialogMessage and dialogConfirmButton.
        initDialog();

        LinearLayout orderInfoLayout = findViewById(R.id.order_info_layout);
        serviceTypeLayout = findViewById(R.id.service_type_layout);
        contactLayout = findViewById(R.id.contact_layout);
        enrollLayout = findViewById(R.id.enroll_layout);
        pendingPayLayout = findViewById(R.id.pending_pay_layout);
        usedLayout = findViewById(R.id.used_layout);
        completedLayout = findViewById(R.id.completed_layout);
        cancelledLayout = findViewById(R.id.cancelled_layout);
        refundLayout = findViewById(R.id.refund_layout);

        TextView nameLabel = findViewById(R.id.name_label_text);
        TextView mobileLabel = findViewById(R.id.mobile_label_text);
        TextView addressLabel = findViewById(R.id.address_label_text);
        TextView remarkLabel = findViewById(R.id.remark_label_text);
        apptLayout = findViewById(R.id.appt_layout);

        statusText = findViewById(R.id.status_text);
        countdownText = findViewById(R.id.countdown_text);
        coverImage = findViewById(R.id.cover_image);
        serviceTitleText = findViewById(R.id.service_title_text);
        priceText = findViewById(R.id.price_text);
        numberText = findViewById(R.id.number_text);
        orderSnText = findViewById(R.id.order_sn_text);
        copyOrderSnText = findViewById(R.id.copy_order_sn_text);
        createTimeText = findViewById(R.id.create_time_text);
        confirmTimeText = findViewById(R.id.confirm_time_text);
        payTimeText = findViewById(R.id.pay_time_text);
        verifyTimeText = findViewById(R.id.verify_time_text);
        cancelTimeText = findViewById(R.id.cancel_time_text);
        discountText = findViewById(R.id.discount_text);
        orderPriceText = findViewById(R.id.order_price_text);
        refundPriceText = findViewById(R.id.refund_price_text);
        serviceTypeText = findViewById(R.id.service_type_text);
        apptTimeText = findViewById(R.id.appt_time_text);
        nameLayout = findViewById(R.id.name_layout);
        nameText = findViewById(R.id.name_text);
        mobileLayout = findViewById(R.id.mobile_layout);
        mobileText = findViewById(R.id.mobile_text);
        addressLayout = findViewById(R.id.address_layout);
        addressText = findViewById(R.id.address_text);
        LinearLayout remarkLayout = findViewById(R.id.remark_layout);
        remarkText = findViewById(R.id.remark_text);
        enrollListView = findViewById(R.id.enroll_list_view);

        deleteButton = findViewById(R.id.delete_button);
        cancelButton = findViewById(R.id.cancel_button);
        verifyButton = findViewById(R.id.verify_button);
        confirmButton = findViewById(R.id.confirm_button);
        callButton = findViewById(R.id.call_button);

        copyOrderSnText.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        verifyButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        callButton.setOnClickListener(this);

        // The adapter wraps enrollRecords itself, so clear, addAll and notifyDataSetChanged in
        // showOrderDetail update the list view.
        enrollAdapter = new EnrollAdapter(this, enrollRecords, R.layout.enroll_answer_item);
        enrollListView.setAdapter(enrollAdapter);

        // The load starts last, after every view reference is set, because showOrderDetail touches
        // nearly all of them when the response arrives.
        loadOrder();
    }

    /**
     * 显示订单详情
     */
    private void showOrderDetail() {
        // Cleared first so that a reload does not add a second copy of the enroll answers.
        enrollRecords.clear();
        // A reload must not leave an earlier countdown running
        cancelCountDown();
        //倒计时
        countdownText.setVisibility(View.INVISIBLE);
        // Every status-dependent section and button is hidden first; the branches below turn on
        // only what the current order needs, so nothing from a previous load remains visible.
        pendingPayLayout.setVisibility(View.GONE);
        usedLayout.setVisibility(View.GONE);
        completedLayout.setVisibility(View.GONE);
        cancelledLayout.setVisibility(View.GONE);
        refundLayout.setVisibility(View.GONE);
        //服务类型
        enrollLayout.setVisibility(View.GONE);
        serviceTypeLayout.setVisibility(View.GONE);
        apptLayout.setVisibility(View.GONE);
        //按钮组
        deleteButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        verifyButton.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);

        // An 8 dp corner radius converted to pixels for the current screen density.
        int cornerRadius = DensityUtil.dpToPx(OrderDetailActivity.this, 8.0F);
        ViewHolder.loadRoundedImage(OrderDetailActivity.this, coverImage, orderBean.service_cover, cornerRadius, 0);
        serviceTitleText.setText(orderBean.service_title);
        priceText.setText("￥ " + orderBean.service_price);
        numberText.setText("x" + orderBean.number);
        orderSnText.setText(orderBean.order_sn);
        createTimeText.setText(orderBean.create_time);
        discountText.setText("-￥" + orderBean.discount_price);
        orderPriceText.setText("￥" + orderBean.order_price);
        refundPriceText.setText("￥" + orderBean.refund_price);
        if (!TextUtils.isEmpty(orderBean.link_name)) {
            nameLayout.setVisibility(View.VISIBLE);
            nameText.setText(orderBean.link_name);
        } else {
            nameLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(orderBean.link_mobile)) {
            mobileLayout.setVisibility(View.VISIBLE);
            mobileText.setText(orderBean.link_mobile);
        } else {
            mobileLayout.setVisibility(View.GONE);
        }

        if (null != orderBean.link_address && !TextUtils.isEmpty(orderBean.link_address)) {
            addressLayout.setVisibility(View.VISIBLE);
            addressText.setText(orderBean.link_address);
        } else {
            addressLayout.setVisibility(View.GONE);
        }
        remarkText.setText(orderBean.link_remark);
        // contactLayout is hidden when all four contact fields are empty.
        if (TextUtils.isEmpty(orderBean.link_name)
                && TextUtils.isEmpty(orderBean.link_mobile)
                && TextUtils.isEmpty(orderBean.link_address)
                && TextUtils.isEmpty(orderBean.link_remark)) {
            contactLayout.setVisibility(View.GONE);
        }
        // service_type 1 shows only the type row; 2 also shows the appointment row with appt_time;
        // any other value leaves both rows hidden.
        if (orderBean.service_type == 1) {
            serviceTypeLayout.setVisibility(View.VISIBLE);
            serviceTypeText.setText("到店");
        } else if (orderBean.service_type == 2) {
            serviceTypeLayout.setVisibility(View.VISIBLE);
            apptLayout.setVisibility(View.VISIBLE);
            serviceTypeText.setText("上门");
            apptTimeText.setText(orderBean.appt_time);
        }

        //填写信息
        if (orderBean.enroll != null && orderBean.enroll.enroll_record != null && !orderBean.enroll.enroll_record.isEmpty()) {
            enrollLayout.setVisibility(View.VISIBLE);
            enrollRecords.addAll(orderBean.enroll.enroll_record);
            enrollAdapter.notifyDataSetChanged();
        } else {
            enrollLayout.setVisibility(View.GONE);
        }

        //根据订单状态显示
        if (orderBean.order_status == 0) {
            if (orderBean.nature_type_id == 2) {
                statusText.setText("待确认");
                statusText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_status_pending_confirmation, 0, 0, 0);
                confirmButton.setVisibility(View.VISIBLE);
            } else {
                statusText.setText("待支付");
                statusText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_status_pending_pay, 0, 0, 0);
                long remainingTime = calculateRemainingTime(orderBean.create_time);
                // The countdown starts only for a positive remainingTime, and the first text is
                // set here so the time shows before the first tick.
                if (remainingTime > 0) {
                    countdownText.setVisibility(View.VISIBLE);
                    countdownText.setText(formatTime(remainingTime / 1000) + "后自动取消");
                    startCountDown(orderBean, remainingTime);
                }
            }
            cancelButton.setVisibility(View.VISIBLE);
        } else if (orderBean.order_status == 1) {
            // Status 1 with nature_type_id 2 is the payment step after confirmation, and its
            // countdown is still measured from create_time. Other nature types are paid and
            // waiting for use, so they offer the verify button.
            if (orderBean.nature_type_id == 2) {
                statusText.setText("待支付");
                statusText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_status_pending_pay, 0, 0, 0);
                pendingPayLayout.setVisibility(View.VISIBLE);
                long remainingTime = calculateRemainingTime(orderBean.create_time);
                if (remainingTime > 0) {
                    countdownText.setVisibility(View.VISIBLE);
                    countdownText.setText(formatTime(remainingTime / 1000) + "后自动取消");
                    startCountDown(orderBean, remainingTime);
                }
            } else {
                statusText.setText("待使用");
                statusText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_status_pending_the_use, 0, 0, 0);
                usedLayout.setVisibility(View.VISIBLE);
                verifyButton.setVisibility(View.VISIBLE);
            }
            cancelButton.setVisibility(View.VISIBLE);
        } else if (orderBean.order_status == 2) {
            statusText.setText("已完成");
            statusText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_status_completed, 0, 0, 0);
            usedLayout.setVisibility(View.VISIBLE);
            completedLayout.setVisibility(View.VISIBLE);
            //已完成的不需要显示额外按钮
        } else if (orderBean.order_status == 3 || orderBean.order_status == 4) {
            statusText.setText("已取消");
            statusText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_status_cancelled, 0, 0, 0);
            // Statuses 3 and 4 both read as cancelled and offer delete; 4 also opens the pay and
            // refund sections.
            if (orderBean.order_status == 4) {
                usedLayout.setVisibility(View.VISIBLE);
                refundLayout.setVisibility(View.VISIBLE);
            }
            cancelledLayout.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
        }
        //付款时间
        if (orderBean.pay_time == null || TextUtils.isEmpty(orderBean.pay_time)) {
            usedLayout.setVisibility(View.GONE);
        } else {
            payTimeText.setText(orderBean.pay_time);
        }
        //取消时间
        if (orderBean.cancel_time == null || TextUtils.isEmpty(orderBean.cancel_time)) {
            cancelledLayout.setVisibility(View.GONE);
        } else {
            cancelTimeText.setText(orderBean.cancel_time);
        }
        //确认时间
        if (orderBean.confirm_time == null || TextUtils.isEmpty(orderBean.confirm_time)) {
            pendingPayLayout.setVisibility(View.GONE);
        } else {
            confirmTimeText.setText(orderBean.confirm_time);
        }
        //核验时间
        if (orderBean.verify_time == null || TextUtils.isEmpty(orderBean.verify_time)) {
            completedLayout.setVisibility(View.GONE);
        } else {
            verifyTimeText.setText(orderBean.verify_time);
        }
    }

    private void showConfirmDialog() {
        // Built once on first use; later calls show the same instance with whatever texts and
        // listener onClick has just set.
        if (dialog == null) {
            dialog = AlertDialogUtil.createBuilder(OrderDetailActivity.this)
                    .setView(dialogView)
                    .setCancelable(true)
                    .create();
        }
        dialog.show();

        Window window1 = dialog.getWindow();
        if (window1 != null) {
            // The width is set after show, at three quarters of the display width (810 px on a
            // 1080 px wide screen); the transparent background removes the default window fill
            // around the custom view.
            Display d = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams p = window1.getAttributes();
            p.width = (int) (d.getWidth() * 0.75);
            window1.setAttributes(p);
            window1.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    private void startCountDown(OrderDetailBean item, long remainingTime) {
        // Ticks every 1000 ms for remainingTime ms. Example: 1,050,000 ms first shows
        // formatTime(1050), which is 00:17:30.
        countDownTimer = new CountDownTimer(remainingTime, 1000) {
            @Override
            public void onFinish() {
                countdownText.setVisibility(View.INVISIBLE);
                // When the window ends, the order is fetched again so the screen shows the status
                // the server now reports; that reload runs showOrderDetail, which starts a new
                // timer only if time remains.
                loadOrder();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                countdownText.setVisibility(View.VISIBLE);
                countdownText.setText(formatTime(millisUntilFinished / 1000) + "后自动取消");
            }
        };
        countDownTimer.start();
    }

    private void startScan() {
        // Request code 101 is matched in onActivityResult, where the SCAN_RESULT extra is read.
        startActivityForResultSafely(new Intent(this, QrCodeScanActivity.class), 101);
    }

    /**
     * 核验订单
     */
    private void verifyOrder(final String id) {
        // Verifies the order id read from the scanned code, which can differ from this screen's
        // orderId.
        String url = "/api.php/api/order/:id/verify".replace(":id", id);
        HttpUtil.put(url, new NetCallback() {
            @Override
            public void onRequestStart() {
                showDialog();
            }

            @Override
            public void handleData(String data) {
                try {
                    ArrayList<String> dataList = new ArrayList<>();
                    // Only a non-empty body is parsed: its order_sn goes into the list, this order
                    // is reloaded and RESULT_OK is set. With an empty body the result screen still
                    // opens, with an empty list; if parsing throws, the catch skips opening it.
                    if (!TextUtils.isEmpty(data)) {
                        JSONObject json = JsonUtils.toJsonObject(data);
                        String orderSn = json.getString("order_sn");
                        dataList.add(orderSn);
                        loadOrder();
                        setResult(RESULT_OK);
                    }
                    Intent intent = new Intent(OrderDetailActivity.this, VerificationOrderResultActivity.class);
                    intent.putExtra("orderId", id);
                    intent.putExtra("order_sn", dataList);
                    startActivitySafely(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestDone() {
                closeMyDialog();
            }
        });
    }

    /**
     * 核验订单
     */
    private void verifyUser(final String userId) {
        // Verifies by the user id read from the scanned code; the parsed answer carries an
        // order_sn list.
        String url = "/api.php/api/order/user/verify";
        HashMap<String, Object> params = new HashMap<>();
        params.put("user_id", userId);
        HttpUtil.postMap(url, params, new JsonObjectCallback<OrderNoBean>(OrderNoBean.class) {
            @Override
            public void onRequestStart() {
                showDialog();
            }

            @Override
            public void onSuccessParsed(OrderNoBean bean) {
                // The result screen opens for any parsed response, while the reload and RESULT_OK
                // follow only when the list has entries; unlike verifyOrder, no orderId extra is
                // passed.
                Intent intent = new Intent(OrderDetailActivity.this, VerificationOrderResultActivity.class);
                intent.putExtra("order_sn", (Serializable) bean.order_sn);
                startActivitySafely(intent);
                if (!bean.order_sn.isEmpty()) {
                    loadOrder();
                    setResult(RESULT_OK);
                }
            }

            @Override
            public void onRequestDone() {
                closeMyDialog();
            }
        });
    }

    /**
     * 取消订单
     */
    private void cancelOrder() {
        // Uses this screen's orderId; on success RESULT_OK tells the caller to refresh, and the
        // reload shows the new status.
        String url = "/api.php/api/order/:id/cancel".replace(":id", orderId);
        HttpUtil.put(url, new NetCallback() {
            @Override
            public void onRequestStart() {
                showDialog();
            }

            @Override
            public void handleData(String data) {
                ToastUtil.showToast("取消成功");
                setResult(RESULT_OK);
                loadOrder();
            }

            @Override
            public void onRequestDone() {
                closeMyDialog();
            }
        });
    }

    /**
     * 确认订单
     */
    private void confirmOrder() {
        // Same flow as cancelOrder against the confirm endpoint; the reload moves the screen to
        // the status that follows confirmation.
        String url = "/api.php/api/order/:id/confirm".replace(":id", orderId);
        HttpUtil.put(url, new NetCallback() {
            @Override
            public void onRequestStart() {
                showDialog();
            }

            @Override
            public void handleData(String data) {
                ToastUtil.showToast("确认成功");
                setResult(RESULT_OK);
                loadOrder();
            }

            @Override
            public void onRequestDone() {
                closeMyDialog();
            }
        });
    }

    private void deleteOrder() {
        // Same path as loadOrder but sent as DELETE; on success the screen finishes instead of
        // reloading, with RESULT_OK for the caller.
        String url = "/api.php/api/order/:id".replace(":id", orderId);
        HttpUtil.delete(url, new NetCallback() {
            @Override
            public void onRequestStart() {
                showDialog();
            }

            @Override
            public void handleData(String data) {
                ToastUtil.showToast("删除成功");
                setResult(RESULT_OK);
                finishCurrent();
            }

            @Override
            public void onRequestDone() {
                closeMyDialog();
            }
        });
    }

    /**
     * Splits a count of seconds into zero-padded hours, minutes and seconds. Example: 3725 gives
     * hours 1, minutes (3725 - 3600) / 60 = 2 and seconds 5, so 01:02:05. Hours of 100 or more
     * print all their digits.
     */
    public String formatTime(long second) {
        long hours = second / 3600;
        long minutes = (second - hours * 3600) / 60;
        long seconds = second - hours * 3600 - minutes * 60;
        StringBuilder sb = new StringBuilder();
        sb.append(hours < 10 ? "0" + hours : hours).append(":");
        sb.append(minutes < 10 ? "0" + minutes : minutes).append(":");
        if (seconds < 10) {
            sb.append("0" + seconds);
        } else {
            sb.append(seconds);
        }
        return sb.toString();
    }

    /**
     * 在状态栏下显示
     */
    public void initImmersionBar() {
        // Transparent status bar with light icons and without fitting system windows, so the
        // layout draws beneath the status bar.
        ImmersionBar.with(this)
                .transparentStatusBar()  //透明状态栏
                .statusBarDarkFont(false)
                .fitsSystemWindows(false)
                .init();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results that carry data are examined; 101 is the scan started by
        // startScan.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 101:
                    String content = data.getStringExtra("SCAN_RESULT");
                    AppLogger.debug("扫描结果===" + content);
                    if (!TextUtils.isEmpty(content)) {
                        // The raw text must contain verify and then parse as JSON with a true
                        // verify flag. Text containing user_id wins over order_id, and both are
                        // substring tests on the whole text, so the word anywhere counts. A parse
                        // failure is caught and nothing is verified.
                        if (content.contains("verify")) {
                            try {
                                JSONObject json = JsonUtils.toJsonObject(content);
                                boolean verify = json.getBooleanValue("verify");
                                if (verify && content.contains("user_id")) {
                                    verifyUser(json.getString("user_id"));
                                } else if (verify && content.contains("order_id")) {
                                    verifyOrder(json.getString("order_id"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each action reuses the one dialog by setting its own title, message and confirm listener
        // before showing it; that listener dismisses first and then sends the request.
        if (v == deleteButton) {
            dialogTitle.setText("删除订单");
            dialogMessage.setText("确定删除选中订单");
            dialogConfirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    deleteOrder();
                }
            });
            showConfirmDialog();
        } else if (v == cancelButton) {
            dialogTitle.setText("取消订单");
            dialogMessage.setText("确定取消选中订单");
            dialogConfirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    cancelOrder();
                }
            });
            showConfirmDialog();
        } else if (v == callButton) {
            // ACTION_DIAL only opens the dialer with the contact mobile filled in and places no
            // call, so no call permission is needed.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + orderBean.link_mobile));
            startActivitySafely(intent);
        } else if (v == verifyButton) {
            // Scanning is refused with a toast when nature_type_id is 2. When requestPermission
            // returns true the scan starts at once; otherwise the outcome arrives in
            // onRequestPermissionsResult with request code 100.
            if (orderBean.nature_type_id != 2) {
                if (PermissionUtil.requestPermission(this,
                        Manifest.permission.CAMERA, 100,
                        "请您授予拍照的权限 否则无法启动相机")) {
                    startScan();
                }
            } else {
                ToastUtil.showToast("仅限机构或个人使用核销订单");
            }
        } else if (v == confirmButton) {
            dialogTitle.setText("确认订单");
            dialogMessage.setText("是否对选中订单进行确认");
            dialogConfirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    confirmOrder();
                }
            });
            showConfirmDialog();
        } else if (v == copyOrderSnText) {
            // Copies the order number as plain text to the system clipboard.
            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("playerId", orderBean.order_sn);
            cmb.setPrimaryClip(clipData);
            ToastUtil.showToast("已复制");
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);

        // Read before initViews, because initViews ends with loadOrder, which builds its URL from
        // orderId.
        orderId = getIntent().getStringExtra("orderId");

        initImmersionBar();
        initHeadBar();
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so that its onFinish cannot call loadOrder after the activity is gone.
        cancelCountDown();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles the camera request from the verify button; the scan starts only when the single
        // result is granted and the permission check agrees.
        if (requestCode == 100 && grantResults.length == 1) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && PermissionUtil.hasPermission(this, Manifest.permission.CAMERA)) {
                startScan();
            } else {
                ToastUtil.showToast("没有授予拍照权限 扫一扫无法启动");
            }
        }
    }

    /**
     * Renders each enroll record as a title plus, for type 1, a text answer or, for type 2, a grid
     * of images; other types show only the title.
     */
    private class EnrollAdapter extends CommonAdapter<OrderDetailBean.EnrollBean.EnrollRecord> {

        public EnrollAdapter(Context context, List<OrderDetailBean.EnrollBean.EnrollRecord> mDatas, int itemLayoutId) {
            super(context, mDatas, itemLayoutId);
        }

        @Override
        public void convert(ViewHolder holder, OrderDetailBean.EnrollBean.EnrollRecord item, int i) {
            try {
                TextView answer_title_text = (TextView) holder.findView(R.id.answer_title_text);
                TextView answer_text = (TextView) holder.findView(R.id.answer_text);
                ScrollGridView scroll_grid_view = (ScrollGridView) holder.findView(R.id.scroll_grid_view);

                // Both answer views are hidden first because list rows are reused; each record
                // then shows only the view its type needs.
                answer_text.setVisibility(View.GONE);
                scroll_grid_view.setVisibility(View.GONE);

                answer_title_text.setText(item.name);
                if (item.type == 1) {
                    answer_text.setVisibility(View.VISIBLE);
                    // The answer field can hold different JSON types; a type 1 record whose answer
                    // is not a String keeps the text view visible but leaves its text unchanged.
                    if (item.answer instanceof String) {
                        answer_text.setText((String) item.answer);
                    }
                } else if (item.type == 2) {
                    scroll_grid_view.setVisibility(View.VISIBLE);
                    if (item.answer instanceof List) {
                        CommonAdapter<String> gridViewAdapter = new CommonAdapter<String>(OrderDetailActivity.this, (List<String>) item.answer, R.layout.common_grid_view_item2) {
                            @Override
                            public void convert(ViewHolder holder, String item, int i) {
                                ImageView image = (ImageView) holder.findView(R.id.image);
                                ViewHolder.loadRoundedImageDp(OrderDetailActivity.this, image, item, 8, 0);
                            }
                        };
                        scroll_grid_view.setAdapter(gridViewAdapter);

                        // Preview items are built separately with full URLs: a path without http
                        // has the CDN base from getCdnUrl prepended.
                        final ArrayList<ImageItem> imageItems = new ArrayList<>();
                        for (String url : (List<String>) item.answer) {
                            ImageItem imageItem = new ImageItem();
                            if (!url.contains("http")) {
                                url = BaseApplication.getInstance().getCdnUrl() + url;
                            }
                            imageItem.path = url;
                            imageItems.add(imageItem);
                        }
                        // Tapping an image opens the preview at that position with deletion
                        // hidden, started with request code 704.
                        scroll_grid_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent intent = new Intent(OrderDetailActivity.this, ImagePreviewDelActivity.class);
                                intent.putExtra("extra_image_items", imageItems);
                                intent.putExtra("selected_image_position", position);
                                intent.putExtra("extra_from_items", true);
                                intent.putExtra("isShowDel", false);
                                startActivityForResultSafely(intent, 704);
                            }
                        });
                    }
                }
            } catch (Exception e) {
                // Exceptions while binding are printed, and the row keeps whatever was already
                // set.
                e.printStackTrace();
            }
        }
    }
}
