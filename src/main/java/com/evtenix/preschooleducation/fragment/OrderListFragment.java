/*
 * Shows a paged, pull-to-refresh list of orders filtered by the status passed in the "type"
 * argument, and lets the user cancel, confirm, delete, call about or verify them. onViewCreated
 * reads that argument and the user info, then initView builds the shared dialog and the refresh
 * layout, whose auto refresh calls loadOrders for page 1. loadOrders fills the orders list, which
 * OrderAdapter binds through refreshList. Row buttons set the shared dialog's confirm action and
 * send the cancel, confirm or delete requests, which either reload page 1 or remove the row.
 * Verification goes through the camera permission, the scanner screen and onActivityResult, which
 * parses the scan and calls verifyOrder or verifyUser.
 */
package com.evtenix.preschooleducation.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import com.alibaba.fastjson.JSONObject;
import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.activity.BaseActivity;
import com.evtenix.preschooleducation.activity.OrderDetailActivity;
import com.evtenix.preschooleducation.activity.QrCodeScanActivity;
import com.evtenix.preschooleducation.activity.VerificationOrderResultActivity;
import com.evtenix.preschooleducation.adapter.CommonAdapter;
import com.evtenix.preschooleducation.adapter.ViewHolder;
import com.evtenix.preschooleducation.app.BaseApplication;
import com.evtenix.preschooleducation.bean.OrderListBean;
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

public class OrderListFragment extends BaseFragment {
    /**
     * Host activity, cast in onAttach, which runs before onViewCreated; it is the context for
     * views, dialogs, intents and image loading throughout.
     */
    private BaseActivity activity;
    private RefreshLayout refreshLayout;
    private ListView listView;
    private OrderAdapter adapter;
    private TextView emptyView;
    /**
     * Backing list shared with the adapter by reference; loadOrders clears or appends to it and
     * deleteOrder removes from it, and the adapter is then notified rather than rebuilt.
     */
    private ArrayList<OrderListBean.OrderBean> orders = new ArrayList<OrderListBean.OrderBean>();
    /**
     * Status filter sent as order_status in every list request; onViewCreated replaces it from the
     * "type" argument, and it becomes -1 when arguments exist but lack that key.
     */
    private int orderType = 10;
    private int pageSize = 20;
    /**
     * Next page to request on load more; loadOrders sets it to the requested page, and a non-empty
     * successful reply moves it to page + 1.
     */
    private int currentPage = 1;
    private UserInfoBean userInfo;
    private View rootView;
    /**
     * Views of the single shared dialog layout; each row button rewrites the confirm button's
     * listener and the texts before showing it, so confirm acts on the order of the last button
     * clicked.
     */
    private AppCompatButton dialogCancelButton, dialogConfirmButton;
    AlertDialog dialog;
    TextView dialogTitle, dialogMessage;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            orderType = bundle.getInt("type", -1);
        }
        // Read once here; convert and the verify handler read nature_type_id from it, so it must
        // be non-null before the first row is bound.
        userInfo = BaseApplication.getInstance().getUserInfo();
        initView(view);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity is not a BaseActivity.
        activity = (BaseActivity) context;
    }

    @Override
    public void initImmersionBar() {
    }

    /**
     * Binds one order to an item_order row: status text and colour, which action buttons appear,
     * user and service details, price, and click handlers that go through the shared dialog or
     * start other screens.
     */
    class OrderAdapter extends CommonAdapter<OrderListBean.OrderBean> {

        public OrderAdapter(Context mContext, List<OrderListBean.OrderBean> dataList, int layoutId) {
            super(mContext, dataList, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, OrderListBean.OrderBean order, int position) {
            ImageView avatarImage = (ImageView) holder.findView(R.id.avatar);
            ImageView coverImage = (ImageView) holder.findView(R.id.cover);
            TextView nicknameText = (TextView) holder.findView(R.id.nickname);
            TextView statusText = (TextView) holder.findView(R.id.status);
            TextView titleText = (TextView) holder.findView(R.id.title);
            TextView priceText = (TextView) holder.findView(R.id.price);
            TextView unitPriceText = (TextView) holder.findView(R.id.unit_price);
            TextView numberText = (TextView) holder.findView(R.id.number);

            TextView deleteButton = (TextView) holder.findView(R.id.delete);
            TextView cancelButton = (TextView) holder.findView(R.id.cancel);
            TextView verifyButton = (TextView) holder.findView(R.id.verify);
            TextView confirmButton = (TextView) holder.findView(R.id.confirm);
            TextView callButton = (TextView) holder.findView(R.id.call);

            // The four action buttons are hidden first so each row's visibility depends only on
            // the order bound now; the call button is never hidden.
            deleteButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            verifyButton.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);

            // Statuses 0 and 1 get red text and a cancel button, plus the confirm button at 0 or
            // the verify button at 1 depending on nature_type_id; 2 is grey with no actions; 3 and
            // 4 are grey with a delete button; any other value gets a grey fallback label.
            int orderStatus = order.order_status;
            if (orderStatus == 0) {
                if (userInfo.nature_type_id == 2) {
                    statusText.setText("待确认");
                    confirmButton.setVisibility(View.VISIBLE);
                } else {
                    statusText.setText("待支付");
                }
                statusText.setTextColor(Color.parseColor("#F34B4D"));
                cancelButton.setVisibility(View.VISIBLE);
            } else if (orderStatus == 1) {
                if (userInfo.nature_type_id == 2) {
                    statusText.setText("待支付");
                } else {
                    statusText.setText("待使用");
                    verifyButton.setVisibility(View.VISIBLE);
                }
                statusText.setTextColor(Color.parseColor("#F34B4D"));
                cancelButton.setVisibility(View.VISIBLE);
            } else if (orderStatus == 2) {
                statusText.setText("已完成");
                statusText.setTextColor(Color.parseColor("#999999"));
            } else if (orderStatus == 3 || orderStatus == 4) {
                statusText.setText("已取消");
                statusText.setTextColor(Color.parseColor("#999999"));
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                statusText.setText("未知状态");
                statusText.setTextColor(Color.parseColor("#999999"));
            }
            // User and service are optional; when either is null, its views are not touched in
            // this bind.
            if (order.user != null) {
                ViewHolder.loadImage(activity, avatarImage, order.user.portrait);
                nicknameText.setText(order.user.nickname);
            }
            if (order.service != null) {
                ViewHolder.loadRoundedImage(activity, coverImage, order.service.cover, DensityUtil.dpToPx(activity, 8f), 0);
                titleText.setText(order.service.title);
                unitPriceText.setText("¥" + order.service.price);
            }
            // When nature_type_id is 2 only the paid amount is shown; otherwise one of two labels
            // is appended, the first for service_type 1 and the second for any other value.
            if (userInfo.nature_type_id == 2) {
                priceText.setText("实付：¥" + order.order_price);
            } else {
                priceText.setText("实付：¥" + order.order_price + " | " + (order.service_type == 1 ? "到店" : "上门"));
            }
            numberText.setText("x" + order.number);
            // Captures this order and its bind-time position; deleteOrder uses that position to
            // drop the row after the server succeeds.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogTitle.setText("删除订单");
                    dialogMessage.setText("确定删除选中订单");
                    dialogConfirmButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            deleteOrder(order.id, position);
                        }
                    });
                    showDialog();
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogTitle.setText("取消订单");
                    dialogMessage.setText("确定取消选中订单");
                    dialogConfirmButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            cancelOrder(order.id);
                        }
                    });
                    showDialog();
                }
            });
            verifyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rechecked on click as well, although convert shows this button only for
                    // other nature_type_id values.
                    if (userInfo.nature_type_id == 2) {
                        ToastUtil.showToast("仅限机构或个人使用核销订单");
                        return;
                    }
                    // When this returns false, the scanner opens only from
                    // onRequestPermissionsResult, after the grant arrives under
                    // REQUEST_CAMERA_CODE.
                    boolean cameraPermissionGranted = PermissionUtil.requestPermission(activity, Manifest.permission.CAMERA,
                            REQUEST_CAMERA_CODE, "请您授予拍照的权限 否则无法启动相机");
                    if (cameraPermissionGranted) {
                        openScanner();
                    }
                }
            });
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogTitle.setText("确认订单");
                    dialogMessage.setText("是否对选中订单进行确认");
                    dialogConfirmButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            confirmOrder(order.id);
                        }
                    });
                    showDialog();
                }
            });
            callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_DIAL);
                    // ACTION_DIAL opens the dialer with the number filled in but places no call,
                    // so no call permission is requested here.
                    intent.setData(Uri.parse("tel:" + order.link_mobile));
                    startActivitySafely(intent);
                }
            });
        }
    }

    // 取消订单
    final void cancelOrder(final String orderId) {
        // The id replaces the :id placeholder in the path; on success page 1 is reloaded, so the
        // new status arrives by replacing the whole list rather than patching one row.
        HttpUtil.put("/api.php/api/order/:id/cancel".replace(":id", orderId), new NetCallback() {
            @Override
            public void handleData(String response) {
                ToastUtil.showToast("取消成功");
                loadOrders(1, orderType);
            }

            @Override
            public void onRequestDone() {
                hideProgress();
            }

            @Override
            public void onRequestStart() {
                showProgress();
            }
        });
    }

    // 确认订单
    final void confirmOrder(final String orderId) {
        // Same flow as cancelOrder against the confirm path: progress shown around the request and
        // page 1 reloaded on success.
        HttpUtil.put("/api.php/api/order/:id/confirm".replace(":id", orderId), new NetCallback() {
            @Override
            public void handleData(String response) {
                ToastUtil.showToast("确认成功");
                loadOrders(1, orderType);
            }

            @Override
            public void onRequestDone() {
                hideProgress();
            }

            @Override
            public void onRequestStart() {
                showProgress();
            }
        });
    }

    // 删除订单
    final void deleteOrder(final String orderId, final int position) {
        // Unlike cancel and confirm, success removes the row locally at the position captured when
        // the row was bound, without reloading.
        HttpUtil.delete("/api.php/api/order/:id".replace(":id", orderId), new NetCallback() {
            @Override
            public void handleData(String response) {
                ToastUtil.showToast("删除成功");
                orders.remove(position);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onRequestDone() {
                hideProgress();
            }

            @Override
            public void onRequestStart() {
                showProgress();
            }
        });
    }

    /**
     * Shows or hides the empty message, then creates and attaches the adapter the first time;
     * later calls only notify it, since it already holds the same orders list.
     */
    private void refreshList() {
        if (orders.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText("暂无数据哦~");
        } else {
            emptyView.setVisibility(View.GONE);
        }
        if (adapter == null) {
            adapter = new OrderAdapter(activity, orders, R.layout.item_order);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Inflates the dialog content once; the cancel button only dismisses. It must run before
     * showDialog, which wraps rootView when the dialog is first created.
     */
    private void initDialog() {
        rootView = View.inflate(activity, R.layout.layout_basic_dialog, null);
        dialogTitle = rootView.findViewById(R.id.tv_dialog_title);
        dialogMessage = rootView.findViewById(R.id.tv_dialog_message);
        dialogCancelButton = rootView.findViewById(R.id.btn_dialog_cancel);
        dialogConfirmButton = rootView.findViewById(R.id.btn_dialog_confirm);
        dialogCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    private void initView(View view) {
        // Runs first so the dialog views exist before any row is bound and wires its handlers to
        // them.
        initDialog();
        listView = view.findViewById(R.id.listView);
        emptyView = view.findViewById(R.id.empty_view);
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setPrimaryColorsId(R.color.colorPrimary, R.color.default_color_bk_light);
        refreshLayout.setRefreshHeader(new MaterialHeader(activity));
        refreshLayout.setRefreshFooter(new ClassicsFooter(activity));
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadOrders(1, orderType);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // currentPage already points past the last loaded page; after page 1 returned 20
                // rows this requests page 2.
                loadOrders(currentPage, orderType);
            }
        });
        // autoRefresh shows the header and fires onRefresh above, which performs the first list
        // load.
        refreshLayout.autoRefresh();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No header views are added to this list here, so the click position indexes
                // orders directly.
                OrderListBean.OrderBean order = orders.get(position);
                Intent intent = new Intent(activity, OrderDetailActivity.class);
                intent.putExtra("orderId", order.id);
                // Request code 200 makes onActivityResult reload page 1 when the detail screen
                // returns RESULT_OK.
                startActivityForResultSafely(intent, 200);
            }
        });
        // Attaches the adapter at once with the still-empty list, so the empty message shows until
        // the first reply arrives.
        refreshList();
    }

    // 加载订单列表
    public void loadOrders(final int page, int orderStatus) {
        // Pull-to-refresh passes 1 and load-more passes currentPage. onSuccessParsed compares this
        // field with the requested page to drop replies for pages that are no longer expected.
        currentPage = page;
        // For page 2 with status 10 this builds
        // "/api.php/api/order?page=2&pagesize=20&order_status=10".
        String url = "/api.php/api/order?page=" + page + "&pagesize=" + pageSize + "&order_status=" + orderStatus;
        HttpUtil.get(url, new JsonObjectCallback<OrderListBean>(OrderListBean.class) {
            @Override
            public void onRequestStart() {
            }

            @Override
            public void onSuccessParsed(OrderListBean list) {
                // A reply for page 1 replaces the list, while later pages append. A later-page
                // reply is dropped when a newer load has moved the field away from its page.
                if (page != 1 && currentPage != page) {
                    return;
                }
                if (page == 1) {
                    orders.clear();
                }
                // A missing or empty page ends loading more and leaves currentPage unchanged, so
                // no later page is asked for until a refresh.
                if (list.list == null || list.list.size() <= 0) {
                    refreshLayout.setNoMoreData(true);
                } else {
                    // 不足一页则没有更多数据
                    refreshLayout.setNoMoreData(list.list.size() < pageSize);
                    // With pageSize 20: page 1 returning 20 rows keeps load more on and sets
                    // currentPage to 2; page 2 returning 7 rows turns it off and sets currentPage
                    // to 3.
                    currentPage = page + 1;
                    orders.addAll(list.list);
                }
                refreshList();
            }

            @Override
            public void onErrorHandled(BaseHttpCallBack.ErrorCode code, String msg) {
                super.onErrorHandled(code, msg);
                // Both calls mark the active pull or load as failed; the error text appears only
                // when nothing is loaded, otherwise the existing rows stay visible.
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
            public void onRequestDone() {
                // The success path never finishes the indicators itself; this closes whichever one
                // the layout reports as still running.
                if (refreshLayout.getState() == RefreshState.Refreshing) {
                    refreshLayout.finishRefresh();
                }
                if (refreshLayout.getState() == RefreshState.Loading) {
                    refreshLayout.finishLoadMore();
                }
            }
        });
    }

    final void showDialog() {
        // Created once around rootView and reused for every delete, cancel and confirm prompt.
        if (dialog == null) {
            dialog = AlertDialogUtil.createBuilder(activity).setView(rootView).setCancelable(true).create();
        }
        dialog.show();
        // Window attributes are set after show(); the width is 75% of the display width, so a 1080
        // px wide display gives 810 px, and the transparent background lets the layout's own
        // background show.
        Window window = dialog.getWindow();
        if (window != null) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = (int) (display.getWidth() * 0.75);
            window.setAttributes(params);
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    /**
     * Camera permission request code; the scanner uses 101 and the detail screen 200, and the
     * callbacks branch on these values.
     */
    final static int REQUEST_CAMERA_CODE = 100;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_CODE) {
            // Only a single-entry result is handled, and the grant is rechecked through
            // PermissionUtil before the scanner opens; a denial only shows a toast.
            if (grantResults.length == 1) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        PermissionUtil.hasPermission(activity, Manifest.permission.CAMERA)) {
                    openScanner();
                } else {
                    ToastUtil.showToast("没有授予拍照权限 扫一扫无法启动");
                }
            }
        }
    }

    private void openScanner() {
        Intent intent = new Intent(activity, QrCodeScanActivity.class);
        // Request code 101 sends the scan result to the verification branch of onActivityResult.
        startActivityForResultSafely(intent, 101);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for both request codes.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 200) {
                loadOrders(1, orderType);
            } else if (requestCode == 101) {
                // 核销订单
                if (data != null) {
                    String content = data.getStringExtra("SCAN_RESULT");
                    AppLogger.debug("扫描结果===" + content);
                    // The raw text must contain "verify" before it is parsed; with verify true,
                    // user_id is tested first, so a payload with both keys calls verifyUser. Parse
                    // or lookup failures are caught and only printed.
                    if (!TextUtils.isEmpty(content) && content.contains("verify")) {
                        try {
                            JSONObject jsonObject = JsonUtils.toJsonObject(content);
                            boolean verify = jsonObject.getBooleanValue("verify");
                            if (verify && content.contains("user_id")) {
                                String userId = jsonObject.getString("user_id");
                                verifyUser(userId);
                            } else if (verify && content.contains("order_id")) {
                                String orderId = jsonObject.getString("order_id");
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

    private void verifyOrder(final String orderId) {
        HttpUtil.put("/api.php/api/order/:id/verify".replace(":id", orderId), new NetCallback() {
            @Override
            public void handleData(String response) {
                // The result screen is always started, with an empty order_sn list when the
                // response is empty; only a non-empty response also reloads page 1.
                ArrayList<String> orderNos = new ArrayList<>();
                if (!TextUtils.isEmpty(response)) {
                    JSONObject jsonObject = JsonUtils.toJsonObject(response);
                    String order_sn = jsonObject.getString("order_sn");
                    orderNos.add(order_sn);
                    loadOrders(1, orderType);
                }
                Intent intent = new Intent(activity, VerificationOrderResultActivity.class);
                intent.putExtra("orderId", orderId);
                intent.putExtra("order_sn", orderNos);
                startActivitySafely(intent);
            }

            @Override
            public void onRequestDone() {
                hideProgress();
            }

            @Override
            public void onRequestStart() {
                showProgress();
            }
        });
    }

    /**
     * Posts the scanned user_id as a form map; the order numbers in the reply go to the result
     * screen, and the list reloads only when at least one number came back.
     */
    private void verifyUser(final String userId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("user_id", userId);
        HttpUtil.postMap("/api.php/api/order/user/verify", params, new JsonObjectCallback<OrderNoBean>(OrderNoBean.class) {
            @Override
            public void onRequestDone() {
                hideProgress();
            }

            @Override
            public void onSuccessParsed(OrderNoBean order) {
                Intent intent = new Intent(activity, VerificationOrderResultActivity.class);
                // The cast picks the Serializable overload of putExtra for the order number list.
                intent.putExtra("order_sn", (Serializable) order.order_sn);
                startActivitySafely(intent);
                if (!order.order_sn.isEmpty()) {
                    loadOrders(1, orderType);
                }
            }

            @Override
            public void onRequestStart() {
                showProgress();
            }
        });
    }
}
