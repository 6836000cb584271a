/*
 * Drives the app's promotion-monitoring screen, poster manager, poster application form with
 * WeChat Pay, and the list of the user's own applications, all under Robolectric, against a
 * backend whose in-memory store the tests read and change through reflection. Each test signs in,
 * opens a screen from MainActivity or from a built intent, follows the activities it starts, and
 * polls with await, which moves the main looper's clock 200 ms before each check. Rows are read by
 * asking a list's adapter for a fresh view, so checks rest on the adapter's data rather than on
 * what happened to be laid out. A payment is finished by marking the new order paid on the backend
 * and then handing WXPayEntryActivity a response intent built through the WeChat SDK's own send
 * path.
 */
package com.evtenix.preschooleducation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evtenix.preschooleducation.AppTestBase;
import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.activity.CommitPosterApplyActivity;
import com.evtenix.preschooleducation.activity.InfoShareDetailActivity;
import com.evtenix.preschooleducation.activity.MainActivity;
import com.evtenix.preschooleducation.activity.MyPosterApplyRecordActivity;
import com.evtenix.preschooleducation.activity.PosterApplyRecordDetailActivity;
import com.evtenix.preschooleducation.activity.PosterApplyResultActivity;
import com.evtenix.preschooleducation.activity.PosterListDetailActivity;
import com.evtenix.preschooleducation.activity.PosterManagerActivity;
import com.evtenix.preschooleducation.activity.PromotionMonitoringActivity;
import com.evtenix.preschooleducation.bean.PosterBean;
import com.evtenix.preschooleducation.fragment.PromotionFragment;
import com.evtenix.preschooleducation.wxapi.WXPayEntryActivity;
import com.haibin.calendarview.CalendarView;
import com.haibin.calendarview.RangeMonthView;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.time.Duration;

import backend.BackendServer;

/** Promotion radar, posters, poster applications paid with WeChat Pay, and my applications. */
@SuppressWarnings("unchecked")
public class PromotionJobsTest extends AppTestBase {

    @Before
    public void signIn() throws Exception {
        // Runs before every test, so each one starts from a signed-in session.
        login();
    }

    // ---------------------------------------------------------------- promotion radar

    @Test
    public void promotionListsVisitorsWithStayAndDistancePaged() throws Exception {
        // db() returns the store's own JSON object through reflection, so rows added here are part
        // of what the backend serves.
        JSONArray radars = db().getJSONArray("radars");
        for (int i = 0; i < 20; i++) { // 25 visits in all: a full first page and 5 more
            // Each copy clones the third seeded visit, so it keeps that visitor's fields and only
            // gets a new id from 100 upward.
            JSONObject v = (JSONObject) radars.getJSONObject(2).clone();
            v.put("id", 100 + i);
            // Dating the copies twenty days back, at minutes 10 to 29 (i = 0 gives 10:10:00),
            // keeps the seeded visits in the first rows the test reads.
            v.put("create_time", day(-20) + " 10:" + (10 + i) + ":00");
            radars.add(v);
        }
        PromotionMonitoringActivity promo = openPromotion();
        // locate caps the wait at 20 rows, so this waits for the first page of 20 out of the 25
        // visits.
        AdapterView<?> list = locate(promo, 25);
        assertEquals(20, list.getAdapter().getCount());
        View first = row(list, 0);
        assertEquals(radars.getJSONObject(0).getString("create_time"), text(first, R.id.tvTime));
        assertEquals("新来的妈妈在页面停留了2分35秒", text(first, R.id.desText));
        assertEquals("据您 1.11 km", text(first, R.id.distanceText));
        assertEquals("北京市朝阳区", text(first, R.id.locationText));
        assertTrue(text(first, R.id.tvTag).contains("新客户"));
        View third = row(list, 2);
        assertEquals("豆豆爸爸在页面停留了1小时02分03秒", text(third, R.id.desText));
        assertTrue(text(third, R.id.tvTag).contains("老客户"));
        // The third visit has no distance shown, while the first shows one.
        assertEquals(View.GONE, third.findViewById(R.id.distanceText).getVisibility());

        ((SmartRefreshLayout) promo.findViewById(R.id.refreshLayout)).autoLoadMore();
        // Loading more appends the last page to the same adapter: 20 + 5 = 25 rows.
        await(() -> list.getAdapter().getCount() == 25);
    }

    @Test
    public void tabsSplitNewAndReturningCustomers() throws Exception {
        PromotionMonitoringActivity promo = openPromotion();
        // Waits for the default tab's five rows before switching, so the tab clicks act on a
        // loaded screen.
        locate(promo, 5);
        click(promo, R.id.first_rb);
        // locate looks up the list of whichever tab fragment is visible, so after the click it
        // reads the new tab's list.
        AdapterView<?> fresh = locate(promo, 3);
        for (int i = 0; i < 3; i++) assertTrue(text(row(fresh, i), R.id.tvTag).contains("新客户"));
        click(promo, R.id.second_rb);
        // The two filtered tabs hold 3 + 2 rows, matching the 5 rows of the default tab.
        AdapterView<?> returning = locate(promo, 2);
        for (int i = 0; i < 2; i++) assertTrue(text(row(returning, i), R.id.tvTag).contains("老客户"));
    }

    @Test
    public void refusedLocationIsToldAndVisitorsStillListWithoutDistance() throws Exception {
        // Opened without openPromotion, so location is not granted ahead of time and the screen
        // has to ask for it.
        Activity main = start(MainActivity.class);
        click(main, R.id.text_monitor);
        PromotionMonitoringActivity promo = (PromotionMonitoringActivity) followStarted(main);
        ShadowActivity.PermissionsRequest asked = shadowOf(promo).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        // Gives the activity the answer the system would deliver once the user refuses.
        promo.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("没有授予定位权限,无法获取距离", lastToast());
        AdapterView<?> list = locate(promo, 5); // a failed fix still loads the list
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.distanceText).getVisibility());
    }

    @Test
    public void dateRangeFromCalendarFiltersVisitorsAndClearResets() throws Exception {
        PromotionMonitoringActivity promo = openPromotion();
        AdapterView<?> list = locate(promo, 5);
        // The head bar's right button opens the date-range dialog; idle lets it show before it is
        // fetched as the latest dialog.
        promo.getHeadBar().findViewById(R.id.tv_right).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_confirm).performClick(); // nothing picked: refused, dialog stays
        assertEquals("请选择完整的时间段", lastToast());
        assertTrue(dialog.isShowing());

        // Yesterday may fall in the previous month (on the 1st), so the calendar steps back a
        // month first, because tapDay only taps the month on show.
        Calendar y = Calendar.getInstance();
        y.add(Calendar.DAY_OF_MONTH, -1);
        if (y.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            dialog.findViewById(R.id.left_arrow).performClick();
        }
        tapDay(dialog, y); // start
        tapDay(dialog, y); // end: the one day of yesterday
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertFalse(dialog.isShowing());
        // The filter is applied asynchronously, so this waits for the one visit dated yesterday.
        await(() -> list.getAdapter().getCount() == 1);
        assertTrue(text(row(list, 0), R.id.desText).startsWith("豆豆爸爸"));
        // The range label and info strip belong to the visible tab's fragment, and the label reads
        // "yyyy-MM-dd 至 yyyy-MM-dd" as day() formats it.
        View fragment = tab(promo).getView();
        assertEquals(day(-1) + " 至 " + day(-1), text(fragment, R.id.tvTime));
        assertEquals(View.VISIBLE, fragment.findViewById(R.id.infoLayout).getVisibility());

        // Clearing drops the range and hides the strip again, so all five visits load.
        fragment.findViewById(R.id.clearButton).performClick();
        await(() -> list.getAdapter().getCount() == 5);
        assertEquals(View.GONE, fragment.findViewById(R.id.infoLayout).getVisibility());
    }

    @Test
    public void callVisitorAndOpenViewedArticle() throws Exception {
        PromotionMonitoringActivity promo = openPromotion();
        AdapterView<?> list = locate(promo, 5);
        View first = row(list, 0);
        first.findViewById(R.id.mobileButton).performClick();
        // The call button starts a dialer intent with the visitor's number rather than placing the
        // call.
        Intent dial = shadowOf(promo).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000007", dial.getDataString());

        assertEquals(View.GONE, row(list, 1).findViewById(R.id.goText).getVisibility()); // a service visit
        // The first visit is to an article, so its go link opens the article detail.
        first.findViewById(R.id.goText).performClick();
        Activity article = followStarted(promo);
        assertTrue(article instanceof InfoShareDetailActivity);
        // The detail loads asynchronously, so the view count text is awaited before the title is
        // checked.
        await(() -> shown(article, R.id.text_count).startsWith("浏览"));
        assertEquals("入园焦虑怎么办？五个小妙招", shown(article, R.id.text_title));
    }

    // ---------------------------------------------------------------- posters

    @Test
    public void posterTabsRowsDetailAndApplyForm() throws Exception {
        // openFromMine goes through the "my" tab and then taps the given entry.
        Activity manager = openFromMine(R.id.posterManager);
        assertTrue(manager instanceof PosterManagerActivity);
        // Waits for the two poster category rows.
        final AdapterView<?> rows = waitList(manager, R.id.listView, 2);
        assertEquals("招生海报", tabText(manager, 0));
        assertEquals("节日海报", tabText(manager, 1));
        View spring = row(rows, 0);
        assertEquals("春季招生", text(spring, R.id.tvTitle));
        AdapterView<?> grid = spring.findViewById(R.id.gridView);
        assertEquals(View.VISIBLE, grid.getVisibility());
        spring.findViewById(R.id.item_category).performClick(); // folds the row
        // row() builds a new view, so GONE here shows that the folded state is held by the adapter
        // and not only by the tapped view.
        assertEquals(View.GONE, row(rows, 0).findViewById(R.id.gridView).getVisibility());
        // The card comes from the grid captured before the fold; that grid view still has its
        // adapter.
        View card = grid.getAdapter().getView(0, null, grid);
        assertEquals("剩余使用次数: 2次", text(card, R.id.surplus_number));
        // Fires the grid's item listener for position 0, which opens the poster detail.
        grid.performItemClick(card, 0, 0);

        Activity detail = followStarted(manager);
        assertTrue(detail instanceof PosterListDetailActivity);
        await(() -> shown(detail, R.id.name).equals("春季招生模板A"));
        assertEquals("¥29.90", shown(detail, R.id.price));
        assertEquals("2次", shown(detail, R.id.surplus_number));
        assertEquals("1", shown(detail, R.id.use_number));
        click(detail, R.id.confirm_apply_poster);
        Activity form = followStarted(detail);
        assertTrue(form instanceof CommitPosterApplyActivity);
        // The detail passes the poster id to the form as a string extra.
        assertEquals("1", form.getIntent().getStringExtra("posterId"));
        assertEquals("提交申请（¥29.90）", shown(form, R.id.submitButton));
    }

    @Test
    public void applyUploadsImagesCreatesOrderPaysAndShowsInMyApplications() throws Exception {
        // The form already has both images picked, so the submit below goes past the image checks.
        CommitPosterApplyActivity form = applyForm("1");
        fill(form, "春季招生", "报名即送课", "蓝色");
        click(form, R.id.submitButton);
        // the order is made (nothing on the form shows it) and WeChat Pay tells the backend it is paid
        await(() -> posterOrders().size() == 4);
        // The store starts with three poster orders (see the count checks below), so the new order
        // is at index 3.
        paid(posterOrders().get(3).get("id"), "poster");

        // In the WeChat SDK's response codes, 0 means success.
        Activity wx = wechatPays(0);
        // The entry activity finishes itself once it has handled the response.
        assertTrue(wx.isFinishing());
        assertEquals("支付成功", lastToast());
        // The result screen is started from the form, not from the pay entry activity.
        Activity result = followStarted(form);
        assertTrue(result instanceof PosterApplyResultActivity);
        assertEquals("申请成功", shown(result, R.id.user_state));
        assertEquals(View.VISIBLE, result.findViewById(R.id.tip_layout).getVisibility());

        click(result, R.id.poster_apply_record);
        Activity mine = followStarted(result);
        assertTrue(mine instanceof MyPosterApplyRecordActivity);
        click(mine, R.id.rb_one); // 审核中
        AdapterView<?> reviewing = waitList(mine, R.id.gridView, 2);
        // Clicks position 0 without passing a view.
        reviewing.performItemClick(null, 0, 0);
        Activity detail = followStarted(mine);
        await(() -> shown(detail, R.id.title).equals("春季招生"));
        assertEquals("报名即送课", shown(detail, R.id.content));
        // For this application the save button stays hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.save).getVisibility());
        click(detail, R.id.logo); // the uploaded logo
        // extra_image_items is the image list handed to the preview.
        List<?> logo = (List<?>) shadowOf(detail).getNextStartedActivity().getSerializableExtra("extra_image_items");
        // The path has to be the CDN URL plus upload/, four digits, a slash and a word-character
        // name ending in .png, so the logo went through the upload rather than keeping its local
        // cache path.
        assertTrue(((ImageItem) logo.get(0)).path.matches(app.getCdnUrl() + "upload/\\d{4}/\\w+\\.png"));
    }

    @Test
    public void payFailureShowsFailedResultAndCancelStaysOnForm() throws Exception {
        CommitPosterApplyActivity form = applyForm("1");
        // -2 is the SDK's user-cancel code: only a toast appears and no result screen opens.
        wechatPays(-2);
        assertEquals("支付取消", lastToast());
        assertNull(shadowOf(form).getNextStartedActivity());
        // -1 is the SDK's general error code: a failed-state result screen opens from the form.
        wechatPays(-1);
        assertEquals("支付失败", lastToast());
        Activity result = followStarted(form);
        assertEquals("申请失败", shown(result, R.id.user_state));
        assertEquals(View.GONE, result.findViewById(R.id.tip_layout).getVisibility());
    }

    @Test
    public void applyFormRefusesMissingItemsInOrder() throws Exception {
        // Started with no images picked, so the first check to fail is the logo.
        CommitPosterApplyActivity form = start(CommitPosterApplyActivity.class, applyIntent("1"));
        String[] expected = {"请添加logo图片", "请添加二维码图片", "请填写海报标题", "请填写海报说明文字", "请填写申请备注"};
        for (int step = 0; step < expected.length; step++) {
            // Each step supplies what the previous step was refused for, so the next missing item
            // is the one reported.
            if (step == 1) pick(form, R.id.logoImage, 201);
            if (step == 2) pick(form, R.id.qrImage, 202);
            // Content of spaces only is still refused, so blank text counts as missing.
            if (step == 3) fill(form, "标题", "  ", "");
            if (step == 4) fill(form, "标题", "说明", " ");
            click(form, R.id.submitButton);
            assertEquals(expected[step], lastToast());
        }
        // No refused submit made an order; the seeded three are still all there.
        assertEquals(3, posterOrders().size());
    }

    @Test
    public void usedUpPosterIsRefusedAndServerRefusalIsShown() throws Exception {
        // Only the id is set; the detail screen fetches the rest, including the remaining count
        // shown.
        PosterBean used = new PosterBean();
        used.id = "2"; // max 1 use, already paid once
        Intent intent = new Intent(app, PosterListDetailActivity.class).putExtra("bean", used);
        Activity detail = start(PosterListDetailActivity.class, intent);
        await(() -> shown(detail, R.id.surplus_number).equals("0次"));
        click(detail, R.id.confirm_apply_poster);
        assertEquals("剩余使用次数不足,请申请其他类型", lastToast());
        assertNull(shadowOf(detail).getNextStartedActivity());

        CommitPosterApplyActivity form = applyForm("4"); // its application period has ended
        fill(form, "六一", "快乐", "无");
        click(form, R.id.submitButton);
        // This refusal comes back from the server as a toast once the submit is answered.
        await(() -> "该海报已过申请期限".equals(lastToast()));
        // A refused application leaves no order behind.
        assertEquals(3, posterOrders().size());
    }

    // ---------------------------------------------------------------- my applications

    @Test
    public void myApplicationsOpenRepliedDetailPreviewAndSaveImages() throws Exception {
        // Reaches the store's upload map by reflection; each entry holds the file bytes and its
        // content type.
        Map<String, Object[]> files = (Map<String, Object[]>) get(get(backend, BackendServer.class, "store"), "uploads");
        files.put("upload/t/a.png", new Object[]{png(8), "image/png"}); // two finished images told apart by size
        files.put("upload/t/b.png", new Object[]{png(16), "image/png"});
        // The reply on the first poster order lists both images, in this order.
        db().getJSONArray("posterOrders").getJSONObject(0).put("reply", JSONArray.parse("['upload/t/a.png','upload/t/b.png']"));
        Activity manager = openFromMine(R.id.posterManager);
        click(manager, R.id.look_apply_record);
        Activity mine = followStarted(manager);
        // The replied tab holds just that one application.
        AdapterView<?> replied = waitList(mine, R.id.gridView, 1);
        View cell = replied.getAdapter().getView(0, null, (ViewGroup) replied);
        assertEquals("春季招生模板B", text(cell, R.id.name));
        assertEquals("已回复", text(cell, R.id.type));
        replied.performItemClick(cell, 0, 0);
        Activity detail = followStarted(mine);
        assertTrue(detail instanceof PosterApplyRecordDetailActivity);
        await(() -> shown(detail, R.id.title).equals("春季招生火热进行中"));
        assertEquals("¥19.90", shown(detail, R.id.price));

        // Tapping the result image opens the image picker's preview, starting with the first reply
        // image.
        click(detail, R.id.res_image);
        Intent preview = shadowOf(detail).getNextStartedActivity();
        assertEquals(ImagePreviewDelActivity.class.getName(), preview.getComponent().getClassName());
        List<?> shown = (List<?>) preview.getSerializableExtra("extra_image_items");
        assertEquals(app.getCdnUrl() + "upload/t/a.png", ((ImageItem) shown.get(0)).path);

        // Write permission and mounted external storage are both set so the save can write into
        // DCIM.
        shadowApp().grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // DCIM is created ahead of time, so listFiles below returns an array.
        final File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dcim.mkdirs();
        // The count before saving, so the wait below counts only the toasts the save raises.
        int toasts = ShadowToast.shownToastCount();
        click(detail, R.id.save);
        await(() -> ShadowToast.shownToastCount() == toasts + 2); // one toast a save
        assertEquals("图片保存成功！", lastToast());
        File[] saved = dcim.listFiles(); // both finished images, not one of them twice
        assertEquals(2, saved.length);
        assertTrue(saved[0].length() != saved[1].length());
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing()); // no progress left up
    }

    // ---------------------------------------------------------------- helpers

    /** As waitFor, also letting the main looper's clock run (the refresh layouts start loading after a delay). */
    private static void await(Callable<Boolean> condition) throws Exception {
        // Each poll advances the main looper by 200 ms and runs what falls due, so delayed loads
        // get to fire.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return condition.call();
        });
    }

    /**
     * Runs what is already due on the main looper without moving its clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Activity openFromMine(int entry) throws Exception {
        Activity main = start(MainActivity.class);
        click(main, R.id.rdo_my);
        click(main, entry);
        return followStarted(main);
    }

    private PromotionMonitoringActivity openPromotion() throws Exception {
        // Location is granted in advance, so the screen opens without a permission prompt.
        shadowApp().grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShopJobsTest.setLocation(39.92, 116.41); // the device's location, which each tab's client reports
        Activity main = start(MainActivity.class);
        click(main, R.id.text_monitor); // home tab entry
        return (PromotionMonitoringActivity) followStarted(main);
    }

    /** The fragment of the tab shown (the first, with a pager); null before any. */
    private static Fragment tab(Activity a) {
        // Returns the first fragment, in the manager's order, that is not hidden and has a view.
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (!f.isHidden() && f.getView() != null) return f;
        }
        return null;
    }

    /** The visible tab loads once its location client reports: with a fix, or a failure without distances. */
    private AdapterView<?> locate(Activity a, int rows) throws Exception {
        // Pages hold 20 rows, so asking for 25 waits for 20.
        return waitList(a, R.id.listView, Math.min(rows, 20));
    }

    /** The list of the tab shown, once it has that many rows. */
    private static AdapterView<?> waitList(Activity a, int id, int rows) throws Exception {
        // A one-element array, because the lambda cannot assign to a local.
        final AdapterView<?>[] list = new AdapterView<?>[1];
        await(() -> {
            // The lookup is repeated on every poll, because the visible tab and its view can
            // change between polls.
            list[0] = tab(a) == null ? null : tab(a).getView().findViewById(id);
            // The count must match exactly, so a list that has already loaded more rows does not
            // pass.
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() == rows;
        });
        return list[0];
    }

    private static View row(AdapterView<?> list, int i) {
        // A null convertView makes the adapter build a new view from its current data.
        return ((ListAdapter) list.getAdapter()).getView(i, null, (ViewGroup) list);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String shown(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String tabText(Activity a, int i) {
        return ((com.google.android.material.tabs.TabLayout) a.findViewById(R.id.tablayout)).getTabAt(i).getText().toString();
    }

    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        // Formats dates as yyyy-MM-dd with a fixed locale, to compare with the app's date labels.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
    }

    /** Taps a day of the month the dialog's calendar shows (weeks start on Sunday). */
    private static void tapDay(Dialog dialog, Calendar day) {
        CalendarView calendar = dialog.findViewById(R.id.calendar_view);
        RangeMonthView month = null;
        // Keeps the last RangeMonthView among the calendar's children.
        for (int i = 0; i < calendar.getChildCount(); i++) {
            if (calendar.getChildAt(i) instanceof RangeMonthView) month = (RangeMonthView) calendar.getChildAt(i);
        }
        // Runs pending main-looper work before the month view's size is read.
        idle();
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Cell index is the weekday of the 1st (Sunday gives 0) plus the day minus one; e.g. a
        // month starting on Wednesday (4) and day 10 gives 3 + 9 = 12, column 5 of row 1.
        int index = first.get(Calendar.DAY_OF_WEEK) - 1 + day.get(Calendar.DAY_OF_MONTH) - 1;
        // The month is split into a grid of 7 columns and 6 rows.
        float w = month.getWidth() / 7f, h = month.getHeight() / 6f;
        // Only an up event is sent, at the centre of the chosen cell.
        MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, (index % 7 + 0.5f) * w, (index / 7 + 0.5f) * h, 0);
        month.dispatchTouchEvent(up);
        up.recycle();
    }

    private Intent applyIntent(String posterId) {
        Intent intent = new Intent(app, CommitPosterApplyActivity.class); // as PosterListDetailActivity sends it
        intent.putExtra("posterId", posterId);
        // The price goes as a string, the form shows it in its submit button as ¥29.90.
        intent.putExtra("price", "29.90");
        return intent;
    }

    /** The apply form with logo and QR picked. */
    private CommitPosterApplyActivity applyForm(String posterId) throws Exception {
        CommitPosterApplyActivity form = start(CommitPosterApplyActivity.class, applyIntent(posterId));
        // The logo and QR use different request numbers, which also name their cache files.
        pick(form, R.id.logoImage, 201);
        pick(form, R.id.qrImage, 202);
        return form;
    }

    /** Taps the image, then answers the picker the app opens with one picked picture. */
    private void pick(Activity form, int image, int request) throws Exception {
        click(form, image);
        // Takes the picker intent the tap started, so the result below answers that same request.
        Intent picker = shadowOf(form).getNextStartedActivity();
        // One file per request number, so the logo and the QR are different files.
        File file = new File(app.getCacheDir(), "pick" + request + ".png");
        FileOutputStream out = new FileOutputStream(file);
        // Writes a short fixed byte sequence to serve as the picked file.
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        out.close();
        ImageItem item = new ImageItem();
        item.path = file.getAbsolutePath();
        ArrayList<ImageItem> items = new ArrayList<ImageItem>();
        items.add(item);
        // Replies to the picker intent with result code 1004 and the one-item list under
        // extra_result_items.
        shadowOf(form).receiveResult(picker, 1004, new Intent().putExtra("extra_result_items", items));
        // Lets the form handle the result before the caller goes on.
        idle();
    }

    private static void fill(Activity form, String title, String content, String remark) {
        ((EditText) form.findViewById(R.id.titleEdit)).setText(title);
        ((EditText) form.findViewById(R.id.contentEdit)).setText(content);
        ((EditText) form.findViewById(R.id.remarkEdit)).setText(remark);
    }

    /**
     * WeChat itself can't be had: this builds the pay response intent WeChat sends back (through the
     * SDK's own channel, as sent from WeChat's package) and launches the app's WXPayEntryActivity with it.
     */
    private Activity wechatPays(int errCode) throws Exception {
        // The response fields are written into a bundle the same way the SDK carries them between
        // apps.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.prepayId = "wx0001";
        // extData is the tag the response carries back with it.
        resp.extData = "PosterPay";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = bundle;
        args.launchMode = 0; // a plain startActivity, not through a PendingIntent
        final Intent[] sent = new Intent[1];
        // A context that reports WeChat's package name and captures the intent instead of
        // launching it, so send builds exactly the intent WeChat would send.
        Context wechat = new ContextWrapper(app) {
            @Override public String getPackageName() { return "com.tencent.mm"; }
            @Override public void startActivity(Intent intent) { sent[0] = intent; }
        };
        // send reports whether it produced and started the intent; only then is sent[0] set.
        assertTrue(MMessageActV2.send(wechat, args));
        // Launches the app's entry activity with the captured intent, and idle lets it handle the
        // response.
        Activity wx = start(WXPayEntryActivity.class, sent[0]);
        idle();
        return wx;
    }

    private static byte[] png(int size) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank square bitmap compressed as PNG; sizes 8 and 16 give files of different lengths,
        // so the two saved images can be told apart.
        Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private JSONObject db() throws Exception {
        // Two reflective reads: BackendServer's store field, then that store's db field.
        return (JSONObject) get(get(backend, BackendServer.class, "store"), "db");
    }

    private List<JSONObject> posterOrders() throws Exception {
        // Read fresh from the store on each call, so counts taken after a submit reflect new
        // orders.
        return db().getJSONArray("posterOrders").toJavaList(JSONObject.class);
    }

    private static Object get(Object o, String name) throws Exception {
        // Looks the field up on the object's runtime class, so it finds only fields declared on
        // that class.
        return get(o, o.getClass(), name);
    }

    private static Object get(Object o, Class<?> c, String name) throws Exception {
        // getDeclaredField finds only fields declared on c itself, which is why the backend's
        // store is read through BackendServer.class.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
