package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;

/**
 * Stand-in for JPush's JPushMessageReceiver (the Android SDK is not served here); only the members this
 * app calls. With no push service, messages arrive as a broadcast that anyone (a test) can send:
 * <pre>
 * action  "cn.jpush.android.intent.RECEIVE_MESSAGE"          (ACTION_RECEIVE_MESSAGE)
 * extra   "cn.jpush.android.KIND" (EXTRA_KIND), one of
 *           "message"               -> onMessage(context, CustomMessage)
 *           "notification_arrived"  -> onNotifyMessageArrived(context, NotificationMessage)
 *           "notification_opened"   -> onNotifyMessageOpened(context, NotificationMessage)
 * extras  (Strings) "cn.jpush.android.MSG_ID"  -> messageId / msgId
 *                   "cn.jpush.android.TITLE"   -> title / notificationTitle
 *                   "cn.jpush.android.MESSAGE" -> message / notificationContent
 *                   "cn.jpush.android.EXTRA"   -> extra / notificationExtras (JSON)
 *         (int)     "cn.jpush.android.NOTIFICATION_ID" -> notificationId
 * </pre>
 * Register the subclass in the manifest with an intent filter for the action, or send the intent to
 * it explicitly (setClass). Other actions and kinds are ignored.
 */
public abstract class JPushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String EXTRA_KIND = "cn.jpush.android.KIND";
    public static final String KIND_MESSAGE = "message";
    public static final String KIND_NOTIFICATION_ARRIVED = "notification_arrived";
    public static final String KIND_NOTIFICATION_OPENED = "notification_opened";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
            return;
        }
        String kind = intent.getStringExtra(EXTRA_KIND);
        if (KIND_MESSAGE.equals(kind)) {
            CustomMessage m = new CustomMessage();
            m.messageId = intent.getStringExtra(EXTRA_MSG_ID);
            m.title = intent.getStringExtra(EXTRA_TITLE);
            m.message = intent.getStringExtra(EXTRA_MESSAGE);
            m.extra = intent.getStringExtra(EXTRA_EXTRA);
            onMessage(context, m);
        } else if (KIND_NOTIFICATION_ARRIVED.equals(kind) || KIND_NOTIFICATION_OPENED.equals(kind)) {
            NotificationMessage n = new NotificationMessage();
            n.msgId = intent.getStringExtra(EXTRA_MSG_ID);
            n.notificationId = intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0);
            n.notificationTitle = intent.getStringExtra(EXTRA_TITLE);
            n.notificationContent = intent.getStringExtra(EXTRA_MESSAGE);
            n.notificationExtras = intent.getStringExtra(EXTRA_EXTRA);
            if (KIND_NOTIFICATION_ARRIVED.equals(kind)) {
                onNotifyMessageArrived(context, n);
            } else {
                onNotifyMessageOpened(context, n);
            }
        }
    }

    public void onMessage(Context context, CustomMessage customMessage) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }
}
