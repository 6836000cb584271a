/*
 * Completes the callback chain by turning each ErrorCode into user feedback and exposing simpler
 * hooks. The base class's start, finish and success-data methods are sealed here and forwarded to
 * onRequestStart, onRequestDone and handleData. showError chooses per-code behaviour, gated by two
 * flags: a toast, logging, a permission dialog, or cancelling requests and opening login. It then
 * always calls onErrorHandled so subclasses can react after the shared handling.
 */
package com.evtenix.preschooleducation.net;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.evtenix.preschooleducation.app.AppManager;
import com.evtenix.preschooleducation.app.BaseApplication;
import com.evtenix.preschooleducation.util.AlertDialogUtil;
import com.evtenix.preschooleducation.util.AppLogger;
import com.evtenix.preschooleducation.util.ToastUtil;
import com.lzy.okgo.OkGo;

public abstract class NetCallback extends BaseHttpCallBack {
    /**
     * Gates the toasts for HTTP, network, timeout and parse errors.
     */
    private boolean showNetErrorToast = true;
    /**
     * Gates the toasts for SERVER_ERROR and SAFE_ERROR.
     */
    private boolean showServerErrorToast = true;

    public NetCallback() {
        super();
    }

    public NetCallback(boolean showNetErrorToast, boolean showServerErrorToast) {
        // Chains to the no-argument constructor first, then overrides the field defaults of true.
        this();
        this.showServerErrorToast = showServerErrorToast;
        this.showNetErrorToast = showNetErrorToast;
    }


    @Override
    protected final void showError(BaseHttpCallBack.ErrorCode code, String error) {
        String errorStr = "";
        switch (code) {
            case HTTP_ERROR:
                if (showNetErrorToast) {
                    AppLogger.log("Http异常: " + error);
                    errorStr = "网络状况异常: " + error;
                    ToastUtil.showToast(errorStr);
                }
                break;

            case NET_ERROR:
            case TIMEOUT_ERROR:
                errorStr = "网络状况不佳，请检查您的网络";
                if (showNetErrorToast) {
                    ToastUtil.showToast(errorStr);
                }
                break;

            case SERVER_ERROR:
                if (showServerErrorToast) {
                    // Server errors show the server's msg text directly, with no prefix.
                    ToastUtil.showToast(error);
                }
                break;

            case PARSE_ERROR:
                errorStr = "数据解析失败";
                if (showNetErrorToast) {
                    ToastUtil.showToast(errorStr);
                }
                break;

            case SAFE_ERROR:
                if (showServerErrorToast) {
                    ToastUtil.showToast(error);
                }
                // Without a current activity, SAFE_ERROR only toasts. Otherwise all OkGo requests
                // are cancelled first, and the login screen opens only if a login token is still
                // stored.
                if (AppManager.currentActivity() != null) {
                    OkGo.getInstance().cancelAll();
                    if(!TextUtils.isEmpty(BaseApplication.getInstance().getLoginToken())){
                        AppManager.startLogin(AppManager.currentActivity(), 1);
                    }

                }
                break;

            case NO_PERMISSION:
                // Shows a non-cancelable notice whose single button only dismisses it; neither
                // flag suppresses it.
                if (AppManager.currentActivity() != null) {
                    AlertDialogUtil.createBuilder(AppManager.currentActivity())
                            .setTitle("提示")
                            .setMessage("暂无权限")
                            .setCancelable(false)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                }
                break;
            default:
                break;
        }
        // Runs for every code after the switch, whether or not a toast was shown.
        onErrorHandled(code, error);
    }

    @Override
    protected final void onRequestFinished() {
        onRequestDone();
    }

    @Override
    protected final void onStart() {
        onRequestStart();
    }

    @Override
    protected final void onSuccessData(String data) {
        handleData(data);
    }

    /**
     * Optional hook, empty by default.
     */
    public void onErrorHandled(ErrorCode code, String errStr) {

    }

    public abstract void onRequestStart();

    public abstract void onRequestDone();

    public abstract void handleData(String data);
}
