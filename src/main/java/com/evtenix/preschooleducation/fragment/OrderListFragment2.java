/*
 * Shows one page-by-page list of orders filtered by a status code, inside a parent HomeFragment
 * whose refresh layout drives refresh and load-more. loadOrders fetches a page, merges it into the
 * shared orders list and calls refreshList, which creates the adapter once and afterwards only
 * notifies it. For each row, the adapter picks a status label and which action buttons to show
 * from the order status and the user's nature_type_id. Cancel, confirm and delete all go through
 * one reusable dialog whose confirm listener is replaced before each showing. Scanning runs from
 * the camera permission (request 100) to the scanner (request 101) to onActivityResult, which
 * hands the parsed id to verifyUser or verifyOrder.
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
import com.evtenix.preschooleducation.view.ScrollListView;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrderListFragment2 extends BaseFragment {

    private ScrollListView listView;
    private TextView emptyView;
    private OrderAdapter adapter;
    /**
     * The adapter is built on this same list instance, so loadOrders and deleteOrder change it in
     * place and then notify the adapter instead of handing over a new list.
     */
    private ArrayList<OrderListBean.OrderBean> orders = new ArrayList<>();


    private BaseActivity activity;
    private View dialogView;
    /**
     * These dialog views are inflated once in initDialog and shared by every row; each row action
     * rewrites the title, message and confirm listener before showing the dialog.
     */
    TextView dialogTitle, dialogMessage;
    private AppCompatButton dialogCancelButton;
    AppCompatButton dialogConfirmButton;
    AlertDialog dialog;
    /**
     * Sent as the order_status query parameter. The default 10 holds only when the fragment has no
     * arguments; with arguments but no "type" key it becomes -1.
     */
    private int orderStatus = 10;
    /**
     * Set in onViewCreated by a cast, so this fragment must be nested in a HomeFragment; every
     * loadOrders callback reads its refreshLayout.
     */
    private HomeFragment parentFragment;

    /**
     * Sends a PUT with the id put into the path. On success it reloads page 1 with the current
     * status, so the row picks up the status the server now reports.
     */
    final void cancelOrder(String orderId) {

        String path = "/api.php/api/order/:id/cancel".replace(":id", orderId);
        HttpUtil.put(path, new NetCallback() {
            @Override
            public void onRequestStart() {
                showProgress();
            }

            @Override
            public void onRequestDone() {
                hideProgress();
            }

            @Override
            public void handleData(String data) {
                ToastUtil.showToast("取消成功");
                loadOrders(1, orderStatus);
            }
        });
    }

    /**
     * Same flow as cancelOrder against the confirm endpoint: progress is shown for the whole
     * request, then page 1 is reloaded on success.
     */
    final void confirmOrder(String orderId) {
        String path = "/api.php/api/order/:id/confirm".replace(":id", orderId);
        HttpUtil.put(path, new NetCallback() {
            @Override
            public void onRequestStart() {
                showProgress();
            }

            @Override
            public void onRequestDone() {
                hideProgress();
            }

            @Override
            public void handleData(String data) {
                ToastUtil.showToast("确认成功");
                loadOrders(1, orderStatus);
            }
        });
    }

    /**
     * Unlike cancel and confirm, a successful delete does not reload. It removes the entry at the
     * row position captured when the row was bound and refreshes the adapter.
     */
    final void deleteOrder(String orderId, int position) {

        String path = "/api.php/api/order/:id".replace(":id", orderId);

        HttpUtil.delete(path, new NetCallback() {
            @Override
            public void onRequestStart() {
                showProgress();
            }

            @Override
            public void onRequestDone() {
                hideProgress();
            }

            @Override
            public void handleData(String data) {
                ToastUtil.showToast("删除成功");
                orders.remove(position);
                adapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Binds each list_item_order row and wires its action buttons back to this fragment's dialog
     * and request methods.
     */
    class OrderAdapter extends CommonAdapter<OrderListBean.OrderBean> {

        public OrderAdapter(Context context, List<OrderListBean.OrderBean> list, int layoutId) {
            super(context, list, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, OrderListBean.OrderBean order, int position) {
            ImageView userImage = (ImageView) holder.findView(R.id.iv_user);
            ImageView coverImage = holder.findView(R.id.iv_cover);
            TextView nameText = holder.findView(R.id.tv_name);
            TextView statusText = holder.findView(R.id.tv_status);
            TextView titleText = holder.findView(R.id.tv_service_name);
            TextView priceText = holder.findView(R.id.tv_service_price);
            TextView oldPriceText = holder.findView(R.id.tv_service_oldprice);
            TextView numberText = holder.findView(R.id.tv_service_count);
            TextView barOneText = holder.findView(R.id.tv_bar_one);
            TextView barTwoText = holder.findView(R.id.tv_bar_two);
            TextView barThreeText = holder.findView(R.id.tv_bar_three);
            TextView barForText = holder.findView(R.id.tv_bar_four);
            TextView barFiveText = holder.findView(R.id.tv_bar_five);
            barOneText.setVisibility(View.GONE);
            barTwoText.setVisibility(View.GONE);
            barThreeText.setVisibility(View.GONE);
            barForText.setVisibility(View.GONE);

            // Example: order_status 0 with nature_type_id 2 shows the pending-confirm label plus
            // bar four (confirm) and bar two (cancel). With any other type it shows the unpaid
            // label and only bar two.
            if (order.order_status == 0) {
                if (userInfo.nature_type_id == 2) {
                    statusText.setText("待确认");
                    barForText.setVisibility(View.VISIBLE);
                } else {
                    statusText.setText("待支付");
                }
                statusText.setTextColor(Color.parseColor("#F34B4D"));
                barTwoText.setVisibility(View.VISIBLE);
            } else if (order.order_status == 1) {
                if (userInfo.nature_type_id == 2) {

                    statusText.setText("待支付");
                } else {
                    statusText.setText("待使用");
                    barThreeText.setVisibility(View.VISIBLE);
                }
                statusText.setTextColor(Color.parseColor("#F34B4D"));
                barTwoText.setVisibility(View.VISIBLE);

            } else if (order.order_status == 2) {
                statusText.setText("已完成");
                statusText.setTextColor(Color.parseColor("#999999"));
            } else if (order.order_status == 3 || order.order_status == 4) {
                statusText.setText("已取消");
                statusText.setTextColor(Color.parseColor("#999999"));
                barOneText.setVisibility(View.VISIBLE);
            } else {
                statusText.setText("未知状态");
                statusText.setTextColor(Color.parseColor("#999999"));
            }

            // user and service are optional on an order; when either is null, the views it would
            // fill are not set here.
            if (order.user != null) {
                ViewHolder.loadImage(activity, userImage, order.user.portrait);
                nameText.setText(order.user.nickname);
            }
            if (order.service != null) {
                ViewHolder.loadRoundedImage(activity, coverImage, order.service.cover, DensityUtil.dp2px(activity, 8.0F), 0);
                titleText.setText(order.service.title);
                oldPriceText.setText("¥" + order.service.price);
            }
            // For nature_type_id 2 only the paid amount is shown. Otherwise a service-type label
            // is appended: 1 gives "到店" and any other value gives "上门". For example, order_price
            // 99 with service_type 2 gives "实付：¥99 | 上门".
            priceText.setText(userInfo.nature_type_id == 2 ? "实付：¥" + order.order_price : "实付：¥" + order.order_price + " | " + (order.service_type == 1 ? "到店" : "上门"));
            numberText.setText("x" + order.number);

            // Listeners are set again on every bind so they capture this row's order and position
            // rather than those of a recycled row.
            barOneText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogTitle.setText("删除订单");
                    dialogMessage.setText("确定删除选中订单");
                    // Replacing the confirm listener each time makes the shared dialog run
                    // whichever action opened it last.
                    dialogConfirmButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // The dialog is dismissed before the request starts, so only the
                            // progress indicator stays on screen.
                            deleteOrder(order.id, position);
                        }
                    });

                    showDialog();
                }

            });

            barTwoText.setOnClickListener(new View.OnClickListener() {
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

            barThreeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Users with nature_type_id 2 are refused with a toast. Others go through
                    // requestPermission with request code 100: the scanner opens at once when it
                    // returns true, and otherwise onRequestPermissionsResult opens it after a
                    // grant.
                    if (userInfo.nature_type_id == 2) {
                        ToastUtil.showToast("仅限机构或个人使用核销订单");
                    } else {
                        if (PermissionUtil.requestPermission(activity, Manifest.permission.CAMERA, 100, "请您授予拍照的权限 否则无法启动相机")) {
                            openScanner();
                        }
                    }
                }
            });

            barForText.setOnClickListener(new View.OnClickListener() {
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

            barFiveText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + order.link_mobile));
                    startActivitySafely(intent);
                }
            });

        }
    }

    /**
     * Called from initViews with an empty list, which creates the adapter and shows the empty
     * hint. Later calls after each load only toggle the hint and notify.
     */
    private void refreshList() {

        if (orders.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText("暂无数据哦~");
        } else {
            emptyView.setVisibility(View.GONE);
        }

        if (adapter == null) {
            adapter = new OrderAdapter(activity, orders, R.layout.list_item_order);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }


    private UserInfoBean userInfo;

    /**
     * Arguments, user info and the parent fragment are read before initViews, because the adapter
     * and the load callbacks rely on userInfo and parentFragment.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            orderStatus = bundle.getInt("type", -1);
        }
        userInfo = BaseApplication.getInstance().getUserInfo();

        parentFragment = (HomeFragment) getParentFragment();
        initViews(view);
    }

    /**
     * Inflates the dialog content once. The cancel button only dismisses; the confirm button gets
     * its listener later from each row action.
     */
    private void initDialog() {
        dialogView = View.inflate(activity, R.layout.include_dialog, null);
        dialogTitle = dialogView.findViewById(R.id.tv_title);
        dialogMessage = dialogView.findViewById(R.id.tv_message);
        dialogCancelButton = dialogView.findViewById(R.id.btn_cancel);
        dialogConfirmButton = dialogView.findViewById(R.id.btn_confirm);


        dialogCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }


    private void initViews(View view) {
        initDialog();
        listView = (ScrollListView) view.findViewById(R.id.listview);
        listView.setFocusable(false);
        emptyView = view.findViewById(R.id.tv_empty);
        // Tapping a row opens the order detail with request code 200; onActivityResult reloads
        // page 1 when that activity returns RESULT_OK.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OrderListBean.OrderBean orderBean = orders.get(position);
                Intent intent = new Intent(activity, OrderDetailActivity.class);
                intent.putExtra("orderId", orderBean.id);
                startActivityForResultSafely(intent, 200);
            }
        });

        refreshList();
    }

    /**
     * After a successful non-empty load, page holds the next page to request. For example,
     * loadOrders(1, s) returning 20 items leaves page 2 and isLastPage false; returning 7 items
     * leaves page 2 and isLastPage true.
     */
    public int page = 1;
    private int pageSize = 20;
    public boolean isLastPage = true;

    /**
     * The AlertDialog is built around the shared dialogView only on first use and reused
     * afterwards.
     */
    final void showDialog() {
        if (dialog == null) {
            dialog = AlertDialogUtil.createBuilder(activity).setView(dialogView).setCancelable(true).create();
        }
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            // The width is applied after show() on every call and set to 0.75 of the display
            // width, for example 810 px on a 1080 px screen. The transparent window background
            // lets the inflated layout's own background show.
            Display d = activity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
            WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
            p.width = (int) (d.getWidth() * 0.75); // 宽度设置为屏幕的0.75
            window.setAttributes(p);     //设置生效
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    /**
     * The scan result comes back in onActivityResult under request code 101.
     */
    private void openScanner() {
        Intent intent = new Intent(activity, QrCodeScanActivity.class);
        startActivityForResultSafely(intent, 101);
    }

    /**
     * The result screen opens after any successful response. A non-empty body adds its order_sn to
     * a one-element list and reloads page 1. An empty body opens the screen with an empty list and
     * no reload.
     */
    private void verifyOrder(String orderId) {
        String path = "/api.php/api/order/:id/verify".replace(":id", orderId);
        HttpUtil.put(path, new NetCallback() {
            @Override
            public void onRequestStart() {
                showProgress();
            }

            @Override
            public void onRequestDone() {
                hideProgress();
            }

            @Override
            public void handleData(String data) {
                ArrayList<String> orderNos = new ArrayList<>();
                if (!TextUtils.isEmpty(data)) {
                    JSONObject json = JsonUtils.toJsonObject(data);
                    String orderNo = json.getString("order_sn");
                    orderNos.add(orderNo);
                    loadOrders(1, orderStatus);
                }
                Intent intent = new Intent(activity, VerificationOrderResultActivity.class);
                intent.putExtra("orderId", orderId);
                intent.putExtra("order_sn", orderNos);
                startActivitySafely(intent);
            }
        });
    }

    /**
     * Posts the scanned user_id, and the response is parsed into OrderNoBean. The returned order
     * numbers are passed to the result screen, and the list reloads only when at least one order
     * number came back.
     */
    private void verifyUser(String userId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("user_id", userId);
        HttpUtil.postMap("/api.php/api/order/user/verify", params, new JsonObjectCallback<OrderNoBean>(OrderNoBean.class) {
            @Override
            public void onRequestStart() {
                showProgress();
            }

            @Override
            public void onSuccessParsed(OrderNoBean data) {
                Intent intent = new Intent(activity, VerificationOrderResultActivity.class);
                intent.putExtra("order_sn", (Serializable) data.order_sn);
                startActivitySafely(intent);
                if (!data.order_sn.isEmpty())
                    loadOrders(1, orderStatus);
            }

            @Override
            public void onRequestDone() {
                hideProgress();
            }
        });
    }

    /**
     * The page parameter shadows the field. The field is set first so that onSuccessParsed can
     * tell a first-page load, which clears the list, from a load-more, which appends. Example URL
     * for page 2 and status 10: "/api.php/api/order?page=2&pagesize=20&order_status=10".
     */
    public void loadOrders(int page, int orderStatus) {
        this.page = page;
        HttpUtil.get("/api.php/api/order?page=" + page + "&pagesize=" + pageSize + "&order_status=" + orderStatus, new JsonObjectCallback<OrderListBean>(OrderListBean.class) {
            @Override
            public void onRequestStart() {

                // Ends any running refresh or load-more animation as soon as the request starts,
                // not when the response arrives.
                if (parentFragment.refreshLayout.getState() == RefreshState.Refreshing) {
                    parentFragment.refreshLayout.finishRefresh();
                }
                if (parentFragment.refreshLayout.getState() == RefreshState.Loading) {
                    parentFragment.refreshLayout.finishLoadMore();
                }
            }

            @Override
            public void onSuccessParsed(OrderListBean data) {

                // A first-page load replaces the list, so a refresh does not duplicate earlier
                // rows.
                if (OrderListFragment2.this.page == 1) {
                    orders.clear();
                }
                if (data.list != null && data.list.size() > 0) {
                    // A page shorter than pageSize means the server has nothing further; an empty
                    // or missing list also counts as the last page.
                    isLastPage = data.list.size() < pageSize;
                    // add new list
                    OrderListFragment2.this.page++;
                    orders.addAll(data.list);
                } else
                    isLastPage = true;

                parentFragment.resetRefreshState();
                refreshList();
            }

            // finishRefresh(false) and finishLoadMore(false) mark the attempt as failed. The error
            // hint replaces the empty view only when nothing is loaded, so rows already shown stay
            // visible.
            @Override
            public void onErrorHandled(BaseHttpCallBack.ErrorCode errorCode, String message) {
                super.onErrorHandled(errorCode, message);
                parentFragment.refreshLayout.finishRefresh(false);
                parentFragment.refreshLayout.finishLoadMore(false);
                if (orders.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText("数据加载失败,请刷新重试!");
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onRequestDone() {

            }
        });
    }

    @Override
    public void initImmersionBar() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must be a BaseActivity; it is used as the context for views, dialogs
        // and intents.
        activity = (BaseActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_orderlist, container, false);
    }

    /**
     * Request 200 comes back from the order detail and only triggers a reload of page 1. Request
     * 101 carries the scanner text in the "SCAN_RESULT" extra.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 200) {
                loadOrders(1, orderStatus);
            } else if (requestCode == 101 && data != null) {
                String result = data.getStringExtra("SCAN_RESULT");
                AppLogger.debug("扫描结果===" + result);
                if (!TextUtils.isEmpty(result)) {
                    // Only text containing "verify" is parsed as JSON, and verify must be true. If
                    // the text contains both keys, user_id is checked first and wins. Text that
                    // fails to parse is caught and ignored.
                    if (result.contains("verify")) {
                        try {
                            JSONObject json = JsonUtils.toJsonObject(result);
                            boolean verify = json.getBooleanValue("verify");
                            if (verify && result.contains("user_id")) {
                                verifyUser(json.getString("user_id"));
                            } else if (verify && result.contains("order_id")) {
                                verifyOrder(json.getString("order_id"));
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
        // Handles only the camera request from bar three. It opens the scanner when the single
        // result is a grant and the permission is confirmed again; otherwise it explains with a
        // toast that the scanner cannot start.
        if (requestCode == 100) {
            if (grantResults.length == 1) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && PermissionUtil.hasPermission(activity, Manifest.permission.CAMERA)) {
                    openScanner();
                } else {
                    ToastUtil.showToast("没有授予拍照权限 扫一扫无法启动");
                }
            }
        }
    }
}
