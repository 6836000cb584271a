/*
 * Runs the order verification screen. A radio tab strip switches between up to five order lists,
 * each created the first time its tab is checked and shown in one shared container. A scan button
 * opens a QR scanner. A scanned payload is parsed and, by its keys, sent either to a user verify
 * POST or to an order verify PUT. A successful reply opens the verification result screen and
 * reloads every list created so far. The signed-in user info, read when the view is created,
 * decides which tabs and scan button show and which type the mixed list loads.
 */
package com.evtenix.preschooleducation.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.alibaba.fastjson.JSONObject;
import com.gyf.immersionbar.ImmersionBar;
import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.activity.BaseActivity;
import com.evtenix.preschooleducation.activity.QrCodeScanActivity;
import com.evtenix.preschooleducation.activity.VerificationOrderResultActivity;
import com.evtenix.preschooleducation.app.BaseApplication;
import com.evtenix.preschooleducation.bean.OrderNoBean;
import com.evtenix.preschooleducation.bean.UserInfoBean;
import com.evtenix.preschooleducation.net.JsonObjectCallback;
import com.evtenix.preschooleducation.net.NetCallback;
import com.evtenix.preschooleducation.util.AppLogger;
import com.evtenix.preschooleducation.util.HttpUtil;
import com.evtenix.preschooleducation.util.JsonUtils;
import com.evtenix.preschooleducation.util.PermissionUtil;
import com.evtenix.preschooleducation.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class VerifyOrderFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {
    /**
     * Each list stays null until its tab is first checked, so the hide calls and refreshFragments
     * must cope with lists that were never created.
     */
    private OrderListFragment allFragment;
    private OrderListFragment mixedFragment;
    private OrderListFragment institutionFragment;
    private OrderListFragment personalFragment;
    private OrderListFragment pendingFragment;
    private AppCompatRadioButton allTab;
    private AppCompatRadioButton institutionTab;
    private AppCompatRadioButton personalTab;
    private RadioGroup tabContainer;
    /**
     * Set in onAttach and used as the context for permission checks and for every Intent this
     * fragment starts.
     */
    private BaseActivity hostActivity;
    /**
     * May be null; every branch that reads nature_type_id checks for null first.
     */
    private UserInfoBean userInfo;
    private ImageView scanButton;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to an activity that is
        // not a BaseActivity.
        hostActivity = (BaseActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_verify_order, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read before initViews, because initViews and the first onCheckedChanged call both branch
        // on the user's nature_type_id.
        userInfo = BaseApplication.getInstance().getUserInfo();
        initViews(view);
    }

    @Override
    public void initImmersionBar() {
        ImmersionBar.with(this)
                .transparentStatusBar()
                .statusBarDarkFont(true).init();
    }

    private void initViews(View view) {
        scanButton = view.findViewById(R.id.micro_scanning_button);
        tabContainer = view.findViewById(R.id.tab_container);
        allTab = view.findViewById(R.id.all_tab);
        institutionTab = view.findViewById(R.id.institution_tab);
        AppCompatRadioButton mixedTab = view.findViewById(R.id.mixed_tab);
        personalTab = view.findViewById(R.id.personal_tab);
        AppCompatRadioButton pendingTab = view.findViewById(R.id.pending_tab);
        LinearLayout fragmentContainer = view.findViewById(R.id.verify_fragment_container);
        // The listener is registered before the all tab is checked, so that check reaches
        // onCheckedChanged, which creates and shows the all-orders list.
        tabContainer.setOnCheckedChangeListener(this);
        allTab.setChecked(true);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click handler blocks nature type 2 again, even though the visibility block
                // below hides the button for that type.
                if (userInfo != null && userInfo.nature_type_id == 2) {
                    ToastUtil.showToast("仅限机构或个人使用核销订单");
                } else if (PermissionUtil.requestPermission(hostActivity, Manifest.permission.CAMERA, 100, "请您授予拍照的权限 否则无法启动相机")) {
                    startScan();
                }
            }
        });
        // Type 2 gets the institution tab without scanning. Types 1 and 3 get the personal tab
        // with scanning. Any other type, or a null user, keeps the layout's own visibility.
        if (userInfo != null) {
            if (userInfo.nature_type_id == 2) {
                institutionTab.setVisibility(View.VISIBLE);
                personalTab.setVisibility(View.GONE);
                scanButton.setVisibility(View.GONE);
            } else if (userInfo.nature_type_id == 1 || userInfo.nature_type_id == 3) {
                institutionTab.setVisibility(View.GONE);
                personalTab.setVisibility(View.VISIBLE);
                scanButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void startScan() {
        Intent scanIntent = new Intent(hostActivity, QrCodeScanActivity.class);
        // Request code 101 is the only code onActivityResult acts on.
        startActivityForResultSafely(scanIntent, 101);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            // Only a reply with exactly one entry is handled. An empty result array, for example,
            // is ignored without a toast.
            if (grantResults.length == 1) {
                int result = grantResults[0];
                // The grant is confirmed again with hasPermission before the scanner is launched.
                if (result == PackageManager.PERMISSION_GRANTED && PermissionUtil.hasPermission(hostActivity, Manifest.permission.CAMERA)) {
                    startScan();
                } else {
                    ToastUtil.showToast("没有授予拍照权限 扫一扫无法启动");
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan or a missing Intent does nothing.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == 101) {
                String content = data.getStringExtra("SCAN_RESULT");
                AppLogger.debug("扫描结果===" + content);
                // The raw text must contain "verify" before any JSON parsing is tried. Plain codes
                // without it are ignored quietly.
                if (!TextUtils.isEmpty(content) && content.contains("verify")) {
                    try {
                        JSONObject jsonObject = JsonUtils.toJsonObject(content);
                        boolean verify = jsonObject.getBooleanValue("verify");
                        // The user_id check comes first, so a payload carrying both user_id and
                        // order_id goes to verifyUser. For example,
                        // {"verify":true,"order_id":"55"} reaches verifyOrder("55"), and a false
                        // verify value reaches neither.
                        if (verify && content.contains("user_id")) {
                            String user_id = jsonObject.getString("user_id");
                            verifyUser(user_id);
                        } else if (verify && content.contains("order_id")) {
                            String orderId = jsonObject.getString("order_id");
                            verifyOrder(orderId);
                        }
                    } catch (Exception e) {
                        // Text that contains "verify" but fails to parse is only logged, and the
                        // user gets no message.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void verifyUser(String user_id) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("user_id", user_id);
        // The callback shows the progress indicator when the request starts and hides it when the
        // request is done, whatever the outcome.
        HttpUtil.postMap("/api.php/api/order/user/verify", param, new JsonObjectCallback<OrderNoBean>(OrderNoBean.class) {
            @Override
            public void onRequestDone() {
                hideProgress();
            }

            @Override
            public void onRequestStart() {
                showProgress();
            }

            @Override
            public void onSuccessParsed(OrderNoBean result) {
                Intent intent = new Intent(hostActivity, VerificationOrderResultActivity.class);
                // The result screen opens even when order_sn is empty, but the lists are only
                // reloaded when at least one order number came back.
                intent.putExtra("order_sn", (Serializable) result.order_sn);
                startActivitySafely(intent);
                if (!result.order_sn.isEmpty()) {
                    refreshFragments();
                }
            }
        });
    }

    private void verifyOrder(String orderId) {
        // The order id goes straight into the path, so order 55 becomes
        // /api.php/api/order/55/verify.
        String url = "/api.php/api/order/:id/verify".replace(":id", orderId);
        HttpUtil.put(url, new NetCallback() {

            @Override
            public void onRequestDone() {
                hideProgress();
            }

            @Override
            public void onRequestStart() {
                showProgress();
            }

            @Override
            public void handleData(String response) {
                ArrayList<String> orders = new ArrayList<>();
                // An empty response still opens the result screen, with an empty order number list
                // and no reload. A non-empty one adds its single order_sn and reloads the lists.
                if (!TextUtils.isEmpty(response)) {
                    JSONObject jsonObject = JsonUtils.toJsonObject(response);
                    String orderSn = jsonObject.getString("order_sn");
                    orders.add(orderSn);
                    refreshFragments();
                }
                Intent intent = new Intent(hostActivity, VerificationOrderResultActivity.class);
                intent.putExtra("orderId", orderId);
                // ArrayList is Serializable, so the list can travel as one extra next to the raw
                // orderId.
                intent.putExtra("order_sn", orders);
                startActivitySafely(intent);
            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each branch hides the other lists, creates its own list on first use with a "type"
        // argument (-1 all, 0 institution, 1 personal, 2 pending), then shows it. The first four
        // branches fall through to hide the pending list at the end.
        if (checkedId == R.id.all_tab) {
            if (allFragment == null) {
                allFragment = new OrderListFragment();
                Bundle args = new Bundle();
                args.putInt("type", -1);
                allFragment.setArguments(args);
                addFragment(R.id.verify_fragment_container, allFragment);
            }
            showFragment(allFragment);
            hideFragment(institutionFragment);
            hideFragment(mixedFragment);
            hideFragment(personalFragment);
        } else if (checkedId == R.id.institution_tab) {
            hideFragment(allFragment);
            if (institutionFragment == null) {
                institutionFragment = new OrderListFragment();
                Bundle args = new Bundle();
                args.putInt("type", 0);
                institutionFragment.setArguments(args);
                addFragment(R.id.verify_fragment_container, institutionFragment);
            }
            showFragment(institutionFragment);
            hideFragment(mixedFragment);
            hideFragment(personalFragment);
        } else if (checkedId == R.id.mixed_tab) {
            hideFragment(allFragment);
            hideFragment(institutionFragment);
            if (mixedFragment == null) {
                mixedFragment = new OrderListFragment();
                Bundle args = new Bundle();
                //判断当前用户
                if (userInfo != null && userInfo.nature_type_id == 2) {
                    args.putInt("type", 1);
                } else {
                    args.putInt("type", 0);
                }
                // The mixed list's type depends on the user, 1 for nature type 2 and 0 otherwise,
                // and refreshFragments repeats this choice.
                mixedFragment.setArguments(args);
                addFragment(R.id.verify_fragment_container, mixedFragment);
            }
            showFragment(mixedFragment);
            hideFragment(personalFragment);
        } else if (checkedId == R.id.personal_tab) {
            hideFragment(allFragment);
            hideFragment(institutionFragment);
            hideFragment(mixedFragment);
            if (personalFragment == null) {
                personalFragment = new OrderListFragment();
                Bundle args = new Bundle();
                args.putInt("type", 1);
                personalFragment.setArguments(args);
                addFragment(R.id.verify_fragment_container, personalFragment);
            }
            showFragment(personalFragment);
        } else if (checkedId == R.id.pending_tab) {
            hideFragment(allFragment);
            hideFragment(institutionFragment);
            hideFragment(mixedFragment);
            hideFragment(personalFragment);
            if (pendingFragment == null) {
                pendingFragment = new OrderListFragment();
                Bundle args = new Bundle();
                args.putInt("type", 2);
                pendingFragment.setArguments(args);
                addFragment(R.id.verify_fragment_container, pendingFragment);
            }
            showFragment(pendingFragment);
            // The pending branch returns early because its own list has just been shown and must
            // not be hidden by the shared final step.
            return;
        } else {
            return;
        }
        // Reached only from the all, institution, mixed and personal branches. For example,
        // checking the all tab shows the all list and hides the institution, mixed, personal and
        // pending lists.
        hideFragment(pendingFragment);
    }

    /**
     * 核销了商品需要刷新待订单列表
     */
    public void refreshFragments() {
        // Each created list reloads with first argument 1 and the same type value it was given as
        // its "type" argument, so the two mappings must change together.
        if (allFragment != null) {
            allFragment.loadOrders(1, -1);
        }
        if (institutionFragment != null) {
            institutionFragment.loadOrders(1, 0);
        }
        if (mixedFragment != null) {
            // This matches the user-dependent type chosen when the mixed list was created.
            if (userInfo != null && userInfo.nature_type_id == 2) {
                mixedFragment.loadOrders(1, 1);
            } else {
                mixedFragment.loadOrders(1, 0);
            }
        }
        if (personalFragment != null) {
            personalFragment.loadOrders(1, 1);
        }
        if (pendingFragment != null) {
            pendingFragment.loadOrders(1, 2);
        }
    }
}
