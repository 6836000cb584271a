/*
 * Tests the merchant wallet under Robolectric: the balances, the statement list with its type and
 * date filters and detail screens, withdrawal to a picked bank card with an SMS code, statement
 * paging, and adding or deleting bank cards along with the refusals. The static helpers at the top
 * are package-visible so another test class can reuse them. store() reaches into BackendServer by
 * reflection to insert records directly into the data it serves. smsCode() asks the same server
 * for the code it generated, because no message is really sent. The seeded account shows 1048.00
 * withdrawable and 100.00 frozen, with 8 statements and one bank card.
 */
package com.evtenix.preschooleducation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evtenix.preschooleducation.AppTestBase;
import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.activity.BalanceDrawActivity;
import com.evtenix.preschooleducation.activity.BankManagerActivity;
import com.evtenix.preschooleducation.activity.MainActivity;
import com.evtenix.preschooleducation.activity.MyWalletActivity;
import com.evtenix.preschooleducation.activity.WalletDetailDrawTypeActivity;
import com.evtenix.preschooleducation.activity.WalletDetailOrderTypeActivity;
import com.evtenix.preschooleducation.activity.WalletListActivity;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;

import backend.BackendServer;

/** Wallet, statements, withdrawal and bank cards, against the backend stand-in. */
public class WalletJobsTest extends AppTestBase {

    // ---- helpers shared with DistributionJobsTest ----

    /**
     * Like waitFor, but lets the main looper's clock run: the refresh layouts start loading after a
     * delay, and take new pulls only once their finishing animation is over (run here too).
     */
    static void settle(Callable<Boolean> condition) throws Exception {
        // After the condition holds, the main looper's clock is advanced by two seconds. This lets
        // delayed loads and finishing animations complete before the next pull.
        runUntil(condition);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(View root, int id, String s) {
        ((EditText) root.findViewById(id)).setText(s);
    }

    static int count(ListView lv) {
        // Returns 0 while no adapter is set, unlike the teacher tests' -1.
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
    }

    /** The row view the list's adapter makes for a position. */
    static View row(ListView lv, int position) {
        // Builds a fresh row view with no convert view on every call. Reading it shows what the
        // adapter binds for that position, not a view currently on screen.
        return lv.getAdapter().getView(position, null, lv);
    }

    static void clickRow(ListView lv, int position) {
        // Clicks the position with a freshly built row and the adapter's item id, then idles the
        // looper so any activity the click starts is recorded.
        lv.performItemClick(row(lv, position), position, lv.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void clickIn(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails the test unless the latest dialog is actually showing. Returns the dialog's decor
        // view so its children can be found by id.
        assertTrue("no dialog shown", d != null && d.isShowing());
        return d.getWindow().getDecorView();
    }

    /** Hands the result a finished activity set back to the one that started it for a result. */
    static void returnResult(Activity caller, Intent started, Activity finished) {
        // The finished activity's result code and result intent are passed to the caller through
        // receiveResult, keyed by the intent that started it. The looper is then idled so whatever
        // the caller does on the result runs.
        ShadowActivity done = shadowOf(finished);
        assertTrue("not finished", finished.isFinishing());
        shadowOf(caller).receiveResult(started, done.getResultCode(), done.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A collection of the stand-in's store, live (for data no app screen shows or makes). */
    static JSONArray store(BackendServer backend, String name) throws Exception {
        // Reads BackendServer's private store, then that store's private db, a JSONObject mapping
        // collection names to arrays. The array is returned as held, so anything added to it is
        // seen by the server's later requests.
        Field f = BackendServer.class.getDeclaredField("store");
        f.setAccessible(true);
        Object store = f.get(backend);
        Field db = store.getClass().getDeclaredField("db");
        db.setAccessible(true);
        return ((JSONObject) db.get(store)).getJSONArray(name);
    }

    /** The SMS code the stand-in last sent to a mobile (there is no SMS gateway). */
    String smsCode(String mobile) throws Exception {
        // Makes an HTTP GET to the backend's test endpoint on the loopback port. The scanner's \A
        // delimiter reads the whole body as one token, and the code is read from data.code.
        try (InputStream in = new URL("http://127.0.0.1:" + backend.port() + "/__test/sms?mobile=" + mobile).openStream()) {
            String body = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
            return JSON.parseObject(body).getJSONObject("data").getString("code");
        }
    }

    static Calendar day(int daysFromToday) {
        // Calendar.add carries over month and year boundaries. java.util months count from 0, so 1
        // is added for the calendar view's Calendar.
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.add(java.util.Calendar.DAY_OF_MONTH, daysFromToday);
        Calendar d = new Calendar();
        d.setYear(c.get(java.util.Calendar.YEAR));
        d.setMonth(c.get(java.util.Calendar.MONTH) + 1);
        d.setDay(c.get(java.util.Calendar.DAY_OF_MONTH));
        return d;
    }

    /** MyWalletActivity as Mine's wallet row and the wallet pushes open it, balances loaded. */
    private MyWalletActivity wallet() throws Exception {
        login();
        final MyWalletActivity w = start(MyWalletActivity.class);
        // The withdrawable amount contains a decimal point only once the balances have loaded.
        waitFor(() -> text(w, R.id.t_withdrawable_price).contains("."));
        return w;
    }

    private BalanceDrawActivity withdrawScreen(MyWalletActivity w) throws Exception {
        click(w, R.id.t_withdraw);
        final BalanceDrawActivity draw = (BalanceDrawActivity) followStarted(w);
        // Waits until the default card's label shows its tail digits, meaning the card has loaded.
        waitFor(() -> text(draw, R.id.txv_bank).contains("尾号"));
        return draw;
    }

    // ---- jobs ----

    @Test
    public void walletFromMineShowsBalancesAndOpensStatementsAndWithdrawal() throws Exception {
        login();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.rdo_my);
        click(main, R.id.wallet);
        final Activity w = followStarted(main);
        waitFor(() -> text(w, R.id.t_withdrawable_price).contains("."));
        // These are the seeded balances. The withdrawal screen repeats the withdrawable 1048.00.
        assertEquals("￥1678.00", text(w, R.id.t_total_price));
        assertEquals("￥1048.00", text(w, R.id.t_withdrawable_price));
        assertEquals("￥30.00", text(w, R.id.t_commission_price));
        assertEquals("￥100.00", text(w, R.id.t_frozen_price));
        assertEquals("￥500.00", text(w, R.id.t_withdrawn_price));
        click(w, R.id.t_wallet_list);
        assertEquals(WalletListActivity.class, followStarted(w).getClass());
        click(w, R.id.t_withdraw);
        Activity draw = followStarted(w);
        assertEquals("可提余额 1048.00元", text(draw, R.id.txv_amount));
    }

    @Test
    public void statementsFilterByTypeAndDateAndOpenTheirDetail() throws Exception {
        MyWalletActivity w = wallet();
        click(w, R.id.t_wallet_list);
        final Activity list = followStarted(w);
        final ListView lv = list.findViewById(R.id.list_view);
        // The 8 seeded statements split by type into 3, 3, 1 and 1.
        settle(() -> count(lv) == 8);
        // each type tab lists only its own rows: the type a row carries agrees with the one the filter sends
        int[] tabs = {R.id.draw_type_tab, R.id.order_type_tab, R.id.refund_type_tab, R.id.other_type_tab};
        String[] names = {"提现", "订单收入", "订单退款", "分销佣金"};
        int[] counts = {3, 3, 1, 1};
        for (int t = 0; t < tabs.length; t++) {
            click(list, R.id.type_filter_button);
            click(list, tabs[t]);
            final int n = counts[t];
            final String name = names[t];
            // Because of the title check, an earlier list that happens to have the same count
            // cannot satisfy the wait.
            settle(() -> count(lv) == n && text(row(lv, 0), R.id.tv_title).equals(name));
            for (int i = 0; i < n; i++) assertEquals(name, text(row(lv, i), R.id.tv_title));
        }
        // a withdrawal row opens the withdrawal detail
        click(list, R.id.type_filter_button);
        click(list, R.id.draw_type_tab);
        settle(() -> count(lv) == 3 && text(row(lv, 0), R.id.tv_title).equals("提现"));
        assertEquals("处理中", text(row(lv, 0), R.id.tv_status));
        clickRow(lv, 0);
        final Activity draw = followStarted(list);
        assertEquals(WalletDetailDrawTypeActivity.class, draw.getClass());
        // The first withdrawal row is still pending. Its detail shows the amount, a 2.00 fee and
        // the full card number.
        waitFor(() -> text(draw, R.id.status).equals("审核中"));
        assertEquals("-¥100.00", text(draw, R.id.feePrice));
        assertEquals("¥2.00", text(draw, R.id.handlingFee));
        assertEquals("中国工商银行 (6222020200112233445)", text(draw, R.id.bank));
        // a settled withdrawal shows its result as well
        clickRow(lv, 1);
        final Activity settled = followStarted(list);
        waitFor(() -> text(settled, R.id.status).equals("成功"));
        assertEquals(View.VISIBLE, settled.findViewById(R.id.status).getVisibility());
        // all types within the range picked in the calendar: the refund, income and commission of 3 and 2 days ago
        click(list, R.id.type_filter_button);
        click(list, R.id.all_type_tab);
        settle(() -> count(lv) == 8);
        click(list, R.id.date_filter_button);
        View cal = dialog();
        ((CalendarView) cal.findViewById(R.id.calendarView)).setSelectCalendarRange(day(-3), day(-2));
        clickIn(cal, R.id.tv_confirm);
        settle(() -> count(lv) == 3);
        Calendar a = day(-3), b = day(-2);
        assertEquals(a.getMonth() + "/" + a.getDay() + " - " + b.getMonth() + "/" + b.getDay(), text(list, R.id.date_range_text));
        // any other row opens the order detail (newest first: the refund of 3 days ago is last)
        assertEquals("订单退款", text(row(lv, 2), R.id.tv_title));
        clickRow(lv, 2);
        final Activity order = followStarted(list);
        assertEquals(WalletDetailOrderTypeActivity.class, order.getClass());
        waitFor(() -> text(order, R.id.orderSnText).equals("SN202400000006"));
        assertEquals("-¥599.00", text(order, R.id.priceText));
        assertEquals("音乐启蒙月卡", text(order, R.id.titleText));
    }

    @Test
    public void withdrawToAPickedCardLowersTheBalance() throws Exception {
        // A second card is inserted straight into the store before the wallet opens, so the card
        // picker lists 2.
        JSONObject card = JSON.parseObject("{\"id\":2,\"merchant_id\":1,\"bank_name\":\"招商银行\","
                + "\"bank_number\":\"6214830000001111\",\"real_name\":\"张明\",\"mobile\":\"13800000000\","
                + "\"id_card\":\"110101198501011234\",\"bank_addr\":\"\",\"create_time\":\"2024-01-01 00:00:00\"}");
        store(backend, "banks").add(card);
        MyWalletActivity w = wallet();
        BalanceDrawActivity draw = withdrawScreen(w);
        assertEquals("中国工商银行 (尾号3445)", text(draw, R.id.txv_bank));
        click(draw, R.id.ll_bank);
        // The intent has to be captured before followStarted consumes the started activity,
        // because returnResult matches the result to it.
        Intent pick = shadowOf(draw).peekNextStartedActivityForResult().intent;
        final Activity banks = followStarted(draw);
        final ListView lv = banks.findViewById(R.id.list_view);
        waitFor(() -> count(lv) == 2);
        clickRow(lv, 1);
        returnResult(draw, pick, banks);
        assertEquals("招商银行 (尾号1111)", text(draw, R.id.txv_bank));
        type(draw.getWindow().getDecorView(), R.id.edt_amount, "100");
        click(draw, R.id.txv_send_code);
        waitFor(() -> "短信发送成功".equals(lastToast()));
        type(draw.getWindow().getDecorView(), R.id.edt_code, smsCode("13800000000"));
        Intent drawIntent = new Intent(w, BalanceDrawActivity.class);
        click(draw, R.id.btn_draw);
        waitFor(draw::isFinishing);
        assertEquals("提交成功", lastToast());
        returnResult(w, drawIntent, draw);
        // 1048.00 less the 100 withdrawn leaves 948.00. The 100 joins the 100.00 already frozen,
        // giving 200.00.
        waitFor(() -> text(w, R.id.t_withdrawable_price).equals("￥948.00"));
        assertEquals("￥200.00", text(w, R.id.t_frozen_price));
        // the new statement: a pending withdrawal to the picked card
        click(w, R.id.t_wallet_list);
        final Activity list = followStarted(w);
        final ListView sl = list.findViewById(R.id.list_view);
        // The withdrawal adds a ninth statement, newest first at row 0, with the picked card in
        // its detail.
        settle(() -> count(sl) == 9);
        clickRow(sl, 0);
        final Activity detail = followStarted(list);
        waitFor(() -> text(detail, R.id.status).equals("审核中"));
        assertEquals("-¥100.00", text(detail, R.id.feePrice));
        assertEquals("招商银行 (6214830000001111)", text(detail, R.id.bank));
    }

    @Test
    public void withdrawRefusesEmptyFieldsAndShowsServerRefusals() throws Exception {
        MyWalletActivity w = wallet();
        final BalanceDrawActivity draw = withdrawScreen(w);
        View v = draw.getWindow().getDecorView();
        // The code is checked before the amount. An empty amount counts as 0, and 1048.01 is just
        // 0.01 over the balance.
        click(draw, R.id.btn_draw);
        assertEquals("请输入验证码", lastToast());
        type(v, R.id.edt_code, "0000");
        click(draw, R.id.btn_draw);
        assertEquals("提现金额不能为0", lastToast());
        type(v, R.id.edt_amount, "1048.01");
        click(draw, R.id.btn_draw);
        assertEquals("提现金额不足,请重新输入", lastToast());
        // The all button fills in the whole withdrawable amount, 1048.00.
        click(draw, R.id.txv_all);
        assertEquals("1048.00", text(draw, R.id.edt_amount));
        click(draw, R.id.txv_send_code);
        waitFor(() -> "短信发送成功".equals(lastToast()));
        String code = smsCode("13800000000");
        // This picks a value that differs from the real code: "1001" when the code is "1000",
        // otherwise "1000".
        type(v, R.id.edt_code, code.equals("1000") ? "1001" : "1000");
        click(draw, R.id.btn_draw);
        waitFor(() -> "验证码错误".equals(lastToast()));
        // the balance fell since the wallet was shown (a withdrawal made elsewhere): the server refuses
        store(backend, "statements").add(JSON.parseObject("{\"id\":99,\"merchant_id\":1,\"statement_type_id\":\"4\","
                + "\"statement_price\":\"-1000.00\",\"status\":\"0\",\"create_time\":\"2024-01-01 00:00:00\"}"));
        // A -1000.00 statement was inserted into the store after the screen loaded, so the
        // server's balance is now below the 1048.00 requested. The server refuses the correct
        // code, and the screen stays open.
        type(v, R.id.edt_code, code);
        click(draw, R.id.btn_draw);
        waitFor(() -> "可提现余额不足".equals(lastToast()));
        assertTrue(!draw.isFinishing());
    }

    @Test
    public void statementsLoadTheNextPageOnLoadMore() throws Exception {
        // 25 added statements plus the 8 seeded make 33. The first page shows 20 and loading more
        // brings 13. The added rows are dated earliest, so position 32 is one of them.
        JSONArray statements = store(backend, "statements");
        for (int i = 0; i < 25; i++) {
            statements.add(JSON.parseObject("{\"id\":" + (100 + i) + ",\"merchant_id\":1,\"statement_type_id\":\"3\","
                    + "\"statement_name\":\"订单收入\",\"statement_price\":\"1.00\",\"status\":\"1\","
                    + "\"create_time\":\"2020-01-01 00:00:00\"}"));
        }
        MyWalletActivity w = wallet();
        click(w, R.id.t_wallet_list);
        final Activity list = followStarted(w);
        final ListView lv = list.findViewById(R.id.list_view);
        settle(() -> count(lv) == 20);
        ((RefreshLayout) list.findViewById(R.id.list_refreshLayout)).autoLoadMore();
        settle(() -> count(lv) == 33);
        assertEquals("+¥1.00", text(row(lv, 32), R.id.tv_price));
    }

    @Test
    public void bankCardsListAddWithLookedUpNameAndDelete() throws Exception {
        MyWalletActivity w = wallet();
        BalanceDrawActivity draw = withdrawScreen(w);
        click(draw, R.id.ll_bank);
        final BankManagerActivity banks = (BankManagerActivity) followStarted(draw);
        final ListView lv = banks.findViewById(R.id.list_view);
        // The seeded card is listed by its tail digits.
        waitFor(() -> count(lv) == 1);
        assertEquals("尾号3445的储蓄卡", text(row(lv, 0), R.id.txv_time));
        click(banks, R.id.liner_two);
        // The add-card intent is captured before following it so the form's result can be returned
        // later.
        Intent add = shadowOf(banks).peekNextStartedActivityForResult().intent;
        final Activity form = followStarted(banks);
        View v = form.getWindow().getDecorView();
        type(v, R.id.et_bank_number, "6217001234567890123");
        // Tapping the bank name field looks the bank up from the typed number. The match is
        // offered in a picker that is confirmed with its done button.
        click(form, R.id.et_bank_name);
        waitFor(() -> v.findViewById(R.id.tv_done) != null && v.findViewById(R.id.tv_done).isShown());
        clickIn(v, R.id.tv_done);
        assertEquals("中国建设银行", text(form, R.id.et_bank_name));
        type(v, R.id.et_real_name, "张明");
        type(v, R.id.et_id_card, "11010119850101123X");
        type(v, R.id.et_mobile, "13911112222");
        click(form, R.id.tv_send_code);
        waitFor(() -> "短信发送成功".equals(lastToast()));
        type(v, R.id.et_verify_code, smsCode("13911112222"));
        click(form, R.id.btn_submit);
        waitFor(form::isFinishing);
        assertEquals("添加成功", lastToast());
        returnResult(banks, add, form);
        waitFor(() -> count(lv) == 2);
        assertEquals("中国建设银行", text(row(lv, 1), R.id.txv_name));
        // swipe a row open and delete it after the dialog
        row(lv, 0).findViewById(R.id.txv_delete).performClick();
        assertEquals("是否要删除银行卡", text(dialog(), R.id.txv_msg));
        clickIn(dialog(), R.id.btn_confirm);
        waitFor(() -> count(lv) == 1);
        assertEquals("删除成功", lastToast());
        assertEquals("中国建设银行", text(row(lv, 0), R.id.txv_name));
    }

    @Test
    public void addBankRefusesMissingInputsUnknownBanksWrongCodesAndDuplicates() throws Exception {
        MyWalletActivity w = wallet();
        BalanceDrawActivity draw = withdrawScreen(w);
        click(draw, R.id.ll_bank);
        Activity banks = followStarted(draw);
        click(banks, R.id.liner_two);
        final Activity form = followStarted(banks);
        View v = form.getWindow().getDecorView();
        click(form, R.id.et_bank_name);
        // The lookup needs a card number first. A number the server cannot match is refused, and
        // submit checks the code before anything else.
        assertEquals("请输入银行卡号", lastToast());
        type(v, R.id.et_bank_number, "9999001234567890");
        click(form, R.id.et_bank_name);
        waitFor(() -> "查询不到银行".equals(lastToast()));
        click(form, R.id.btn_submit);
        assertEquals("请输入验证码", lastToast());
        type(v, R.id.et_bank_number, "6222020200112233445");
        type(v, R.id.et_bank_name, "中国工商银行");
        type(v, R.id.et_real_name, "张明");
        type(v, R.id.et_id_card, "110101198501011234");
        type(v, R.id.et_mobile, "13911112222");
        click(form, R.id.tv_send_code);
        waitFor(() -> "短信发送成功".equals(lastToast()));
        String code = smsCode("13911112222");
        // This is the same wrong-code choice as in the withdrawal test.
        type(v, R.id.et_verify_code, code.equals("1000") ? "1001" : "1000");
        click(form, R.id.btn_submit);
        waitFor(() -> "验证码错误".equals(lastToast()));
        type(v, R.id.et_verify_code, code);
        click(form, R.id.btn_submit);
        // The form repeats the seeded card's number, so the server refuses it as already added.
        // The form stays open and the store still holds one card.
        waitFor(() -> "该银行卡已添加".equals(lastToast()));
        assertTrue(!form.isFinishing());
        assertEquals(1, store(backend, "banks").size());
    }
}
