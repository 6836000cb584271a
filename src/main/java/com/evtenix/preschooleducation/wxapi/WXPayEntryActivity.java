/*
 * Activity that the WeChat SDK opens with a payment result. It creates an IWXAPI and hands both
 * the launching intent and any later intent to handleIntent, which calls back onResp on this
 * activity. For a pay response, it shows a toast, sends a broadcast limited to this app's package,
 * and then closes itself. The broadcast's action is chosen from extData and its WxPayResult extra
 * is chosen from errCode.
 */
package com.evtenix.preschooleducation.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evtenix.preschooleducation.activity.BaseActivity;
import com.evtenix.preschooleducation.util.AppLogger;
import com.evtenix.preschooleducation.util.ToastUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {


    /**
     * 微信支付接口
     */
    private IWXAPI wxApi;

    @Override
    protected boolean hasHeadBar() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // handleIntent parses the SDK's extras and calls onReq or onResp on this handler.
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent makes later getIntent calls return it instead of the one the
        // activity was created with.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }


    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        AppLogger.debug("onPayFinish, errCode = " + baseResp.errCode);//0:成功 -1：错误   -2：取消操作
        // Responses of other types are ignored, and the activity stays open for them.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intent = new Intent();
            // Setting the package limits delivery of the broadcast to receivers inside this app.
            intent.setPackage(getPackageName());
            PayResp payResp = (PayResp) baseResp;
            if (payResp != null) {
                String extData = payResp.extData;
                AppLogger.debug("PayExtData: " + extData);
                // Each known extData tag maps to one action string; if none matches, the broadcast
                // is sent with no action set.
                if (TextUtils.equals("PosterPay", extData)) {
                    intent.setAction("Intent.ACTION_COMMIT_POSTER");
                } else if (TextUtils.equals("NewsInfoImagePay", extData)) {
                    intent.setAction("Intent.ACTION_NEWS_INFO_DETAIL_IMAGE");
                } else if (TextUtils.equals("NewsInfoVideoPay", extData)) {
                    intent.setAction("Intent.ACTION_NEWS_INFO_DETAIL_VIDEO");
                }
            }
            // For an errCode other than 0, -1 or -2, no toast is shown and no WxPayResult extra is
            // added, but the broadcast is still sent and the activity still finishes.
            if (baseResp.errCode == 0) {
                ToastUtil.showToast("支付成功");
                intent.putExtra("WxPayResult", "success");
            } else if (baseResp.errCode == -1) {
                ToastUtil.showToast("支付失败");
                intent.putExtra("WxPayResult", "fail");
            } else if (baseResp.errCode == -2) {
                ToastUtil.showToast("支付取消");
                intent.putExtra("WxPayResult", "cancel");
            }
            this.sendBroadcast(intent);
            finishCurrent();
        }
    }
}
