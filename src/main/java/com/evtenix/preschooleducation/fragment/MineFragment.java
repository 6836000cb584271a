/*
 * Drives the merchant's "mine" tab: it shows the cached user profile and the wallet balances, and
 * routes taps on its entries to other activities. Every onResume reloads the wallet from the
 * server and re-reads the user info held by BaseApplication, so both pick up changes made in
 * screens opened from here. The scan button goes through a camera permission check and then
 * QrCodeScanActivity. The scan result returns through onActivityResult, which pulls a sign token
 * out of the scanned JSON and posts it to the scan-login endpoint. Permission answers arrive in
 * onRequestPermissionsResult, which opens the scanner once the camera is granted.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.gyf.immersionbar.ImmersionBar;
import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.activity.DistributionManagerActivity;
import com.evtenix.preschooleducation.activity.EvaluateActivity;
import com.evtenix.preschooleducation.activity.GroupBookOrderActivity;
import com.evtenix.preschooleducation.activity.IntentionListActivity;
import com.evtenix.preschooleducation.activity.MainActivity;
import com.evtenix.preschooleducation.activity.MyInfoNewsActivity;
import com.evtenix.preschooleducation.activity.MyWalletActivity;
import com.evtenix.preschooleducation.activity.NoticeActivity;
import com.evtenix.preschooleducation.activity.PosterManagerActivity;
import com.evtenix.preschooleducation.activity.PromotionMonitoringActivity;
import com.evtenix.preschooleducation.activity.QrCodeScanActivity;
import com.evtenix.preschooleducation.activity.ServiceManagerActivity;
import com.evtenix.preschooleducation.activity.SettingActivity;
import com.evtenix.preschooleducation.activity.ShowEditorActivity;
import com.evtenix.preschooleducation.activity.TeacherMienActivity;
import com.evtenix.preschooleducation.activity.UserInfoActivity;
import com.evtenix.preschooleducation.activity.VoiceManagerActivity;
import com.evtenix.preschooleducation.adapter.ViewHolder;
import com.evtenix.preschooleducation.app.BaseApplication;
import com.evtenix.preschooleducation.bean.UserInfoBean;
import com.evtenix.preschooleducation.bean.WalletBean;
import com.evtenix.preschooleducation.net.JsonObjectCallback;
import com.evtenix.preschooleducation.net.NetCallback;
import com.evtenix.preschooleducation.util.AppLogger;
import com.evtenix.preschooleducation.util.DensityUtil;
import com.evtenix.preschooleducation.util.HttpUtil;
import com.evtenix.preschooleducation.util.JsonUtils;
import com.evtenix.preschooleducation.util.PermissionUtil;
import com.evtenix.preschooleducation.util.ToastUtil;

import java.util.HashMap;

public class MineFragment extends BaseFragment implements View.OnClickListener {
    private ImageView scanButton;
    private ImageView avatarImage;
    private TextView nameText;
    private TextView numberText;
    private TextView natureText;
    private LinearLayout userInfoLayout;
    private TextView walletText;
    private TextView totalPriceText;
    private TextView frozenPriceText;
    private TextView withdrawablePriceText;
    private TextView intentionListText;
    private TextView myInfoNewsText;
    private TextView posterManagerText;
    private TextView voiceManagerText;
    private LinearLayout showEditorLayout;
    private LinearLayout teacherMienLayout;
    private LinearLayout serviceManagerLayout;
    private LinearLayout groupBookOrderLayout;
    private LinearLayout distributionManagerLayout;
    private LinearLayout promotionMonitoringLayout;
    private LinearLayout evaluateLayout;
    private LinearLayout noticeLayout;
    private LinearLayout settingLayout;

    /**
     * Host activity from onAttach; the cast throws if this fragment is attached to anything but
     * MainActivity.
     */
    private MainActivity activity;

    /**
     * Last wallet response. It is null until the first successful load, and each resume that loads
     * successfully overwrites it.
     */
    private WalletBean wallet;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (MainActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * Every clickable view shares this fragment as its listener, and onClick tells them apart by
     * reference. A view added here therefore also needs a branch in onClick.
     */
    private void initViews(View view) {
        scanButton = view.findViewById(R.id.scan);
        avatarImage = view.findViewById(R.id.avatar);
        nameText = view.findViewById(R.id.name);
        numberText = view.findViewById(R.id.number);
        natureText = view.findViewById(R.id.natureType);
        userInfoLayout = view.findViewById(R.id.userInfoLayout);
        walletText = view.findViewById(R.id.wallet);
        totalPriceText = view.findViewById(R.id.totalPrice);
        frozenPriceText = view.findViewById(R.id.frozenPrice);
        withdrawablePriceText = view.findViewById(R.id.withdrawablePrice);
        intentionListText = view.findViewById(R.id.intentionList);
        myInfoNewsText = view.findViewById(R.id.myInfoNews);
        posterManagerText = view.findViewById(R.id.posterManager);
        voiceManagerText = view.findViewById(R.id.voiceManager);
        showEditorLayout = view.findViewById(R.id.showEditorLayout);
        teacherMienLayout = view.findViewById(R.id.teacherMienLayout);
        serviceManagerLayout = view.findViewById(R.id.serviceManagerLayout);
        groupBookOrderLayout = view.findViewById(R.id.groupBookOrderLayout);
        distributionManagerLayout = view.findViewById(R.id.distributionManagerLayout);
        promotionMonitoringLayout = view.findViewById(R.id.promotionMonitoringLayout);
        evaluateLayout = view.findViewById(R.id.evaluateLayout);
        noticeLayout = view.findViewById(R.id.noticeLayout);
        settingLayout = view.findViewById(R.id.settingLayout);

        intentionListText.setOnClickListener(this);
        myInfoNewsText.setOnClickListener(this);
        posterManagerText.setOnClickListener(this);
        voiceManagerText.setOnClickListener(this);
        userInfoLayout.setOnClickListener(this);
        walletText.setOnClickListener(this);
        showEditorLayout.setOnClickListener(this);
        teacherMienLayout.setOnClickListener(this);
        serviceManagerLayout.setOnClickListener(this);
        groupBookOrderLayout.setOnClickListener(this);
        distributionManagerLayout.setOnClickListener(this);
        promotionMonitoringLayout.setOnClickListener(this);
        evaluateLayout.setOnClickListener(this);
        noticeLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        scanButton.setOnClickListener(this);
    }

    /**
     * Runs silently: the start and done hooks are empty, so no progress is shown. If the request
     * fails, the balance texts keep whatever they showed before.
     */
    private void loadWallet() {
        JsonObjectCallback<WalletBean> callback = new JsonObjectCallback<WalletBean>(WalletBean.class) {
            @Override
            public void onRequestStart() {
            }

            @Override
            public void onRequestDone() {
            }

            @Override
            public void onSuccessParsed(WalletBean result) {
                wallet = result;
                bindWalletViews();
            }
        };
        HttpUtil.get("/api.php/wallet", callback);
    }

    /**
     * Prefixes each amount with the yuan sign by plain string concatenation, e.g. a total_price of
     * 12.5 shows as "￥12.5". While wallet is null the texts keep their current content.
     */
    private void bindWalletViews() {
        if (wallet != null) {
            totalPriceText.setText("￥" + wallet.total_price);
            frozenPriceText.setText("￥" + wallet.frozen_price);
            withdrawablePriceText.setText("￥" + wallet.withdrawable_price);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the paths that return early leave this null. Every branch that falls through to
        // startActivityOfClass assigns it.
        Class<?> goClass = null;
        if (v == userInfoLayout) {
            goClass = UserInfoActivity.class;
        } else if (v == walletText) {
            // The wallet opens through startActivitySafely with an explicit intent. The return
            // skips the shared startActivityOfClass call below.
            Intent intent = new Intent(activity, MyWalletActivity.class);
            startActivitySafely(intent);
            return;
        } else if (v == intentionListText) {
            goClass = IntentionListActivity.class;
        } else if (v == myInfoNewsText) {
            goClass = MyInfoNewsActivity.class;
        } else if (v == posterManagerText) {
            goClass = PosterManagerActivity.class;
        } else if (v == voiceManagerText) {
            goClass = VoiceManagerActivity.class;
        } else if (v == showEditorLayout) {
            goClass = ShowEditorActivity.class;
        } else if (v == teacherMienLayout) {
            goClass = TeacherMienActivity.class;
        } else if (v == serviceManagerLayout) {
            goClass = ServiceManagerActivity.class;
        } else if (v == groupBookOrderLayout) {
            goClass = GroupBookOrderActivity.class;
        } else if (v == distributionManagerLayout) {
            goClass = DistributionManagerActivity.class;
        } else if (v == promotionMonitoringLayout) {
            goClass = PromotionMonitoringActivity.class;
        } else if (v == evaluateLayout) {
            goClass = EvaluateActivity.class;
        } else if (v == noticeLayout) {
            goClass = NoticeActivity.class;
        } else if (v == settingLayout) {
            goClass = SettingActivity.class;
        } else {
            // Reached for the scan button and for any view not matched above; only the scan button
            // does anything. The scanner opens at once only when PermissionUtil.requestPermission
            // returns true. Otherwise the outcome is expected back through
            // onRequestPermissionsResult under request code 100.
            if (v == scanButton && PermissionUtil.requestPermission(activity, Manifest.permission.CAMERA, 100,
                    "请您授予拍照的权限 否则无法启动相机")) {
                openScanner();
            }
            return;
        }
        startActivityOfClass(goClass);
    }

    private void openScanner() {
        Intent intent = new Intent(activity, QrCodeScanActivity.class);
        // Request code 801 is the value onActivityResult checks to pick out the scanner's result.
        startActivityForResultSafely(intent, 801);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled scans and results without an intent are ignored.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == 801) {
                String sdkResult = data.getStringExtra("SCAN_RESULT");
                AppLogger.debug("扫描结果===" + sdkResult);
                // The scanned text must be JSON with a boolean verify set to true and a non-empty
                // sign string. For example, {"verify":true,"sign":"abc"} leads to
                // scanLogin("abc"), while verify false or a missing sign does nothing. The
                // contains checks are quick text tests before parsing, and any parse error is
                // printed and otherwise swallowed.
                if (!TextUtils.isEmpty(sdkResult) && sdkResult.contains("verify")) {
                    try {
                        JSONObject json = JsonUtils.toJsonObject(sdkResult);
                        if (json.getBooleanValue("verify")) {
                            if (sdkResult.contains("sign")) {
                                String sign = json.getString("sign");
                                if (!TextUtils.isEmpty(sign)) {
                                    scanLogin(sign);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Posts the token as the "sign" field of a map, with progress shown for the duration of the
     * request. handleData only shows a toast and reads nothing from the response body.
     */
    private void scanLogin(String sign) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("sign", sign);
        HttpUtil.postMap("/api.php/scanLogin", params, new NetCallback() {
            @Override
            public void onRequestStart() {
                showProgress();
            }

            @Override
            public void onRequestDone() {
                hideProgress();
            }

            @Override
            public void handleData(String json) {
                ToastUtil.showToast("登陆成功");
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Acts only on the camera request sent from onClick when exactly one result comes back.
        // The permission is checked again through PermissionUtil before the scanner opens, and any
        // refusal shows a toast.
        if (requestCode == 100 && grantResults.length == 1) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && PermissionUtil.hasPermission(activity, Manifest.permission.CAMERA)) {
                openScanner();
            } else {
                ToastUtil.showToast("没有授予拍照权限 扫一扫无法启动");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both refreshes run on every resume, including when the user comes back from an activity
        // opened here.
        loadWallet();
        refreshUserInfo();
    }

    /**
     * Reads the user info held by BaseApplication instead of fetching it; when none is held, the
     * profile views keep their current content. The nature id also decides the evaluate entry: ids
     * 1 and 3 show it and 2 hides it. Any other id leaves both the label and the visibility
     * unchanged.
     */
    public void refreshUserInfo() {
        UserInfoBean userInfo = BaseApplication.getInstance().getUserInfo();
        if (userInfo != null) {
            // The avatar gets the same 8 dp rounded corners as the other images, converted to
            // pixels for the current density.
            ViewHolder.loadRoundedImage(activity, avatarImage, userInfo.logo, DensityUtil.dpToPx(activity, 8.0F), 0);
            nameText.setText(userInfo.name);
            numberText.setText("商户编号：" + userInfo.number);
            if (userInfo.nature_type_id == 1) {
                natureText.setText("机构");
                evaluateLayout.setVisibility(View.VISIBLE);
            } else if (userInfo.nature_type_id == 2) {
                natureText.setText("园所");
                evaluateLayout.setVisibility(View.GONE);
            } else if (userInfo.nature_type_id == 3) {
                natureText.setText("个人");
                evaluateLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void initImmersionBar() {
        // Lays the page under a transparent status bar with light status bar content, since dark
        // font is turned off.
        ImmersionBar.with(this)
                .transparentStatusBar()
                .statusBarDarkFont(false)
                .init();
    }
}
