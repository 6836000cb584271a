/*
 * Drives the app's order screens end to end under Robolectric against a BackendServer, checking
 * what the server's answers make each screen show. The static helpers turn user steps into view
 * calls: find the visible list, build a row, tap a button, confirm a dialog, answer the QR
 * scanner, and wait for a toast or for the next started screen. Tests that open screens for
 * results capture the started intent, build that activity themselves, and feed its result back by
 * hand. The addOrders helper writes straight into the server's private data before a screen loads,
 * so it must run before the first list request.
 */
package com.evtenix.preschooleducation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evtenix.preschooleducation.AppTestBase;
import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.activity.GroupBookOrderActivity;
import com.evtenix.preschooleducation.activity.GroupBookingOrderDetailActivity;
import com.evtenix.preschooleducation.activity.MainActivity;
import com.evtenix.preschooleducation.activity.OrderDetailActivity;
import com.evtenix.preschooleducation.activity.OrderSearchActivity;
import com.evtenix.preschooleducation.activity.QrCodeScanActivity;
import com.evtenix.preschooleducation.activity.VerificationOrderResultActivity;
import com.evtenix.preschooleducation.net.NetCallback;
import com.evtenix.preschooleducation.util.HttpUtil;
import com.lzy.imagepicker.bean.ImageItem;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import backend.BackendServer;

/** Orders, verification and group buying, run from the app's own screens against the stand-in. */
public class OrderJobsTest extends AppTestBase {

    // ---- helpers

    private static void search(Activity s, String keyword) {
        // Sets the keyword and fires the keyboard's search action, so the screen runs its search
        // as if the key had been pressed; there is no button click here.
        EditText kw = s.findViewById(R.id.search_keywords);
        kw.setText(keyword);
        kw.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Pulls the refresh layout down (refresh) or up (load more) once its last move has settled. */
    private static void pull(SmartRefreshLayout refresh, boolean down) throws Exception {
        // autoRefresh and autoLoadMore return whether they started, so the layout must be back in
        // the None state first or the assertion could fail on a move still running.
        runUntil(() -> refresh.getState() == RefreshState.None);
        assertTrue(down ? refresh.autoRefresh() : refresh.autoLoadMore());
    }

    /**
     * Depth-first search that returns the first view with this id whose isShown is true; isShown
     * also needs every ancestor visible, so lists inside hidden tabs are skipped, which
     * findViewById would not do. Returns null when nothing matches.
     */
    private static View find(View v, int id) {
        if (v.getId() == id && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), id);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The shown list with this id (hidden tabs hold lists with the same id), once it has rows. */
    private static ListView rows(Activity a, int id) throws Exception {
        // Two waits: first for a visible list, then for rows. A list that stays empty never passes
        // the second wait, so empty results are read with findViewById instead (see the
        // verification refusals test).
        runUntil(() -> find(a.getWindow().getDecorView(), id) != null);
        ListView l = (ListView) find(a.getWindow().getDecorView(), id);
        runUntil(() -> l.getAdapter() != null && l.getAdapter().getCount() > 0);
        return l;
    }

    private static View row(ListView l, int i) {
        // Builds a fresh view from the adapter with no convertView, so it reflects the adapter's
        // current data rather than what is drawn on screen; clicks on it still run the listeners
        // the adapter set.
        return l.getAdapter().getView(i, null, l);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static boolean shown(View root, int id) {
        // Checks only this view's own visibility, not its parents', and throws a
        // NullPointerException when the id is absent.
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void tap(View root, int id) {
        assertTrue("not shown", shown(root, id));
        root.findViewById(id).performClick();
        // Idling the main looper runs the work the click posted, such as showing a dialog, before
        // the next step looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the confirm button of the dialog the screen just opened. */
    private static void confirm(int id) {
        // Relies on the click having just shown a dialog; an older dialog would be returned if the
        // click opened none.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void toast(String text) throws Exception {
        waitFor(() -> text.equals(lastToast()));
    }

    /** Answers the scanner the screen opened with the scanned text. */
    private static void scan(Activity host, String content) {
        // Robolectric records a for-result start in both of its queues; popping the plain queue
        // too keeps later getNextStartedActivity checks from seeing the scanner.
        ShadowActivity.IntentForResult req = shadowOf(host).getNextStartedActivityForResult();
        shadowOf(host).getNextStartedActivity();
        assertEquals(QrCodeScanActivity.class.getName(), req.intent.getComponent().getClassName());
        // Delivers RESULT_OK with the scanned JSON under SCAN_RESULT to the host's
        // onActivityResult; idling then runs the host's handling.
        shadowOf(host).receiveResult(req.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", content));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The verification result screen the host opened once the server answered. */
    private static Activity resultScreen(Activity host) throws Exception {
        waitFor(() -> {
            Intent next = shadowOf(host).peekNextStartedActivity();
            // Intents with no component are permission requests; each is popped so the wait can
            // reach the explicit start of the result screen.
            if (next != null && next.getComponent() == null) shadowOf(host).getNextStartedActivity(); // a permission request
            return next != null && next.getComponent() != null;
        });
        Activity result = followStarted(host);
        assertEquals(VerificationOrderResultActivity.class, result.getClass());
        return result;
    }

    private MainActivity orderTab(String account) throws Exception {
        loginAs(account);
        MainActivity main = start(MainActivity.class);
        click(main, R.id.rdo_order);
        while (shadowOf(main).getNextStartedActivity() != null) ; // Main's own permission request
        return main;
    }

    /** Adds n copies of an old completed order to the stand-in (no app screen creates orders). */
    private void addOrders(int n) throws Exception {
        // BackendServer keeps its data in a private store whose private db object holds an orders
        // array, so reflection is the only way in.
        Field f = BackendServer.class.getDeclaredField("store");
        f.setAccessible(true);
        Object store = f.get(backend);
        Field db = store.getClass().getDeclaredField("db");
        db.setAccessible(true);
        // Holds the store's monitor while appending.
        synchronized (store) {
            JSONArray orders = ((JSONObject) db.get(store)).getJSONArray("orders");
            // Clones the seventh seeded order. For n = 25 the copies get ids 100 to 124 and serial
            // numbers SN90 to SN924.
            JSONObject old = orders.getJSONObject(6);
            for (int i = 0; i < n; i++) {
                JSONObject o = (JSONObject) old.clone();
                o.put("id", 100 + i);
                o.put("order_sn", "SN9" + i);
                orders.add(o);
            }
        }
    }

    // ---- jobs

    @Test
    public void orderTabShowsFiveStatusTabs() throws Exception {
        MainActivity main = orderTab("merchant01");
        // The first tab shows all 8 seeded orders of this account.
        assertEquals(8, rows(main, R.id.listView).getCount());
        // This account does not get the institution tab.
        assertTrue(!shown(main.getWindow().getDecorView(), R.id.institution_tab));
        click(main, R.id.mixed_tab);
        assertEquals("待支付", text(row(rows(main, R.id.listView), 0), R.id.status));
        click(main, R.id.personal_tab);
        ListView l = rows(main, R.id.listView);
        assertEquals(3, l.getCount());
        for (int i = 0; i < 3; i++) assertEquals("待使用", text(row(l, i), R.id.status));
        click(main, R.id.pending_tab);
        assertEquals("已完成", text(row(rows(main, R.id.listView), 1), R.id.status));
    }

    @Test
    public void orderTabRowCancelsDeletesAndCallsTheBuyer() throws Exception {
        MainActivity main = orderTab("merchant01");
        ListView l = rows(main, R.id.listView);
        tap(row(l, 0), R.id.cancel);
        confirm(R.id.btn_dialog_confirm);
        toast("取消成功");
        // A cancelled order stays in the list with its status changed in place.
        waitFor(() -> "已取消".equals(text(row(l, 0), R.id.status)));
        tap(row(l, 0), R.id.delete);
        confirm(R.id.btn_dialog_confirm);
        toast("删除成功");
        // Deleting removes the row, taking the list from 8 to 7.
        assertEquals(7, l.getCount());
        tap(row(l, 0), R.id.call);
        // The call button dials the buyer through a tel: URI.
        assertEquals("tel:13900000002", shadowOf(main).getNextStartedActivity().getData().toString());
    }

    @Test
    public void orderTabPagesAndRefreshes() throws Exception {
        addOrders(25);
        MainActivity main = orderTab("merchant01");
        ListView l = rows(main, R.id.listView);
        // The first page holds 20 rows. With 8 seeded orders plus 25 added there are 33, so one
        // load more reaches 33 and a refresh goes back to the first page of 20.
        assertEquals(20, l.getCount());
        SmartRefreshLayout refresh = (SmartRefreshLayout) l.getParent();
        pull(refresh, false);
        runUntil(() -> l.getCount() == 33);
        pull(refresh, true);
        runUntil(() -> l.getCount() == 20);
    }

    @Test
    public void orderTabRowVerifiesByScanningTheOrderCode() throws Exception {
        shadowApp().grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = orderTab("merchant01");
        click(main, R.id.personal_tab);
        ListView l = rows(main, R.id.listView);
        tap(row(l, 0), R.id.verify);
        // The scanned code names one order by order_id.
        scan(main, "{\"verify\":true,\"order_id\":\"2\"}");
        Activity result = resultScreen(main);
        assertEquals("订单SN202400000002核销成功！", text(row(rows(result, R.id.listView), 0), R.id.orderText));
        // The verified order leaves the to-use tab, taking it from 3 rows to 2.
        waitFor(() -> l.getCount() == 2);
        click(result, R.id.detailButton);
        OrderDetailActivity d = (OrderDetailActivity) followStarted(result);
        runUntil(() -> "已完成".equals(text(d, R.id.status_text)));
    }

    @Test
    public void yuansuoOrderTabConfirmsAndNeverVerifies() throws Exception {
        MainActivity main = orderTab("yuansuo01");
        View root = main.getWindow().getDecorView();
        // This account sees neither the personal tab nor the scan button.
        assertTrue(!shown(root, R.id.personal_tab) && !shown(root, R.id.micro_scanning_button));
        click(main, R.id.institution_tab);
        ListView l = rows(main, R.id.listView);
        assertEquals("待确认", text(row(l, 0), R.id.status));
        tap(row(l, 0), R.id.confirm);
        confirm(R.id.btn_dialog_confirm);
        toast("确认成功");
        // The confirmed order leaves this tab; waitFor on the list is used because rows would
        // never return for an empty list.
        waitFor(() -> l.getCount() == 0);
        click(main, R.id.mixed_tab);
        ListView toPay = rows(main, R.id.listView);
        assertEquals(2, toPay.getCount());
        assertEquals("待支付", text(row(toPay, 0), R.id.status));
        // Rows awaiting payment offer cancel but not verify for this account.
        assertTrue(!shown(row(toPay, 0), R.id.verify) && shown(row(toPay, 0), R.id.cancel));
    }

    @Test
    public void homeOrderListPagesWithHomesRefreshLayoutAndOpensDetail() throws Exception {
        addOrders(25);
        login();
        MainActivity main = start(MainActivity.class);
        ListView l = rows(main, R.id.listview);
        assertEquals(20, l.getCount());
        pull(main.findViewById(R.id.refreshLayout), false);
        runUntil(() -> l.getCount() == 33);
        // Row 1 maps to order id 2, which the detail screen receives as the orderId extra.
        l.performItemClick(row(l, 1), 1, 1);
        assertEquals("2", shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("orderId"));
    }

    @Test
    public void homeOrderListRowCancelsDeletesAndVerifies() throws Exception {
        shadowApp().grantPermissions(Manifest.permission.CAMERA);
        login();
        MainActivity main = start(MainActivity.class);
        ListView l = rows(main, R.id.listview);
        // The home list uses its own row and dialog ids: bar two cancels, bar one deletes, bar
        // three verifies.
        tap(row(l, 0), R.id.tv_bar_two);
        confirm(R.id.btn_confirm);
        toast("取消成功");
        runUntil(() -> "已取消".equals(text(row(l, 0), R.id.tv_status)));
        tap(row(l, 0), R.id.tv_bar_one);
        confirm(R.id.btn_confirm);
        toast("删除成功");
        // After the delete, the next order, still awaiting use, moves to the top.
        assertEquals("待使用", text(row(l, 0), R.id.tv_status));
        tap(row(l, 0), R.id.tv_bar_three);
        scan(main, "{\"verify\":true,\"order_id\":\"2\"}");
        Activity result = resultScreen(main);
        assertEquals("订单SN202400000002核销成功！", text(row(rows(result, R.id.listView), 0), R.id.orderText));
        runUntil(() -> "已完成".equals(text(row(l, 0), R.id.tv_status)));
    }

    @Test
    public void orderSearchFindsByKeyword() throws Exception {
        login();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.text_order);
        Activity s = followStarted(main);
        ListView l = rows(s, R.id.listview);
        assertEquals(8, l.getCount());
        search(s, "豆豆");
        // The keyword narrows the 8 orders to 2.
        waitFor(() -> l.getCount() == 2);
        assertEquals("豆豆爸爸", text(row(l, 1), R.id.nickname));
        search(s, "没有这个订单");
        waitFor(() -> l.getCount() == 0);
        // A keyword with no match empties the list and shows the empty view.
        assertTrue(shown(s.getWindow().getDecorView(), R.id.empty));
        search(s, "  ");
        // A keyword of only spaces brings back all 8, so blank input acts as no filter.
        waitFor(() -> l.getCount() == 8);
    }

    @Test
    public void orderSearchRowCancelsAndVerifiesTheBuyersOrders() throws Exception {
        shadowApp().grantPermissions(Manifest.permission.CAMERA);
        login();
        Activity s = start(OrderSearchActivity.class);
        ListView l = rows(s, R.id.listview);
        // Searching by the buyer's phone number lists that buyer's 2 orders.
        search(s, "13900000002");
        waitFor(() -> l.getCount() == 2);
        tap(row(l, 0), R.id.cancel);
        confirm(R.id.dialog_tips_confirm);
        toast("取消成功");
        // the order was paid, so it is refunded (status 4): cancelled, and it may be deleted
        waitFor(() -> "已取消".equals(text(row(l, 0), R.id.status)));
        assertTrue(shown(row(l, 0), R.id.delete));
        tap(row(l, 1), R.id.verify);
        // A code carrying user_id instead of order_id verifies that user's orders.
        scan(s, "{\"verify\":true,\"user_id\":\"2\"}");
        Activity result = resultScreen(s);
        assertEquals("订单SN202400000008核销成功！", text(row(rows(result, R.id.listView), 0), R.id.orderText));
        waitFor(() -> "已完成".equals(text(row(l, 1), R.id.status)));
    }

    @Test
    public void orderDetailCountsDownCancelsAndDeletesAndTheListReloads() throws Exception {
        MainActivity main = orderTab("merchant01");
        ListView l = rows(main, R.id.listView);
        l.performItemClick(row(l, 0), 0, 0);
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        // Robolectric does not launch started activities, so the detail screen is built from the
        // captured intent; its result code is later fed back to the list by hand.
        OrderDetailActivity d = start(OrderDetailActivity.class, open.intent);
        runUntil(() -> "待支付".equals(text(d, R.id.status_text)));
        // Matches a countdown between 20 and 29 minutes, shown as 00:2x:xx before the auto-cancel
        // text.
        assertTrue(text(d, R.id.countdown_text).matches("00:2\\d:\\d\\d后自动取消"));
        tap(d.getWindow().getDecorView(), R.id.cancel_button);
        confirm(R.id.confirm);
        toast("取消成功");
        runUntil(() -> "已取消".equals(text(d, R.id.status_text)));
        assertTrue(shown(d.getWindow().getDecorView(), R.id.cancelled_layout));
        tap(d.getWindow().getDecorView(), R.id.delete_button);
        confirm(R.id.confirm);
        toast("删除成功");
        assertTrue(d.isFinishing());
        // Passing the detail's result code back makes the tab reload, taking it from 8 rows to 7.
        shadowOf(main).receiveResult(open.intent, shadowOf(d).getResultCode(), null);
        runUntil(() -> l.getCount() == 7);
    }

    @Test
    public void yuansuoOrderDetailShowsEnrolAnswersAndConfirms() throws Exception {
        MainActivity main = orderTab("yuansuo01");
        click(main, R.id.institution_tab);
        ListView l = rows(main, R.id.listView);
        l.performItemClick(row(l, 0), 0, 0);
        OrderDetailActivity d = start(OrderDetailActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
        runUntil(() -> "待确认".equals(text(d, R.id.status_text)));
        // Each enrolment answer is a row; row 2 holds a grid of uploaded images.
        ListView answers = rows(d, R.id.enroll_list_view);
        assertEquals("王小雨", text(row(answers, 0), R.id.answer_text));
        GridView images = row(answers, 2).findViewById(R.id.scroll_grid_view);
        assertEquals(2, images.getCount());
        // Tapping image 1 opens the preview, which receives the whole image list in
        // extra_image_items.
        images.performItemClick(null, 1, 1);
        ArrayList<?> preview = (ArrayList<?>) shadowOf(d).getNextStartedActivityForResult().intent
                .getSerializableExtra("extra_image_items");
        // The path must end in the seeded upload file under any http host.
        assertTrue(((ImageItem) preview.get(1)).path.matches("http.*/upload/seed/hukou2.png"));
        tap(d.getWindow().getDecorView(), R.id.confirm_button);
        confirm(R.id.confirm);
        toast("确认成功");
        runUntil(() -> "待支付".equals(text(d, R.id.status_text)));
        assertTrue(shown(d.getWindow().getDecorView(), R.id.pending_pay_layout));
        // After confirmation the order awaits payment, and the verify button stays hidden.
        assertTrue(!shown(d.getWindow().getDecorView(), R.id.verify_button));
    }

    @Test
    public void orderDetailVerifiesByScan() throws Exception {
        shadowApp().grantPermissions(Manifest.permission.CAMERA);
        login();
        // Opened directly by orderId, with no list behind it.
        OrderDetailActivity d = start(OrderDetailActivity.class,
                new Intent(app, OrderDetailActivity.class).putExtra("orderId", "2"));
        runUntil(() -> "待使用".equals(text(d, R.id.status_text)));
        tap(d.getWindow().getDecorView(), R.id.verify_button);
        scan(d, "{\"verify\":true,\"order_id\":\"2\"}");
        runUntil(() -> "已完成".equals(text(d, R.id.status_text)));
        assertTrue(shown(d.getWindow().getDecorView(), R.id.completed_layout));
        // Verifying from the detail sets RESULT_OK so a list that opened it can reload.
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
        Intent result = shadowOf(d).getNextStartedActivity();
        assertEquals(VerificationOrderResultActivity.class.getName(), result.getComponent().getClassName());
        // order_sn holds a list, so String.valueOf prints it in brackets; here it has one entry.
        assertEquals("[SN202400000002]", String.valueOf(result.getSerializableExtra("order_sn")));
        // Once the scanner's start and the result screen's start are popped, the queue is empty.
        assertNull(shadowOf(d).getNextStartedActivity()); // no result screen opened before the verified scan
    }

    @Test
    public void orderTabScansAUsersCodeAndVerifiesAllTheirOrders() throws Exception {
        shadowApp().grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = orderTab("merchant01");
        click(main, R.id.micro_scanning_button);
        scan(main, "{\"verify\":true,\"user_id\":\"2\"}");
        Activity result = resultScreen(main);
        ListView sns = rows(result, R.id.listView);
        assertEquals("订单SN202400000002核销成功！", text(row(sns, 0), R.id.orderText));
        // Both orders of user 2 are verified in one scan, one row each.
        assertEquals("订单SN202400000008核销成功！", text(row(sns, 1), R.id.orderText));
        // The detail button is hidden when the result covers a user's code rather than one order.
        assertTrue(!shown(result.getWindow().getDecorView(), R.id.detailButton));
        click(main, R.id.personal_tab);
        // Only 1 order is left in the to-use tab after both were verified.
        assertEquals(1, rows(main, R.id.listView).getCount());
    }

    @Test
    public void groupBuyingTabsCountDownAndOpenTheDetail() throws Exception {
        login();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.text_group);
        GroupBookOrderActivity g = (GroupBookOrderActivity) followStarted(main);
        ListView all = rows(g, R.id.list_view);
        assertEquals(4, all.getCount());
        View forming = row(all, 0);
        assertEquals("待成团", text(forming, R.id.tv_status));
        assertEquals("乐乐妈妈等2人，差1人成团", text(forming, R.id.tv_group_join_info));
        // Countdowns are zero-padded HH:MM:SS starting at 22:5x.
        assertTrue(text(forming, R.id.tv_countdown).matches("22:5\\d:\\d\\d"));
        // Takes the on-screen child instead of a fresh adapter view, so the same TextView is read
        // again after time passes.
        TextView live = all.getChildAt(0).findViewById(R.id.tv_countdown);
        String before = live.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Fixed-width zero-padded digits make string order match time order, for example
        // "22:59:55" < "22:59:58".
        assertTrue(live.getText().toString().compareTo(before) < 0);
        click(g, R.id.radio_button2);
        // The tabs filter the 4 group orders: 1 in the second tab, one already formed in the
        // third, 2 in the fourth.
        assertEquals(1, rows(g, R.id.list_view).getCount());
        click(g, R.id.radio_button3);
        assertEquals("已成团", text(row(rows(g, R.id.list_view), 0), R.id.tv_status));
        click(g, R.id.radio_button4);
        assertEquals(2, rows(g, R.id.list_view).getCount());
        click(g, R.id.radio_button1);
        all.performItemClick(row(all, 0), 0, 0);
        GroupBookingOrderDetailActivity d = (GroupBookingOrderDetailActivity) followStarted(g);
        ListView members = rows(d, R.id.join_person_list);
        assertEquals("豆豆爸爸", text(row(members, 1), R.id.nick_name));
        // Each member row shows the amount paid with two decimals.
        assertEquals("实付：¥298.00", text(row(members, 1), R.id.payment));
        assertTrue(text(d, R.id.countdown).matches("剩余22:5\\d:\\d\\d后结束"));
        tap(row(members, 1), R.id.call_button);
        assertEquals("tel:13900000002", shadowOf(d).getNextStartedActivity().getData().toString());
    }

    // ---- rules and error paths

    @Test
    public void verificationRefusalsAndEmptyResults() throws Exception {
        shadowApp().grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = orderTab("merchant01");
        click(main, R.id.micro_scanning_button);
        scan(main, "{\"verify\":true,\"order_id\":\"4\"}");
        // Order 4 is in a state that cannot be verified, so only a refusal toast appears and no
        // screen opens.
        toast("该订单当前状态不可核销");
        assertNull(shadowOf(main).getNextStartedActivity());
        click(main, R.id.micro_scanning_button);
        // No toast or screen is checked for this code; the next scan call asserts only that the
        // scanner is the next for-result start.
        scan(main, "{\"verify\":false,\"order_id\":\"2\"}");
        click(main, R.id.micro_scanning_button);
        // User 7 has no verifiable orders, yet a result screen still opens, with an empty list.
        scan(main, "{\"verify\":true,\"user_id\":\"7\"}");
        Activity result = resultScreen(main);
        assertEquals(0, ((ListView) result.findViewById(R.id.listView)).getCount());
        click(main, R.id.personal_tab);
        // None of the refused scans verified anything, so the to-use tab still holds 3 orders.
        assertEquals(3, rows(main, R.id.listView).getCount());
    }

    @Test
    public void detailShowsTheServersRefusalWhenTheOrderChangedMeanwhile() throws Exception {
        login();
        OrderDetailActivity d = start(OrderDetailActivity.class,
                new Intent(app, OrderDetailActivity.class).putExtra("orderId", "1"));
        runUntil(() -> "待支付".equals(text(d, R.id.status_text)));
        final boolean[] done = new boolean[1];
        // Cancels order 1 directly through HttpUtil while the detail still shows it awaiting
        // payment, and waits until that request is done.
        HttpUtil.put("/api.php/api/order/1/cancel", new NetCallback() {
            @Override public void onRequestStart() { }
            @Override public void onRequestDone() { done[0] = true; }
            @Override public void handleData(String data) { }
        });
        waitFor(() -> done[0]);
        tap(d.getWindow().getDecorView(), R.id.cancel_button);
        confirm(R.id.confirm);
        // The screen's own cancel then gets the server's refusal as a toast, and its status text
        // is left unchanged.
        toast("该订单当前状态不可取消");
        assertEquals("待支付", text(d, R.id.status_text));
    }
}
