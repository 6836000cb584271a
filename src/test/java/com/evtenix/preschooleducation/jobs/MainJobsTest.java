/*
 * Robolectric tests that drive MainActivity and the screens it starts against the BackendServer,
 * checking what the home, mine, trade-data and notice views show. The helpers db, row and paidOn
 * reach into the server's JSON data through reflection and change rows before a screen loads, so
 * the expected figures follow from those rows. main() grants permissions, builds the activity and
 * runs the refresh animations that start the first loads. Started screens are either followed
 * (followStarted) or read as intents (started), and scan() plays one scanner round trip back into
 * its host. Each test calls login or loginAs before building MainActivity.
 */
package com.evtenix.preschooleducation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.contrarywind.view.WheelView;
import com.evtenix.preschooleducation.AppTestBase;
import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.activity.*;
import com.evtenix.preschooleducation.fragment.*;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.king.zxing.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import backend.BackendServer;

/** Main tabs, home, mine, QR scan, trade data and notices, from MainActivity against the stand-in. */
public class MainJobsTest extends AppTestBase {

    /**
     * Reads the text of a TextView by id; a missing id ends in a NullPointerException, and another
     * view type ends in a ClassCastException.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs only the tasks already due on the paused main looper and does not move its clock,
        // so delayed posts such as animation frames stay queued; animate() covers those.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the pull/load animations of the refresh layout run (they start the loads). */
    private static void animate() {
        // Moves the main looper's clock on by one second and runs each delayed post that falls due
        // in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The stand-in's data (the store is package-private in backend). */
    private JSONObject db() throws Exception {
        // Both field names must match BackendServer and its store class, or getDeclaredField
        // throws NoSuchFieldException. The JSONObject returned is the server's own object, not a
        // copy, so a put on it changes what the server answers next.
        Field f = BackendServer.class.getDeclaredField("store");
        f.setAccessible(true);
        Object store = f.get(backend);
        Field d = store.getClass().getDeclaredField("db");
        d.setAccessible(true);
        return (JSONObject) d.get(store);
    }

    private JSONObject row(String coll, int id) throws Exception {
        // Linear scan of the named collection for the row whose integer "id" matches; returns null
        // when none does, so callers that chain put on the result fail at once.
        for (Object o : db().getJSONArray(coll)) {
            if (((JSONObject) o).getIntValue("id") == id) return (JSONObject) o;
        }
        return null;
    }

    /** MainActivity as the app opens it after login, storage and location already granted. */
    private ActivityController<MainActivity> main() throws Exception {
        // Granted before the build so that the permission checks run during setup already see both
        // permissions.
        shadowApp().grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        // setup() drives the activity through create, start, resume and becoming visible.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // Without this second of clock time the pull animations never finish and the first list
        // loads are never sent.
        animate();
        return c;
    }

    private static Fragment shown(MainActivity main) {
        // Collects the one visible fragment; a second visible one fails the assertion, and null is
        // returned when none is visible.
        Fragment out = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                assertNull("two tabs shown", out);
                out = f;
            }
        }
        return out;
    }

    private static String rowText(ListView list, int position, int id) {
        // getView with a null convertView inflates a new row from the adapter's data, so rows can
        // be read without laying out the ListView.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Pins an order's payment to a day, so figures do not depend on the hour the test runs. */
    private void paidOn(int order, String day) throws Exception {
        // Midnight of the given day, as in "yyyy-MM-dd 00:00:00", so the order counts for that day
        // whatever hour the test runs.
        row("orders", order).put("pay_time", day + " 00:00:00");
    }

    private static String day(int offset) {
        // Local date moved by offset days; for example -1 gives yesterday, and Calendar rolls over
        // month and year boundaries.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    private static String started(Activity from) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next one;
        // null means nothing more was started.
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The scanner the app started reads the code (stand-in: handed as text) and its result goes back. */
    private static void scan(Activity host, String code) throws Exception {
        // Consumes the intent the scan button queued, so it must come right after that click. The
        // scanner is started with the code in EXTRA_SCAN_TEXT and must finish at once. Its result
        // code and intent are then delivered to the host as the result of the original request,
        // and idle runs the host's handling.
        Intent req = shadowOf(host).getNextStartedActivity();
        assertEquals(QrCodeScanActivity.class.getName(), req.getComponent().getClassName());
        Activity scanner = start(QrCodeScanActivity.class, new Intent(req).putExtra(CaptureActivity.EXTRA_SCAN_TEXT, code));
        assertTrue(scanner.isFinishing());
        shadowOf(host).receiveResult(req, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        idle();
    }

    @Test
    public void mainSwitchesTabsPicksTabFromIntentAndBackKeepsTask() throws Exception {
        // Tab order checked: the home tab first, then publish, order and mine as each radio button
        // is clicked.
        login();
        ActivityController<MainActivity> c = main();
        MainActivity main = c.get();
        assertTrue(shown(main) instanceof HomeFragment);
        click(main, R.id.rdo_publish);
        assertTrue(shown(main) instanceof NewsListFragment2);
        click(main, R.id.rdo_order);
        assertTrue(shown(main) instanceof VerifyOrderFragment);
        click(main, R.id.rdo_my);
        assertTrue(shown(main) instanceof MineFragment);
        // A new intent's fragmentType picks the tab: "home" and "order" switch to their tabs,
        // while an unknown value leaves the order tab shown.
        c.newIntent(new Intent(main, MainActivity.class).putExtra("fragmentType", "home"));
        idle();
        assertTrue(shown(main) instanceof HomeFragment);
        c.newIntent(new Intent(main, MainActivity.class).putExtra("fragmentType", "order"));
        idle();
        assertTrue(((RadioButton) main.findViewById(R.id.rdo_order)).isChecked());
        assertTrue(shown(main) instanceof VerifyOrderFragment);
        c.newIntent(new Intent(main, MainActivity.class).putExtra("fragmentType", "other"));
        idle();
        assertTrue(shown(main) instanceof VerifyOrderFragment);
        // The back key is consumed (true) and the activity keeps running rather than finishing.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(main.isFinishing());
    }

    @Test
    public void mainRefreshesMerchantOnResumeIntoHomeAndMine() throws Exception {
        login();
        // The local name is set to something else before launch, so the header can only match the
        // expected name once the server's merchant has been loaded.
        app.getUserInfo().name = "旧名称";
        ActivityController<MainActivity> c = main();
        MainActivity main = c.get();
        waitFor(() -> text(main, R.id.text_name).equals("小星星早教中心"));
        click(main, R.id.rdo_my);
        // The server's row changes while the mine tab is shown, and pause/resume must reload it
        // into both the mine and home name fields.
        row("merchants", 1).put("name", "新名称");
        c.pause().resume();
        waitFor(() -> text(main, R.id.name).equals("新名称"));
        assertEquals("新名称", text(main, R.id.text_name));
    }

    @Test
    public void homeShowsHeaderAndFiguresFromOrders() throws Exception {
        login();
        // Orders 2 and 8 are paid today and radars 1 and 2 are created today, which gives the
        // expected today-order count of 2 and today-visit count of 2.
        paidOn(2, day(0));
        paidOn(8, day(0));
        for (int id : new int[]{1, 2}) row("radars", id).put("create_time", day(0) + " 00:00:00");
        MainActivity main = main().get();
        // The total amount is awaited first because the figures arrive asynchronously; the
        // assertions after it read values from the same load.
        waitFor(() -> text(main, R.id.text_total_amount).equals("2394.00"));
        assertEquals("小星星早教中心", text(main, R.id.text_name));
        assertEquals("机构", text(main, R.id.text_nature));
        assertEquals("5", text(main, R.id.text_total_order));
        assertEquals("5", text(main, R.id.text_total_comment));
        assertEquals("5", text(main, R.id.text_visit));
        assertEquals("2", text(main, R.id.text_today_visit));
        assertEquals("2", text(main, R.id.text_today_order));
    }

    @Test
    public void homeNoticeOpensItsRichText() throws Exception {
        login();
        MainActivity main = main().get();
        ViewGroup flipper = main.findViewById(R.id.flipper_notice);
        // The notice flipper holds one child per seeded notice, three in all; clicking the first
        // opens its rich text.
        waitFor(() -> flipper.getChildCount() == 3);
        assertEquals("商家版2.1.0上线", ((TextView) flipper.getChildAt(0)).getText().toString());
        flipper.getChildAt(0).performClick();
        Activity rich = followStarted(main);
        assertTrue(rich instanceof RichTextActivity);
        assertEquals("新增推广监测与分销管理。", text(rich, R.id.tv_content).trim());
    }

    @Test
    public void homeEntriesOpenTheirScreens() throws Exception {
        login();
        shadowApp().grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = main().get();
        // Each pair is a clickable id on home and the activity class it must open. CAMERA is
        // granted first because both scan entries are expected to open the scanner.
        Object[][] entries = {{R.id.ll_trade, TradeDataActivity.class}, {R.id.text_group, GroupBookOrderActivity.class},
                {R.id.text_service_manager, ServiceManagerActivity.class}, {R.id.text_distribution, DistributionManagerActivity.class},
                {R.id.text_monitor, PromotionMonitoringActivity.class}, {R.id.text_order, OrderSearchActivity.class},
                {R.id.text_setting, SettingActivity.class}, {R.id.text_performance, ShowEditorActivity.class},
                {R.id.text_teacher, TeacherMienActivity.class}, {R.id.text_evaluate, EvaluateActivity.class},
                {R.id.text_notice, NoticeActivity.class}, {R.id.text_scan, QrCodeScanActivity.class},
                {R.id.text_write_off, QrCodeScanActivity.class}};
        for (Object[] e : entries) {
            // Each click's screen is followed before the next click, so the started-activity queue
            // holds one intent per entry.
            click(main, (Integer) e[0]);
            Activity screen = followStarted(main);
            assertEquals(e[1], screen.getClass());
        }
    }

    @Test
    public void homeChildListsLoadRefreshPageAndOpenArticle() throws Exception {
        login();
        MainActivity main = main().get();
        HomeFragment home = (HomeFragment) shown(main);
        ListView orders = main.findViewById(R.id.listview);
        // Eight seeded orders show at first; flagging order 1 as deleted must leave seven after a
        // pull refresh.
        waitFor(() -> orders.getCount() == 8);
        row("orders", 1).put("deleted", 1);
        home.refreshLayout.autoRefresh();
        animate();
        waitFor(() -> orders.getCount() == 7);
        // Switches home to its news sub-list; animate lets the pull start that list's load.
        click(main, R.id.text_trade_sub);
        animate();
        ListView news = main.findViewById(R.id.listView);
        waitFor(() -> news.getCount() == 3);
        // Twenty extra news rows make 23 in all, so a refresh shows the first page of 20 and
        // load-more appends the remaining 3.
        for (int i = 0; i < 20; i++) {
            db().getJSONArray("news").add(new JSONObject().fluentPut("id", 100 + i).fluentPut("title", "资讯" + i)
                    .fluentPut("create_time", "2020-01-01 00:00:00"));
        }
        home.refreshLayout.autoRefresh();
        animate();
        waitFor(() -> news.getCount() == 20);
        home.refreshLayout.autoLoadMore();
        animate();
        waitFor(() -> news.getCount() == 23);
        // Position 0 is the first seeded article, and its detail is awaited until the body text
        // arrives.
        news.performItemClick(null, 0, 0);
        Activity detail = followStarted(main);
        assertTrue(detail instanceof InfoShareDetailActivity);
        waitFor(() -> text(detail, R.id.text_content).contains("避开正午高温"));
        assertEquals("夏季儿童户外活动安全提示", text(detail, R.id.text_title));
    }

    @Test
    public void homeScanOfOrderCodeVerifiesAndOpensResult() throws Exception {
        login();
        shadowApp().grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = main().get();
        click(main, R.id.text_scan);
        // A verify code that names one order, order 2. The result screen lists that single order,
        // shows the detail button, and the server row's order_status becomes 2.
        scan(main, "{\"verify\":true,\"order_id\":\"2\"}");
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Activity result = followStarted(main);
        assertTrue(result instanceof VerificationOrderResultActivity);
        ListView list = result.findViewById(R.id.listView);
        assertEquals(1, list.getCount());
        assertEquals("订单SN202400000002核销成功！", rowText(list, 0, R.id.orderText));
        assertEquals(View.VISIBLE, result.findViewById(R.id.detailButton).getVisibility());
        assertEquals(2, row("orders", 2).getIntValue("order_status"));
    }

    @Test
    public void mineShowsProfileAndWalletAndEntriesOpenTheirScreens() throws Exception {
        login();
        MainActivity main = main().get();
        click(main, R.id.rdo_my);
        // Wallet figures are awaited on the mine tab and checked against the seeded merchant's
        // balances.
        waitFor(() -> text(main, R.id.totalPrice).equals("￥1678.00"));
        assertEquals("￥100.00", text(main, R.id.frozenPrice));
        assertEquals("￥1048.00", text(main, R.id.withdrawablePrice));
        assertEquals("小星星早教中心", text(main, R.id.name));
        assertEquals("商户编号：M20240001", text(main, R.id.number));
        assertEquals("机构", text(main, R.id.natureType));
        Object[][] entries = {{R.id.userInfoLayout, UserInfoActivity.class}, {R.id.wallet, MyWalletActivity.class},
                {R.id.intentionList, IntentionListActivity.class}, {R.id.myInfoNews, MyInfoNewsActivity.class},
                {R.id.posterManager, PosterManagerActivity.class}, {R.id.voiceManager, VoiceManagerActivity.class},
                {R.id.showEditorLayout, ShowEditorActivity.class}, {R.id.teacherMienLayout, TeacherMienActivity.class},
                {R.id.serviceManagerLayout, ServiceManagerActivity.class}, {R.id.groupBookOrderLayout, GroupBookOrderActivity.class},
                {R.id.distributionManagerLayout, DistributionManagerActivity.class},
                {R.id.promotionMonitoringLayout, PromotionMonitoringActivity.class}, {R.id.evaluateLayout, EvaluateActivity.class},
                {R.id.noticeLayout, NoticeActivity.class}, {R.id.settingLayout, SettingActivity.class}};
        for (Object[] e : entries) {
            click(main, (Integer) e[0]);
            assertEquals(e[1], followStarted(main).getClass());
        }
    }

    @Test
    public void mineScanConfirmsWebLoginAndUnknownSignShowsServersMessage() throws Exception {
        login();
        shadowApp().grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = main().get();
        click(main, R.id.rdo_my);
        click(main, R.id.scan);
        // A sign code confirms a web login: the toast appears and scanSigns row 1 gets status "1".
        // An unknown sign must show the server's own message as a toast.
        scan(main, "{\"verify\":true,\"sign\":\"web-login-sign-0001\"}");
        waitFor(() -> "登陆成功".equals(lastToast()));
        assertEquals("1", row("scanSigns", 1).getString("status"));
        click(main, R.id.scan);
        scan(main, "{\"verify\":true,\"sign\":\"unknown-sign\"}");
        waitFor(() -> "二维码已失效，请刷新后重新扫码".equals(lastToast()));
    }

    @Test
    public void tradeDataLoadsPickedDayIntoListAndChartWithMarker() throws Exception {
        login();
        // Orders 2 and 8 are paid today and order 3 yesterday. The opening total matches home's
        // 2394.00, and picking yesterday must show only order 3's 599.00 and a count of 1.
        paidOn(2, day(0));
        paidOn(8, day(0));
        paidOn(3, day(-1));
        Calendar pick = Calendar.getInstance();
        pick.add(Calendar.DAY_OF_MONTH, -1);
        MainActivity main = main().get();
        click(main, R.id.ll_trade);
        Activity trade = followStarted(main);
        waitFor(() -> text(trade, R.id.text_total_price).equals("2394.00"));
        click(trade, R.id.btn_filter);
        // The picker's wheels are indexed from 1900 for the year, from 0 for the month (the same
        // as Calendar.MONTH) and from 0 for the day, hence the -1900 and -1 offsets.
        View picker = trade.getWindow().getDecorView();
        ((WheelView) picker.findViewById(R.id.year)).setCurrentItem(pick.get(Calendar.YEAR) - 1900);
        ((WheelView) picker.findViewById(R.id.month)).setCurrentItem(pick.get(Calendar.MONTH));
        ((WheelView) picker.findViewById(R.id.day)).setCurrentItem(pick.get(Calendar.DAY_OF_MONTH) - 1);
        picker.findViewById(R.id.tv_confirm).performClick();
        waitFor(() -> text(trade, R.id.text_today_price).equals("599.00"));
        assertEquals("1", text(trade, R.id.text_today_number));
        ListView list = trade.findViewById(R.id.list_view);
        // The list and the chart both hold seven days, and row 0 is the picked day.
        assertEquals(7, list.getCount());
        assertEquals(day(-1), rowText(list, 0, R.id.text_time));
        assertEquals("599.00", rowText(list, 0, R.id.text_total_price));
        LineChart chart = trade.findViewById(R.id.chart);
        assertEquals(7, ((LineDataSet) chart.getData().getDataSetByIndex(0)).getValues().size());
        // a tap at the right end highlights the picked day, whose value the marker shows
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888))); // on screen
        // The chart has been drawn once into an offscreen bitmap above; the tap lands two pixels
        // in from the right edge, at mid-height.
        float x = chart.getWidth() - 2, y = chart.getHeight() / 2f;
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        // The marker view is held in LineChart's private field "marker", and its tvContent shows
        // the highlighted value.
        Field marker = LineChart.class.getDeclaredField("marker");
        marker.setAccessible(true);
        assertEquals("599.00", ((TextView) ((View) marker.get(chart)).findViewById(R.id.tvContent)).getText().toString());
    }

    @Test
    public void noticesOpenListThenDetailAndReadingLowersUnreadCount() throws Exception {
        login();
        MainActivity main = main().get();
        click(main, R.id.text_notice);
        // NoticeActivity is built from the intent MainActivity queued, with a controller kept so
        // the test can pause and resume it.
        Intent toNotices = shadowOf(main).getNextStartedActivity();
        ActivityController<NoticeActivity> c = Robolectric.buildActivity(NoticeActivity.class, toNotices).setup();
        NoticeActivity notices = c.get();
        // Unread counts per type: 2 for the first type and 1 for the second.
        waitFor(() -> text(notices, R.id.t_one).equals("2") && text(notices, R.id.t_two).equals("1"));
        click(notices, R.id.l_one);
        // Paused as it would be when the list covers it, so the later resume triggers the count
        // reload.
        c.pause();
        Activity list = followStarted(notices);
        assertEquals("1", list.getIntent().getStringExtra("type"));
        animate();
        ListView rows = list.findViewById(R.id.listView);
        waitFor(() -> rows.getCount() == 3);
        rows.performItemClick(null, 0, 0);
        Activity detail = followStarted(list);
        assertTrue(detail instanceof NoticeDetailActivity);
        waitFor(() -> text(detail, R.id.t_title).equals("您有一笔新订单待支付"));
        c.resume();
        // Opening one type-1 notice must lower that type's unread count from 2 to 1 after resume.
        waitFor(() -> text(notices, R.id.t_one).equals("1"));
    }

    // ---- rules and error paths the jobs rest on ----

    @Test
    public void writeOffIsRefusedForYuansuo() throws Exception {
        // The yuansuo01 account's nature is awaited first because the write-off refusal depends on
        // it. The refusal toast appears, nothing is started, and the mine tab hides the evaluate
        // entry.
        loginAs("yuansuo01");
        shadowApp().grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = main().get();
        waitFor(() -> text(main, R.id.text_nature).equals("园所"));
        click(main, R.id.text_write_off);
        assertEquals("仅限机构或个人使用核销订单", lastToast());
        assertNull(started(main));
        click(main, R.id.rdo_my);
        assertEquals(View.GONE, main.findViewById(R.id.evaluateLayout).getVisibility());
    }

    @Test
    public void scanByUserVerifiesTheirPaidOrdersAndRefusalsShowNothing() throws Exception {
        login();
        shadowApp().grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = main().get();
        click(main, R.id.text_write_off);
        // A code naming user 2 verifies that user's paid orders: two rows, the second for order 8,
        // and no detail button when more than one order is listed.
        scan(main, "{\"verify\":true,\"user_id\":\"2\"}");
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Activity result = followStarted(main);
        ListView list = result.findViewById(R.id.listView);
        assertEquals(2, list.getCount());
        assertEquals("订单SN202400000008核销成功！", rowText(list, 1, R.id.orderText));
        assertEquals(View.GONE, result.findViewById(R.id.detailButton).getVisibility());
        // the same order again: the server's refusal is shown, no result screen
        click(main, R.id.text_scan);
        // Order 2 was verified above, so the server refuses it; its message is toasted and no
        // screen opens.
        scan(main, "{\"verify\":true,\"order_id\":\"2\"}");
        waitFor(() -> "该订单当前状态不可核销".equals(lastToast()));
        assertNull(started(main));
        // a code that is not a verify code does nothing
        click(main, R.id.text_scan);
        scan(main, "{\"verify\":false,\"order_id\":\"3\"}");
        // Real time passes and the looper is drained so that any late callback would have run;
        // order 3 must keep order_status 1.
        Thread.sleep(300);
        idle();
        assertNull(started(main));
        assertEquals(1, row("orders", 3).getIntValue("order_status"));
    }

    @Test
    public void homeListsShowFailureWhenServerIsUnreachable() throws Exception {
        login();
        // The server is stopped before launch, so both home lists must show the failure text and a
        // network toast is raised.
        backend.stop();
        MainActivity main = main().get();
        waitFor(() -> text(main, R.id.tv_empty).equals("数据加载失败,请刷新重试!"));
        click(main, R.id.text_trade_sub);
        animate();
        waitFor(() -> text(main, R.id.text_empty).equals("数据加载失败,请刷新重试!"));
        assertTrue(lastToast().startsWith("网络状况异常"));
    }
}
