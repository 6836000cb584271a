/*
 * Takes JPush callbacks and turns them into notifications and screen changes. For a custom
 * message, onMessage() builds a broadcast intent aimed at NotifyClickReceiver and passes it to
 * showNotification(). That method posts the notification, picks the next notification id and
 * raises the app badge count. Opening a JPush notification reads "type" and "relevance_id" from
 * its JSON extras and starts the matching activity, but only when a login token is present. The
 * badge count and the next id live in AppConstants and are shared with NotifyClickReceiver, which
 * lowers the count again.
 */
package com.evtenix.preschooleducation.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.alibaba.fastjson.JSONObject;
import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.activity.EvaluateActivity;
import com.evtenix.preschooleducation.activity.GroupBookOrderActivity;
import com.evtenix.preschooleducation.activity.GroupBookingOrderDetailActivity;
import com.evtenix.preschooleducation.activity.MainActivity;
import com.evtenix.preschooleducation.activity.MyWalletActivity;
import com.evtenix.preschooleducation.activity.NoticeActivity;
import com.evtenix.preschooleducation.activity.OrderDetailActivity;
import com.evtenix.preschooleducation.activity.ServiceManagerActivity;
import com.evtenix.preschooleducation.activity.TeacherMienActivity;
import com.evtenix.preschooleducation.app.BaseApplication;
import com.evtenix.preschooleducation.constant.AppConstants;
import com.evtenix.preschooleducation.util.JsonUtils;
import com.evtenix.preschooleducation.util.AppLogger;

import java.util.Random;

public class CustomPushReceiver extends JPushMessageReceiver {

    /**
     * Static, so the one-second sound window is shared by every receiver instance.
     */
    private static long lastNotifyTime;

    /**
     * Replaced on each custom message. It keeps only the most recent click intent.
     */
    private Intent clickIntent;

    /**
     * 发通知
     */
    private void showNotification(Context context, int tag, Intent intent, CharSequence ticker, CharSequence title, CharSequence content) {
        // tag is used both as the PendingIntent request code and as the notification id. With
        // FLAG_UPDATE_CURRENT, a later message that has the same tag and an equal intent reuses
        // the PendingIntent and replaces its "extra".
        PendingIntent pendingIntent = PendingIntent.getBroadcast(BaseApplication.getInstance(),
                tag, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(BaseApplication.getInstance());
        builder.setAutoCancel(true);
        // An empty or null title is swapped for a fixed default title.
        title = TextUtils.isEmpty(title) ? "小海推" : title;
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setTicker(ticker);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setLargeIcon(BitmapFactory.decodeResource(BaseApplication.getInstance().getResources(),
                R.mipmap.ic_launcher));
        builder.setContentIntent(pendingIntent);
        long curTime = SystemClock.elapsedRealtime();
        // Sound, vibration and lights are added only when more than 1000 ms have passed since the
        // last notification that had them. For example, with notifications at 5000 and 5600 ms,
        // the second is silent. The time is updated only on the alerting path, so the window
        // counts from the last notification that alerted.
        if (curTime - lastNotifyTime > 1000) {
            builder.setDefaults(Notification.DEFAULT_ALL);
            lastNotifyTime = curTime;
        }
        NotificationManager manager = (NotificationManager) BaseApplication.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // On API 26 and above, a notification shows only through a channel. Here the channel
            // id and name are both the package name, and creating a channel that already exists
            // changes nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(context.getPackageName(), context.getPackageName(), NotificationManager.IMPORTANCE_DEFAULT);
                channel.enableVibration(true);
                channel.enableLights(true);
                channel.setShowBadge(true);
                manager.createNotificationChannel(channel);
                builder.setChannelId(context.getPackageName());
            }
            // Posting again with the same tag replaces the notification that is already showing
            // with that id.
            manager.notify(tag, builder.build());
        }
        // The next id is this tag plus a random 0 to 9. Tag 100 gives 100 to 109, and a draw of 0
        // keeps the same id, so the next notification can replace this one.
        AppConstants.defaultCode = tag + new Random().nextInt(10);
        // The counter is raised before use and the new value becomes the badge.
        // NotifyClickReceiver lowers it on a click.
        JPushInterface.setBadgeNumber(context, ++AppConstants.counter);
    }

    /**
     * 推送的自定义消息
     */
    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        super.onMessage(context, customMessage);
        AppLogger.debug("自定义消息onMessage : " + customMessage);
        // The raw extra string is passed unparsed to NotifyClickReceiver, which reads it as JSON.
        String extraType = customMessage.extra;

        clickIntent = new Intent();
        // An explicit class makes the tap broadcast reach NotifyClickReceiver only. The action
        // string goes along with it.
        clickIntent.setClass(context, NotifyClickReceiver.class);
        clickIntent.setAction("com.evtenix.preschooleducation.notify.click");
        clickIntent.putExtra("extra", extraType);
        // The message body is used as both the ticker and the content text.
        showNotification(context, AppConstants.defaultCode, clickIntent, customMessage.message,
                customMessage.title, customMessage.message);
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        super.onNotifyMessageArrived(context, message);
        AppLogger.debug("通知消息 onNotifyMessageArrived : " + message);
        String extras = message.notificationExtras;
    }

    /**
     * 消息主动打开后
     */
    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        super.onNotifyMessageOpened(context, message);
        AppLogger.debug("通知消息 onNotifyMessageOpened : " + message);
        String extras = message.notificationExtras;
        // Nothing happens unless the extras are non-empty and a login token exists.
        if (!TextUtils.isEmpty(extras)) {
            if (!TextUtils.isEmpty(BaseApplication.getInstance().getLoginToken())) {
                JSONObject object = JsonUtils.toJsonObject(extras);
                String type = object.getString("type");
                String relevanceId = object.getString("relevance_id");

                // Types 1 to 6 go to the order screens. An empty relevance_id opens MainActivity
                // with fragmentType "order", and a non-empty one opens OrderDetailActivity for
                // that id. Every matched branch returns after its start, and a type that matches
                // no branch starts nothing.
                if (TextUtils.equals("1", type) ||
                        TextUtils.equals("2", type)
                        || TextUtils.equals("3", type)
                        || TextUtils.equals("4", type)
                        || TextUtils.equals("5", type)
                        || TextUtils.equals("6", type)) {
                    Intent intent;
                    if (TextUtils.isEmpty(relevanceId)) {
                        intent = new Intent(context, MainActivity.class);
                        intent.putExtra("orderId", relevanceId);
                        intent.putExtra("fragmentType", "order");
                    } else {
                        intent = new Intent(context, OrderDetailActivity.class);
                        intent.putExtra("orderId", relevanceId);
                    }
                    // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver
                    // context, which is not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return;
                }
                // Types 7 to 9 open the group booking list when relevance_id is empty, and
                // otherwise the detail screen for that id.
                if (TextUtils.equals("7", type) ||
                        TextUtils.equals("8", type)
                        || TextUtils.equals("9", type)) {
                    Intent intent;
                    if (TextUtils.isEmpty(relevanceId)) {
                        intent = new Intent(context, GroupBookOrderActivity.class);
                    } else {
                        intent = new Intent(context, GroupBookingOrderDetailActivity.class);
                        intent.putExtra("orderId", relevanceId);
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return;

                }

                if (TextUtils.equals("10", type)) {
                    Intent intent = new Intent(context, EvaluateActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return;
                }

                // Types 11 and 12 both open MyWalletActivity.
                if (TextUtils.equals("11", type) || TextUtils.equals("12", type)) {
                    Intent intent = new Intent(context, MyWalletActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return;
                }

                if (TextUtils.equals("13", type)) {
                    Intent intent = new Intent(context, ServiceManagerActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return;
                }

                if (TextUtils.equals("14", type)) {
                    Intent intent = new Intent(context, TeacherMienActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return;
                }

                // Type 15 is the last branch, so it needs no return.
                if (TextUtils.equals("15", type)) {
                    Intent intent = new Intent(context, NoticeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        }
    }
}
