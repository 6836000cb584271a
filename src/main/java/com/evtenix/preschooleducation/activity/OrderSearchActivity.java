/*
 * Shows a paged, searchable list of orders. Each row can be confirmed, cancelled, deleted,
 * verified by QR scan or used to dial a contact number. Every list load goes through loadOrders,
 * which stores the requested page in pageNumber and tags the request with loadSerial. On success
 * it replaces or extends the shared orders list, and refreshAdapter then redraws it. Search,
 * pull-to-refresh, load-more, returns from the detail screen and successful order actions all end
 * in loadOrders. Row buttons share one tips dialog whose confirm button is rewired for each
 * action, and scan results come back through onActivityResult.
 */
package com.evtenix.preschooleducation.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import com.alibaba.fastjson.JSONObject;
import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.adapter.CommonAdapter;
import com.evtenix.preschooleducation.adapter.ViewHolder;
import com.evtenix.preschooleducation.app.BaseApplication;
import com.evtenix.preschooleducation.bean.OrderListBean;
import com.evtenix.preschooleducation.bean.OrderListBean.OrderBean;
import com.evtenix.preschooleducation.bean.OrderNoBean;
import com.evtenix.preschooleducation.bean.UserInfoBean;
import com.evtenix.preschooleducation.net.BaseHttpCallBack;
import com.evtenix.preschooleducation.net.JsonObjectCallback;
import com.evtenix.preschooleducation.net.NetCallback;
import com.evtenix.preschooleducation.util.AlertDialogUtil;
import com.evtenix.preschooleducation.util.AppLogger;
import com.evtenix.preschooleducation.util.DensityUtil;
import com.evtenix.preschooleducation.util.HttpUtil;
import com.evtenix.preschooleducation.util.JsonUtils;
import com.evtenix.preschooleducation.util.PermissionUtil;
import com.evtenix.preschooleducation.util.ToastUtil;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <p>订单搜索页面</p>
 * <p>
 * 提供按关键字搜索订单并展示结果的功能。
 * </p>
 */
public class OrderSearchActivity extends BaseActivity {
    /**
     * Backing list for the adapter. The adapter is built over this same list object, so it is
     * cleared, appended to or trimmed in place and never reassigned.
     */
    private ArrayList<OrderBean> orders = new ArrayList<>();
    /**
     * Sent as order_status on every list request. Nothing in this class assigns it after
     * initialization, so each request carries -1.
     */
    private int orderStatus = -1;
    /**
     * Used both as the pagesize query value and as the threshold that decides whether more pages
     * exist.
     */
    private int pageSize = 20;
    /**
     * The page the next load-more will ask for. loadOrders sets it to the requested page, and a
     * successful non-empty response advances it by one.
     */
    private int pageNumber = 1;
    /**
     * Incremented by each loadOrders call, so a success callback can tell whether a newer load has
     * started since its own request.
     */
    private int loadSerial;
    private UserInfoBean userInfo;
    private AppCompatEditText searchInput;
    private ListView listView;
    private TextView emptyView;
    private RefreshLayout refreshLayout;
    private OrderListAdapter orderAdapter;
    /**
     * Created on the first showDialog4 call and reused afterwards. Its content is dialogView, so
     * title, message and confirm action are changed through the fields below.
     */
    AlertDialog dialog;
    private View dialogView;
    TextView dialogTitleView;
    TextView dialogMessageView;
    private AppCompatButton dialogCancelButton;
    /**
     * Its click listener is replaced each time a delete, cancel or confirm row button is tapped,
     * so it always runs the action chosen last.
     */
    AppCompatButton dialogConfirmButton;

    /**
     * Shows the "no data" text when the list is empty. On the first call it creates the adapter
     * over orders; later calls only notify it, because the adapter already holds the same list.
     */
    private void refreshAdapter() {
        if (orders.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText("暂无数据哦~");
        } else {
            emptyView.setVisibility(View.GONE);
        }
        if (orderAdapter == null) {
            orderAdapter = new OrderListAdapter(this, orders, R.layout.order_list_summary_item);
            listView.setAdapter(orderAdapter);
        } else {
            orderAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 初始化提示对话框。
     */
    private void initDialog() {
        // The dialog layout is inflated once here. Every row action reuses these views instead of
        // building a new dialog.
        dialogView = View.inflate(this, R.layout.dialog_tips, null);
        dialogTitleView = dialogView.findViewById(R.id.dialog_tips_title);
        dialogMessageView = dialogView.findViewById(R.id.dialog_tips_message);
        dialogCancelButton = dialogView.findViewById(R.id.dialog_tips_cancel);
        dialogConfirmButton = dialogView.findViewById(R.id.dialog_tips_confirm);
        // Cancel only needs to be wired once because it always just dismisses. Confirm is wired
        // per action in the adapter.
        dialogCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * 初始化视图。
     */
    private void initViews() {
        // The user info is read once. Its nature_type_id later decides status labels, visible
        // buttons, the price text and whether scanning is allowed.
        userInfo = BaseApplication.getInstance().getUserInfo();
        // 搜索输入框
        searchInput = findViewById(R.id.search_keywords);
        // Makes the keyboard show a search action, which the listener below treats as the trigger
        // for a new search from page 1.
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setImeActionLabel("搜索", EditorInfo.IME_ACTION_SEARCH);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed. Returning false for any other action leaves
                // it to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // 执行搜索功能
                    loadOrders(1, orderStatus);
                    // 收起键盘
                    DensityUtil.hideKeyboard(searchInput, OrderSearchActivity.this);
                    return true;
                }
                return false;
            }
        });
        // 提示对话框
        initDialog();
        // 订单列表
        listView = findViewById(R.id.listview);
        // 空数据提示文字
        emptyView = findViewById(R.id.empty);
        // 刷新布局
        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setPrimaryColorsId(R.color.colorPrimary, R.color.fontColor3);
        refreshLayout.setRefreshHeader(new MaterialHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableAutoLoadMore(true);
        // Pull-to-refresh always restarts from page 1, which also makes the success callback clear
        // the list first.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadOrders(1, orderStatus);
            }
        });
        // Load-more asks for pageNumber, which the last successful load has already moved to the
        // page after the one it received.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadOrders(pageNumber, orderStatus);
            }
        });
        // Starts the first load through the refresh listener, so the initial fetch goes through
        // loadOrders(1, ...) like a manual pull.
        refreshLayout.autoRefresh();
        // 列表项点击
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into orders because the adapter is bound to that same
                // list.
                OrderBean order = orders.get(position);
                // 订单详情
                Intent orderDetailIntent = new Intent(OrderSearchActivity.this, OrderDetailActivity.class);
                orderDetailIntent.putExtra("orderId", order.id);
                // Request code 200 is matched in onActivityResult, where an OK result reloads the
                // list from page 1.
                startActivityForResultSafely(orderDetailIntent, 200);
            }
        });
        // 构造适配器
        refreshAdapter();
    }

    /**
     * 展示提示对话框。
     */
    final void showDialog4() {
        // The dialog is built lazily over the shared dialogView. Later calls show the same
        // instance with whatever text and confirm listener were set just before.
        if (dialog == null) {
            dialog = AlertDialogUtil.createBuilder(this)
                    .setView(dialogView)
                    .setCancelable(true)
                    .create();
        }
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        if (null != dialogWindow) {
            Display defaultDisplay = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams params = dialogWindow.getAttributes();
            // Sets the dialog to three quarters of the display width. For example, a
            // 1080-pixel-wide display gives (int)(1080 × 0.75) = 810 pixels.
            params.width = (int) (defaultDisplay.getWidth() * 0.75);
            dialogWindow.setAttributes(params);
            //设置Dialog对齐方式
            dialogWindow.setGravity(Gravity.CENTER);
            // A transparent window background leaves only the inflated layout's own background
            // visible.
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    @Override
    protected boolean hasHeadBar() {
        return false;
    }

    private void startScan() {
        Intent scanIntent = new Intent(this, QrCodeScanActivity.class);
        // Request code 101 is the one onActivityResult parses as a scan result.
        startActivityForResultSafely(scanIntent, 101);
    }

    private void verifyOrder(String orderId) {
        // The id is substituted into the path as given, with no encoding.
        String verifyOrderUrl = "/api.php/api/order/:id/verify".replace(":id", orderId);
        HttpUtil.put(verifyOrderUrl, new NetCallback() {
            @Override
            public void onRequestDone() {
                closeMyDialog();
            }

            @Override
            public void handleData(String data) {
                ArrayList<String> arrListData = new ArrayList<>();
                // With non-empty data, order_sn is read from the returned JSON into a one-element
                // list and the list reloads. With empty data, the result screen still opens, but
                // with an empty list.
                if (!TextUtils.isEmpty(data)) {
                    JSONObject dataObject = JsonUtils.toJsonObject(data);
                    arrListData.add(dataObject.getString("order_sn"));
                    loadOrders(1, orderStatus);
                }
                // The result screen opens in both cases, carrying the scanned order id and the
                // list built above.
                Intent verifyOrderIntent = new Intent(OrderSearchActivity.this, VerificationOrderResultActivity.class);
                verifyOrderIntent.putExtra("orderId", orderId);
                verifyOrderIntent.putExtra("order_sn", arrListData);
                startActivitySafely(verifyOrderIntent);
            }

            @Override
            public void onRequestStart() {
                showDialog();
            }
        });
    }

    /**
     * <p>取消订单</p>
     *
     * @param orderId 订单ID
     */
    final void cancelOrder(String orderId) {
        // Same PUT pattern as the verify and confirm calls. The progress dialog opens on start and
        // closes in onRequestDone.
        String cancelOrderUrl = "/api.php/api/order/:id/cancel".replace(":id", orderId);
        HttpUtil.put(cancelOrderUrl, new NetCallback() {
            @Override
            public void onRequestDone() {
                closeMyDialog();
            }

            @Override
            public void handleData(String data) {
                ToastUtil.showToast("取消成功");
                // Reloading from page 1 rebuilds the list with the server's new status instead of
                // editing the row locally.
                loadOrders(1, orderStatus);
            }

            @Override
            public void onRequestStart() {
                showDialog();
            }
        });
    }

    /**
     * <p>确认订单</p>
     *
     * @param orderId 订单ID
     */
    final void confirmOrder(String orderId) {
        // The local variable name does not match the action; the path used is the confirm
        // endpoint.
        String deleteOrderUrl = "/api.php/api/order/:id/confirm".replace(":id", orderId);
        HttpUtil.put(deleteOrderUrl, new NetCallback() {
            @Override
            public void onRequestDone() {
                closeMyDialog();
            }

            @Override
            public void handleData(String data) {
                ToastUtil.showToast("确认成功");
                loadOrders(1, orderStatus);
            }

            @Override
            public void onRequestStart() {
                showDialog();
            }
        });
    }

    /**
     * <p>删除订单</p>
     *
     * @param orderId  订单ID
     * @param position 列表位置
     */
    final void deleteOrder(String orderId, int position) {
        // Deletion uses an HTTP DELETE on the bare order path, with no action suffix.
        String deleteOrderUrl = "/api.php/api/order/:id".replace(":id", orderId);
        HttpUtil.delete(deleteOrderUrl, new NetCallback() {
            @Override
            public void onRequestDone() {
                closeMyDialog();
            }

            @Override
            public void handleData(String data) {
                ToastUtil.showToast("删除成功");
                // Unlike cancel and confirm, a successful delete removes the row locally by its
                // bound position instead of refetching. pageNumber is left unchanged.
                orders.remove(position);
                refreshAdapter();
            }

            @Override
            public void onRequestStart() {
                showDialog();
            }
        });
    }

    /**
     * 验证用户
     */
    private void verifyUser(String userId) {
        // The scanned user id is sent as the user_id form field in a POST. The response is parsed
        // into an OrderNoBean.
        HashMap<String, Object> params = new HashMap<>();
        params.put("user_id", userId);
        HttpUtil.post("/api.php/api/order/user/verify", params, new JsonObjectCallback<OrderNoBean>(OrderNoBean.class) {
            @Override
            public void onRequestDone() {
                closeMyDialog();
            }

            @Override
            public void onRequestStart() {
                showDialog();
            }

            @Override
            public void onSuccessParsed(OrderNoBean bean) {
                Intent verifyOrderIntent = new Intent(OrderSearchActivity.this, VerificationOrderResultActivity.class);
                // The order_sn collection is passed as a Serializable extra. The result screen
                // opens even when the collection is empty.
                verifyOrderIntent.putExtra("order_sn", (Serializable) bean.order_sn);
                startActivitySafely(verifyOrderIntent);
                // The list reloads only when the response contains at least one order number.
                if (!bean.order_sn.isEmpty()) {

                    loadOrders(1, orderStatus);
                }

            }
        });

    }

    public void loadOrders(int pageNumber, int status) {
        // Recorded before the request, so the success callback compares against the page this call
        // asked for.
        this.pageNumber = pageNumber;
        // Captured per call. Only the response whose serial still equals loadSerial is applied,
        // and earlier overlapping searches or refreshes are dropped.
        final int serial = ++loadSerial;
        // The trimmed keyword is encoded and appended to the query. An empty box sends an empty
        // search value.
        String search = searchInput.getText().toString().trim();
        String URL = "/api.php/api/order?page=" + pageNumber + "&pagesize=" + pageSize + "&order_status=" + status + "&search=" + Uri.encode(search);
        HttpUtil.get(URL, new JsonObjectCallback<OrderListBean>(OrderListBean.class) {
            @Override
            public void onRequestDone() {
                // Ends whichever indicator is active, the refresh header or the load-more footer,
                // and leaves the other state alone.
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
                // Both indicators are finished as failed. The failure text appears only if no rows
                // are loaded yet; otherwise the rows already shown stay visible.
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
                if (orders.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText("数据加载失败,请刷新重试!");
                } else {
                    emptyView.setVisibility(View.GONE);
                }

            }

            // No blocking dialog is shown for list loads. The refresh header or footer is the only
            // progress shown.
            @Override
            public void onRequestStart() {
            }

            @Override
            public void onSuccessParsed(OrderListBean bean) {
                if (serial != loadSerial) {
                    return;
                }
                // Page 1 replaces the list and any later page appends to it.
                if (OrderSearchActivity.this.pageNumber == 1) {
                    orders.clear();
                }
                if (bean.list != null && bean.list.size() > 0) {
                    // A full page suggests more data. For example, with a page size of 20, 20 rows
                    // leave load-more enabled and pageNumber goes from 1 to 2, while 7 rows mark
                    // no more data.
                    refreshLayout.setNoMoreData(!(bean.list.size() >= pageSize));

                    OrderSearchActivity.this.pageNumber++;
                    orders.addAll(bean.list);
                } else {
                    // An empty or missing list ends paging and does not advance pageNumber.
                    refreshLayout.setNoMoreData(true);
                }
                refreshAdapter();
            }
        });
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because initViews finds every view by id.
        setContentView(R.layout.activity_order_search_page);
        // 初始化控件
        initViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are acted on. Back presses or cancelled scans change nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == 200) {
                // 刷新当前页
                loadOrders(1, orderStatus);
            } else if (requestCode == 101) {
                if (data != null) {
                    String result = data.getStringExtra("SCAN_RESULT");

                    AppLogger.log("扫描结果===" + result);
                    // The raw text must contain "verify" before any JSON parsing is tried.
                    // Malformed JSON throws, and the catch below only logs it.
                    if (!TextUtils.isEmpty(result) && result.contains("verify")) {
                        JSONObject resultObj = null;
                        try {
                            resultObj = JsonUtils.toJsonObject(result);
                            boolean isVerify = resultObj.getBooleanValue("verify");
                            // The key checks are plain substring tests on the raw text. user_id is
                            // tested first, so a payload naming both goes to user verification.
                            // For example, {"verify":true,"order_id":"15"} calls
                            // verifyOrder("15").
                            if (isVerify && result.contains("user_id")) {
                                String userId = resultObj.getString("user_id");
                                verifyUser(userId);
                            } else if (isVerify && result.contains("order_id")) {
                                String orderId = resultObj.getString("order_id");
                                verifyOrder(orderId);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 100 is the camera request made by the row verify button. Only a single-permission
        // result is handled.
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
     * <p>订单列表适配器</p>
     */
    class OrderListAdapter extends CommonAdapter<OrderBean> {
        /**
         * <p>构造函数</p>
         *
         * @param context 上下文环境
         * @param data    数据源
         * @param layout  列表项布局
         */
        public OrderListAdapter(Context context, List<OrderBean> data, int layout) {
            super(context, data, layout);
        }

        @Override
        public void convert(ViewHolder viewHolder, final OrderBean order, final int position) {
            ImageView portraitImg = (ImageView) viewHolder.findView(R.id.portrait);
            ImageView coverImg = (ImageView) viewHolder.findView(R.id.cover);
            TextView nicknameTxt = (TextView) viewHolder.findView(R.id.nickname);
            TextView statusTxt = (TextView) viewHolder.findView(R.id.status);
            TextView titleTxt = (TextView) viewHolder.findView(R.id.title);
            TextView priceTxt = (TextView) viewHolder.findView(R.id.price);
            TextView pricesTxt = (TextView) viewHolder.findView(R.id.prices);
            TextView numberTxt = (TextView) viewHolder.findView(R.id.number);
            TextView deleteBtn = (TextView) viewHolder.findView(R.id.delete);
            TextView cancelBtn = (TextView) viewHolder.findView(R.id.cancel);
            TextView verifyBtn = (TextView) viewHolder.findView(R.id.verify);
            TextView confirmBtn = (TextView) viewHolder.findView(R.id.confirm);
            TextView callBtn = (TextView) viewHolder.findView(R.id.call);
            // All four action buttons start hidden, and only the status branch below shows the
            // ones that apply.
            deleteBtn.setVisibility(View.GONE);
            cancelBtn.setVisibility(View.GONE);
            verifyBtn.setVisibility(View.GONE);
            confirmBtn.setVisibility(View.GONE);
            // Statuses 0 and 1 read differently when nature_type_id is 2. An order status outside
            // 0 to 4 shows none of the four action buttons.
            if (order.order_status == 0) {
                // 个人待支付 机构待确认
                if (userInfo.nature_type_id == 2) {
                    statusTxt.setText("待确认");
                    confirmBtn.setVisibility(View.VISIBLE);
                } else {
                    statusTxt.setText("待支付");
                }
                statusTxt.setTextColor(Color.parseColor("#F34B4D"));
                cancelBtn.setVisibility(View.VISIBLE);
            } else if (order.order_status == 1) {
                // 个人待使用 机构待支付
                if (userInfo.nature_type_id == 2) {
                    statusTxt.setText("待支付");
                } else {
                    statusTxt.setText("待使用");
                    verifyBtn.setVisibility(View.VISIBLE);
                }
                statusTxt.setTextColor(Color.parseColor("#F34B4D"));
                cancelBtn.setVisibility(View.VISIBLE);
            } else if (order.order_status == 2) {
                // 已完成
                statusTxt.setText("已完成");
                statusTxt.setTextColor(Color.parseColor("#999999"));
            } else if (order.order_status == 3 || order.order_status == 4) {
                // 已取消
                statusTxt.setText("已取消");
                statusTxt.setTextColor(Color.parseColor("#999999"));
                deleteBtn.setVisibility(View.VISIBLE);
            }
            if (order.user != null) {
                ViewHolder.loadImage(OrderSearchActivity.this, portraitImg, order.user.portrait);
                nicknameTxt.setText(order.user.nickname);
            }
            if (order.service != null) {
                ViewHolder.loadRoundedImage(OrderSearchActivity.this, coverImg, order.service.cover, DensityUtil.dp2px(OrderSearchActivity.this, 8.0F), 0);
                titleTxt.setText(order.service.title);
                pricesTxt.setText("¥" + order.service.price);
            }
            int servicePlace = order.service_type;
            // Any service_type other than 1 is labelled as a home visit.
            String servicePlaceStr = servicePlace == 1 ? "到店" : "上门";
            // Users with nature_type_id 2 see only the paid amount. Other users also see the
            // service place, for example "实付：¥99 | 到店" for an order_price of 99 and service_type
            // 1.
            priceTxt.setText(userInfo.nature_type_id == 2 ? "实付：¥" + order.order_price : "实付：¥" + order.order_price + " | " + servicePlaceStr);
            numberTxt.setText("x" + order.number);
            // 删除订单
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogTitleView.setText("删除订单");
                    dialogMessageView.setText("确定删除选中订单");
                    // The shared dialog's confirm button is rebound to delete this row's order. It
                    // dismisses the dialog first, then calls the API.
                    dialogConfirmButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // 删除接口调用
                            deleteOrder(order.id, position);
                        }
                    });
                    showDialog4();
                }
            });
            // 取消订单
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogTitleView.setText("取消订单");
                    dialogMessageView.setText("确定取消选中订单");
                    dialogConfirmButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // 取消订单接口调用
                            cancelOrder(order.id);
                        }
                    });
                    showDialog4();
                }
            });
            // 核销订单
            verifyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Users with nature_type_id 2 are stopped with a toast before any permission
                    // request. For other users, a false return means the permission prompt is
                    // pending, and onRequestPermissionsResult starts the scan.
                    if (userInfo.nature_type_id == 2) {
                        ToastUtil.showToast("仅限机构或个人使用核销订单");
                    } else if (PermissionUtil.requestPermission(OrderSearchActivity.this, Manifest.permission.CAMERA, 100,
                            "请您授予拍照的权限 否则无法启动相机")) {
                        // 已有摄像头权限时直接扫码
                        startScan();
                    }
                }
            });
            // 确认订单
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogTitleView.setText("确认订单");
                    dialogMessageView.setText("是否对选中订单进行确认");
                    dialogConfirmButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // 确认接口调用
                            confirmOrder(order.id);
                        }
                    });
                    showDialog4();
                }
            });
            // 联系电话
            callBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    //     指定dialer拨号盘
                    intent.setAction(Intent.ACTION_DIAL);
                    //     设置数据
                    intent.setData(Uri.parse("tel:" + order.link_mobile));
                    startActivitySafely(intent);
                }
            });
        }
    }
}
