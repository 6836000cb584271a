/*
 * Drives push-message handling end to end under Robolectric. Each test sends the broadcast or
 * intent the app would receive and drains the main looper so the receivers run. It then checks the
 * notification shown, the badge count, the next activity started, the JPush alias or the
 * broadcasts sent. The push and clickBroadcast helpers idle the looper after sending, so a
 * started() call right after them reads what that delivery produced. Tests share the static
 * AppConstants.counter, reset before each test, and the application's private wxApi field, which
 * one test replaces by reflection.
 */
package com.evtenix.preschooleducation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.evtenix.preschooleducation.AppTestBase;
import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.activity.EvaluateActivity;
import com.evtenix.preschooleducation.activity.GroupBookOrderActivity;
import com.evtenix.preschooleducation.activity.GroupBookingOrderDetailActivity;
import com.evtenix.preschooleducation.activity.LoginActivity;
import com.evtenix.preschooleducation.activity.MainActivity;
import com.evtenix.preschooleducation.activity.MyWalletActivity;
import com.evtenix.preschooleducation.activity.NoticeActivity;
import com.evtenix.preschooleducation.activity.OrderDetailActivity;
import com.evtenix.preschooleducation.activity.ServiceManagerActivity;
import com.evtenix.preschooleducation.activity.StartAppActivity;
import com.evtenix.preschooleducation.activity.TeacherMienActivity;
import com.evtenix.preschooleducation.activity.UserInfoActivity;
import com.evtenix.preschooleducation.app.BaseApplication;
import com.evtenix.preschooleducation.constant.AppConstants;
import com.evtenix.preschooleducation.receiver.NotifyClickReceiver;
import com.evtenix.preschooleducation.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.service.JPushMessageReceiver;

/** Push messages through the JPush stand-in, notification clicks, the alias, WeChat's pay and refresh hooks. */
public class PushJobsTest extends AppTestBase {

    /**
     * Runs before every test so each badge assertion starts from zero.
     */
    @Before
    public void noBadgeYet() {
        AppConstants.counter = 0; // static: survives earlier tests in this sandbox
    }

    /** What JPush delivers: the broadcast the manifest registers CustomPushReceiver for. */
    private void push(String kind, String title, String message, String extra) {
        // The kind extra selects the path: KIND_MESSAGE makes the app post a notification, and
        // KIND_NOTIFICATION_OPENED makes it route straight to a screen. The extra extra carries
        // the JSON with type and relevance_id that the routing reads.
        Intent intent = new Intent(JPushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                .putExtra(JPushMessageReceiver.EXTRA_KIND, kind)
                .putExtra(JPushMessageReceiver.EXTRA_TITLE, title)
                .putExtra(JPushMessageReceiver.EXTRA_MESSAGE, message)
                .putExtra(JPushMessageReceiver.EXTRA_EXTRA, extra);
        app.sendBroadcast(intent);
        // Robolectric delivers broadcasts through the main looper, so idling here runs the
        // receiver before the caller asserts anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Targets NotifyClickReceiver explicitly with the notify-click action and carries only the
     * JSON extra, with no title or message.
     */
    private void clickBroadcast(String extra) {
        app.sendBroadcast(new Intent(app, NotifyClickReceiver.class)
                .setAction("com.evtenix.preschooleducation.notify.click").putExtra("extra", extra));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pops the next started-activity intent from the application shadow, so each call consumes one
     * start; it returns null when nothing is queued.
     */
    private static Intent started() {
        return shadowApp().getNextStartedActivity();
    }

    /**
     * A null intent maps to a null name, so a missing start fails as an assertion mismatch instead
     * of a NullPointerException.
     */
    private static String cls(Intent i) {
        return i == null ? null : i.getComponent().getClassName();
    }

    /**
     * A custom message must post exactly one notification with the pushed title and text and raise
     * the badge to 1. Firing its content intent must then open OrderDetailActivity with
     * relevance_id "2" as orderId and bring the badge back to 0.
     */
    @Test
    public void customMessageShowsNotificationRaisesBadgeAndItsClickOpensTheOrder() throws Exception {
        login();
        push(JPushMessageReceiver.KIND_MESSAGE, "新订单", "您有一笔新订单", "{\"type\":\"1\",\"relevance_id\":\"2\"}");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("新订单", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("您有一笔新订单", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(1, JPushInterface.getBadgeNumber());

        // Sending the content PendingIntent does what a tap on the notification does; the idle
        // lets the resulting work run before started() is read.
        shown.get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = started();
        assertEquals(OrderDetailActivity.class.getName(), cls(open));
        assertEquals("2", open.getStringExtra("orderId"));
        assertEquals(0, JPushInterface.getBadgeNumber());
    }

    /**
     * Each routing row is run twice, once by click broadcast and once by an opened-notification
     * push, and both deliveries must open the same screen.
     */
    @Test
    public void clickAndOpenedNotificationRouteEveryTypeTheSameWay() throws Exception {
        login();
        // Each row holds type, relevance_id and the expected screen. For example, type 7 with id
        // "1" must open GroupBookingOrderDetailActivity carrying orderId "1". Rows with an empty
        // id are checked for the screen only.
        Object[][] routes = {
                {"1", "5", OrderDetailActivity.class}, {"2", "5", OrderDetailActivity.class},
                {"3", "5", OrderDetailActivity.class}, {"4", "", MainActivity.class},
                {"5", "", MainActivity.class}, {"6", "5", OrderDetailActivity.class},
                {"7", "1", GroupBookingOrderDetailActivity.class}, {"8", "", GroupBookOrderActivity.class},
                {"9", "1", GroupBookingOrderDetailActivity.class},
                {"10", "", EvaluateActivity.class}, {"11", "", MyWalletActivity.class}, {"12", "", MyWalletActivity.class},
                {"13", "", ServiceManagerActivity.class}, {"14", "", TeacherMienActivity.class},
                {"15", "", NoticeActivity.class}};
        for (Object[] r : routes) {
            String extra = "{\"type\":\"" + r[0] + "\",\"relevance_id\":\"" + r[1] + "\"}";
            clickBroadcast(extra);
            // Reading started() right after each delivery keeps the click's intent and the push's
            // intent apart, because every call consumes one queued start.
            Intent byClick = started();
            push(JPushMessageReceiver.KIND_NOTIFICATION_OPENED, "t", "m", extra);
            Intent byOpen = started();
            String want = ((Class<?>) r[2]).getName();
            assertEquals("type " + r[0], want, cls(byClick));
            assertEquals("type " + r[0], want, cls(byOpen));
            if (!"".equals(r[1])) {
                assertEquals(r[1], byClick.getStringExtra("orderId"));
                assertEquals(r[1], byOpen.getStringExtra("orderId"));
            }
        }
        // a type with no screen opens nothing
        clickBroadcast("{\"type\":\"16\",\"relevance_id\":\"\"}");
        // Null here also depends on the loop above having consumed every earlier start.
        assertNull(started());
    }

    /**
     * Type 2 without relevance_id must not open a detail screen. It must open MainActivity with
     * fragmentType "order", and the running MainActivity must then select its order radio button.
     */
    @Test
    public void orderMessageWithoutIdOpensMainOnTheOrderTab() throws Exception {
        login();
        // setup() carries the activity through create, start and resume, so its views exist before
        // the new intent arrives.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        clickBroadcast("{\"type\":\"2\"}");
        Intent open = started();
        assertEquals("order", open.getStringExtra("fragmentType"));
        main.newIntent(open); // MainActivity is singleTask: the running one gets the intent
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((RadioButton) main.get().findViewById(R.id.rdo_order)).isChecked());
    }

    /**
     * Without a login, a click opens StartAppActivity even for an order type that has an id.
     */
    @Test
    public void loggedOutClickOpensTheSplash() throws Exception {
        clickBroadcast("{\"type\":\"1\",\"relevance_id\":\"2\"}");
        assertEquals(StartAppActivity.class.getName(), cls(started()));
    }

    /**
     * Logging in through the real login screen must set the JPush alias to the user id, "1" for
     * merchant01. Logging out from the profile screen must clear the alias to null.
     */
    @Test
    public void loginSetsAliasToUserIdAndLogoutDeletesIt() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.edt_input_phone)).setText("merchant01");
        ((EditText) login.findViewById(R.id.edt_password)).setText("123456");
        ((CheckBox) login.findViewById(R.id.cb_agree_register)).setChecked(true);
        click(login, R.id.btn_login);
        // Login completes asynchronously, so the test polls until the application holds user info
        // before it reads the alias.
        waitFor(() -> app.getUserInfo() != null);
        assertEquals("1", JPushInterface.getAlias());

        UserInfoActivity profile = start(UserInfoActivity.class);
        click(profile, R.id.btn_logout);
        assertNull(JPushInterface.getAlias());
    }

    /** WeChat answers a payment by starting the app's WXPayEntryActivity through its SDK channel. */
    private Activity payAnswer(String extData, int errCode) throws Exception {
        // Serialises a PayResp with the given extData and errCode into the args bundle and sends
        // it through MMessageActV2, the channel WeChat answers on. It then starts
        // WXPayEntryActivity with the intent that send produced.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.extData = extData;
        resp.prepayId = "wx-prepay-1";
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.token = "com.tencent.mm.openapi.token";
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token"); // how WeChat marks its answers
        // Asserting the send result makes a rejected send fail here, rather than later as a null
        // intent from started().
        assertTrue(MMessageActV2.send(app, args));
        Intent fromWeChat = started();
        assertEquals(WXPayEntryActivity.class.getName(), cls(fromWeChat));
        // The entry activity is launched with the intent that arrived from the SDK channel, so it
        // reads the same extras WeChat would deliver.
        return start(WXPayEntryActivity.class, fromWeChat);
    }

    /**
     * extData names the pay flow that asked. For errCode 0, -1 and -2 the entry activity must send
     * that flow's action with WxPayResult success, fail or cancel, show the matching toast and
     * finish. The receiver collects every broadcast, so after the three cases exactly three must
     * have arrived.
     */
    @Test
    public void wechatPayResponseGoesToTheBroadcastItsExtDataNames() throws Exception {
        final List<Intent> got = new ArrayList<>();
        BroadcastReceiver r = new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent i) { got.add(i); }
        };
        // The three actions are registered as literal strings, including the "Intent." prefix, and
        // must match the sent actions exactly.
        IntentFilter filter = new IntentFilter("Intent.ACTION_COMMIT_POSTER");
        filter.addAction("Intent.ACTION_NEWS_INFO_DETAIL_IMAGE");
        filter.addAction("Intent.ACTION_NEWS_INFO_DETAIL_VIDEO");
        app.registerReceiver(r, filter);
        String[][] cases = {{"PosterPay", "0", "Intent.ACTION_COMMIT_POSTER", "success", "支付成功"},
                {"NewsInfoImagePay", "-1", "Intent.ACTION_NEWS_INFO_DETAIL_IMAGE", "fail", "支付失败"},
                {"NewsInfoVideoPay", "-2", "Intent.ACTION_NEWS_INFO_DETAIL_VIDEO", "cancel", "支付取消"}};
        for (String[] c : cases) {
            Activity entry = payAnswer(c[0], Integer.parseInt(c[1]));
            shadowOf(Looper.getMainLooper()).idle();
            // got accumulates across iterations, so only the newest broadcast belongs to the
            // current case.
            Intent last = got.get(got.size() - 1);
            assertEquals(c[2], last.getAction());
            assertEquals(c[3], last.getStringExtra("WxPayResult"));
            assertEquals(c[4], lastToast());
            assertTrue(entry.isFinishing());
        }
        assertEquals(3, got.size());
    }

    /**
     * The WeChat refresh broadcast must make the application call registerApp exactly once with
     * its configured app id.
     */
    @Test
    public void wechatRefreshBroadcastRegistersTheAppIdAgain() throws Exception {
        final List<String> registered = new ArrayList<>();
        // The dynamic proxy records each registerApp argument. It answers boolean methods with
        // true and every other method with null.
        IWXAPI spy = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, m, args) -> {
                    if (m.getName().equals("registerApp")) registered.add((String) args[0]);
                    return m.getReturnType() == boolean.class ? Boolean.TRUE : null;
                });
        // wxApi is a private field of BaseApplication, so the proxy is set on the running app
        // instance by reflection before the broadcast is sent.
        Field api = BaseApplication.class.getDeclaredField("wxApi");
        api.setAccessible(true);
        api.set(app, spy);
        app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, registered.size());
        assertEquals("YOUR_WECHAT_APP_ID", registered.get(0));
    }
}
