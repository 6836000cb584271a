/*
 * Handles the broadcast sent when a custom-message notification from CustomPushReceiver is tapped.
 * It parses the "extra" JSON and maps "type" and "relevance_id" to an activity in the same way as
 * CustomPushReceiver's opened-notification handler. Without a login token it opens
 * StartAppActivity instead. It lowers the shared badge counter on every broadcast.
 */
package com.evtenix.preschooleducation.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.evtenix.preschooleducation.activity.EvaluateActivity;
import com.evtenix.preschooleducation.activity.GroupBookOrderActivity;
import com.evtenix.preschooleducation.activity.GroupBookingOrderDetailActivity;
import com.evtenix.preschooleducation.activity.MainActivity;
import com.evtenix.preschooleducation.activity.MyWalletActivity;
import com.evtenix.preschooleducation.activity.NoticeActivity;
import com.evtenix.preschooleducation.activity.OrderDetailActivity;
import com.evtenix.preschooleducation.activity.ServiceManagerActivity;
import com.evtenix.preschooleducation.activity.StartAppActivity;
import com.evtenix.preschooleducation.activity.TeacherMienActivity;
import com.evtenix.preschooleducation.app.BaseApplication;
import com.evtenix.preschooleducation.constant.AppConstants;
import com.evtenix.preschooleducation.util.JsonUtils;
import com.evtenix.preschooleducation.util.AppLogger;

/**
 * 点击通知跳转页面
 */
public class NotifyClickReceiver extends BroadcastReceiver {

    /**
     * Rebuilt at the start of every onReceive(), so no target carries over between clicks.
     */
    private Intent clickIntent;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String extraType = intent.getStringExtra("extra");
        AppLogger.debug("点击自定义消息通知===" + "action:" + action + "; extra: " + extraType);
        // This starts as an intent with no component. If the type matches no branch it stays that
        // way, and the component check below then skips the start.
        clickIntent = new Intent();
        // With an empty extra, no activity starts and only the badge is lowered.
        if (!TextUtils.isEmpty(extraType)) {
            if (!TextUtils.isEmpty(BaseApplication.getInstance().getLoginToken())) {
                JSONObject object = JsonUtils.toJsonObject(extraType);
                String type = object.getString("type");
                String relevanceId = object.getString("relevance_id");
                if (TextUtils.equals("1", type) ||
                        TextUtils.equals("2", type)
                        || TextUtils.equals("3", type)
                        || TextUtils.equals("4", type)
                        || TextUtils.equals("5", type)
                        || TextUtils.equals("6", type)) {
                    // For types 1 to 6, an empty relevance_id leads to MainActivity with
                    // fragmentType "order", and a non-empty one leads to OrderDetailActivity.
                    if (TextUtils.isEmpty(relevanceId)) {
                        clickIntent = new Intent(context, MainActivity.class);
                        clickIntent.putExtra("orderId", relevanceId);
                        clickIntent.putExtra("fragmentType", "order");
                    } else {
                        clickIntent = new Intent(context, OrderDetailActivity.class);
                        clickIntent.putExtra("orderId", relevanceId);
                    }
                } else if (TextUtils.equals("7", type) ||
                        TextUtils.equals("8", type)
                        || TextUtils.equals("9", type)) {
                    if (TextUtils.isEmpty(relevanceId)) {
                        clickIntent = new Intent(context, GroupBookOrderActivity.class);
                    } else {
                        clickIntent = new Intent(context, GroupBookingOrderDetailActivity.class);
                        clickIntent.putExtra("orderId", relevanceId);
                    }
                } else if (TextUtils.equals("10", type)) {
                    clickIntent = new Intent(context, EvaluateActivity.class);
                } else if (TextUtils.equals("11", type) || TextUtils.equals("12", type)) {
                    clickIntent = new Intent(context, MyWalletActivity.class);
                } else if (TextUtils.equals("13", type)) {
                    clickIntent = new Intent(context, ServiceManagerActivity.class);
                } else if (TextUtils.equals("14", type)) {
                    clickIntent = new Intent(context, TeacherMienActivity.class);
                } else if (TextUtils.equals("15", type)) {
                    clickIntent = new Intent(context, NoticeActivity.class);
                }
            } else {
                // When there is no login token, every tapped notification opens StartAppActivity,
                // whatever its type.
                clickIntent = new Intent(context, StartAppActivity.class);
                clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // The flag is set on every path, because the receiver context cannot start an activity
            // without a new task.
            clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A null component means no branch picked a screen.
            if (clickIntent.getComponent() != null) {
                context.startActivity(clickIntent);
            }
        }
        // This runs on every broadcast, even when nothing is started. It undoes the increment made
        // in showNotification().
        JPushInterface.setBadgeNumber(context, --AppConstants.counter);
    }
}
