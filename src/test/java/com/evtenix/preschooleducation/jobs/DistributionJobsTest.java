/*
 * Tests the distribution and evaluation screens with static helpers shared from WalletJobsTest.
 * Each test reaches its screen through fromHome, which logs in, starts the main screen and follows
 * the chosen Home entry. Some tests change backend records with store before opening a screen.
 * Most check changed records afterwards with rec. Tabbed screens are inspected through the view of
 * whichever fragment is currently not hidden, so a tab click must come before shownFragment.
 */
package com.evtenix.preschooleducation.jobs;

import static com.evtenix.preschooleducation.jobs.WalletJobsTest.clickIn;
import static com.evtenix.preschooleducation.jobs.WalletJobsTest.clickRow;
import static com.evtenix.preschooleducation.jobs.WalletJobsTest.count;
import static com.evtenix.preschooleducation.jobs.WalletJobsTest.day;
import static com.evtenix.preschooleducation.jobs.WalletJobsTest.dialog;
import static com.evtenix.preschooleducation.jobs.WalletJobsTest.row;
import static com.evtenix.preschooleducation.jobs.WalletJobsTest.settle;
import static com.evtenix.preschooleducation.jobs.WalletJobsTest.store;
import static com.evtenix.preschooleducation.jobs.WalletJobsTest.text;
import static com.evtenix.preschooleducation.jobs.WalletJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.contrarywind.view.WheelView;
import com.evtenix.preschooleducation.AppTestBase;
import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.activity.DistributionDetailActivity;
import com.evtenix.preschooleducation.activity.DistributionMoreActivity;
import com.evtenix.preschooleducation.activity.EvaluateActivity;
import com.evtenix.preschooleducation.activity.MainActivity;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;

import org.junit.Test;

import java.util.List;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/** Distribution and evaluations, against the backend stand-in. */
public class DistributionJobsTest extends AppTestBase {

    /** The screen a Home entry opens. */
    private Activity fromHome(int entry) throws Exception {
        // Every screen opened this way has a session, so the tests need not log in themselves.
        login();
        MainActivity main = start(MainActivity.class);
        click(main, entry);
        return followStarted(main);
    }

    /** The root view of the shown fragment of a tabbed screen. */
    private static View shownFragment(Activity a) {
        // Tabbed screens keep every tab's fragment and hide the others. The first fragment that is
        // not hidden and has a view is taken as the current one.
        List<Fragment> fs = ((FragmentActivity) a).getSupportFragmentManager().getFragments();
        for (Fragment f : fs) {
            if (!f.isHidden() && f.getView() != null) return f.getView();
        }
        // No visible fragment with a view means the tab switch has not happened.
        throw new AssertionError("no fragment shown");
    }

    private static void search(View root, int id, String name) {
        EditText e = root.findViewById(id);
        e.setText(name);
        // Fires the editor's search action as the keyboard's search key would, and then runs the
        // queued main-looper work.
        e.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Linear search by integer id. Null means no record has that id, which is how deletions are
     * asserted.
     */
    private static JSONObject rec(List<Object> rows, int id) {
        for (Object o : rows) {
            if (((JSONObject) o).getIntValue("id") == id) return (JSONObject) o;
        }
        return null;
    }

    // ---- distribution ----

    @Test
    public void distributorsWithTotalsAndCommissionRecordsInAPickedRange() throws Exception {
        final Activity dm = fromHome(R.id.text_distribution);
        final ListView lv = dm.findViewById(R.id.lv_view);
        // Two distributor rows and a total count of 3. The first row holds 2 orders worth 1198.00
        // of the 1347.00 total, which leaves 1 order worth 149.00 for the second.
        settle(() -> count(lv) == 2 && text(dm, R.id.tv_total_number).equals("3"));
        assertEquals("1347.00", text(dm, R.id.tv_total_price));
        View first = row(lv, 0);
        assertEquals("豆豆爸爸", text(first, R.id.tv_nickname));
        assertEquals("分销总量：2", text(first, R.id.tv_number));
        assertEquals("分销总额：¥1198.00", text(first, R.id.tv_price));
        click(dm, R.id.tv_more);
        final Activity more = followStarted(dm);
        assertEquals(DistributionMoreActivity.class, more.getClass());
        final ListView ml = more.findViewById(R.id.lv_view);
        settle(() -> count(ml) == 2);
        click(more, R.id.tv_date_range);
        View cal = dialog();
        // The range covers the three days before today through today.
        Calendar from = day(-3), to = day(0);
        ((CalendarView) cal.findViewById(R.id.cv_dialog_time_picker)).setSelectCalendarRange(from, to);
        clickIn(cal, R.id.tv_dialog_affirm);
        // Only one commission record falls in the range.
        settle(() -> count(ml) == 1);
        assertEquals("+¥30.00", text(row(ml, 0), R.id.tv_price));
        assertEquals("豆豆爸爸", text(row(ml, 0), R.id.tv_nickname));
        // The label shows both dates with two-digit month and day, joined by the range word.
        assertEquals(String.format("%d-%02d-%02d 至 %d-%02d-%02d", from.getYear(), from.getMonth(), from.getDay(),
                to.getYear(), to.getMonth(), to.getDay()), text(more, R.id.tv_date_range));
    }

    @Test
    public void distributorOrdersSortedAndServicesCommissionEditedAndDeleted() throws Exception {
        // Record 4's commission is raised to 50.00 before the screen loads, so sorting by
        // commission puts that order clearly on top.
        rec(store(backend, "distributionRecords"), 4).put("commission", "50.00");
        Activity dm = fromHome(R.id.text_distribution);
        final ListView lv = dm.findViewById(R.id.lv_view);
        settle(() -> count(lv) == 2);
        clickRow(lv, 1);
        final Activity detail = followStarted(dm);
        assertEquals(DistributionDetailActivity.class, detail.getClass());
        assertEquals("安安奶奶", text(detail, R.id.tv_nickname));
        // orders: newest first, then by commission after the sort picker
        final ListView orders = detail.findViewById(R.id.lv);
        settle(() -> count(orders) == 2);
        // Newest first, the top order is the closed one with 30.00.
        assertEquals("¥30.00", text(row(orders, 0), R.id.tv_money_rate));
        assertEquals("已关闭", text(row(orders, 0), R.id.tv_status));
        click(detail, R.id.iv_filter);
        View picker = detail.getWindow().getDecorView();
        ((WheelView) picker.findViewById(R.id.options1)).setCurrentItem(1);
        clickIn(picker, R.id.tv_finish);
        settle(() -> text(row(orders, 0), R.id.tv_money_rate).equals("¥50.00"));
        assertEquals("已完成", text(row(orders, 0), R.id.tv_status));
        // services this distributor sold: edit one's commission, delete another
        click(detail, R.id.rb_member);
        // The services tab's fragment is looked up only after the tab click has shown it.
        final ListView services = shownFragment(detail).findViewById(R.id.list_view);
        settle(() -> count(services) == 2);
        assertEquals("感统训练体验课", text(row(services, 0), R.id.title));
        assertEquals("拼团", text(row(services, 0), R.id.subtitle));
        row(services, 0).findViewById(R.id.commission).performClick();
        type(dialog(), R.id.et_commission, "12");
        clickIn(dialog(), R.id.confirm);
        waitFor(() -> "修改成功".equals(lastToast()));
        // The input "12" is saved on the backend as "12.00".
        assertEquals("12.00", rec(store(backend, "distributionServices"), 1).getString("commission"));
        row(services, 1).findViewById(R.id.del).performClick();
        assertEquals("是否要删除该服务", text(dialog(), R.id.dialog_subtitle));
        clickIn(dialog(), R.id.confirm);
        // Deleting a service asks for confirmation. The list shrinks only after the server reply,
        // so the test waits for the count.
        waitFor(() -> count(services) == 1);
        assertEquals("已移除", lastToast());
        assertEquals("感统训练体验课", text(row(services, 0), R.id.title));
        assertEquals(null, rec(store(backend, "distributionServices"), 2));
    }

    @Test
    public void commissionAndDateRangeChecks() throws Exception {
        Activity dm = fromHome(R.id.text_distribution);
        final ListView lv = dm.findViewById(R.id.lv_view);
        settle(() -> count(lv) == 2);
        click(dm, R.id.tv_more);
        Activity more = followStarted(dm);
        click(more, R.id.tv_date_range);
        // Confirming with no range picked is refused before any request.
        clickIn(dialog(), R.id.tv_dialog_affirm);
        assertEquals("请选择完整的时间段", lastToast());
        // The distributor screen is still alive, so its list can be used again to open the first
        // distributor, who has one service.
        clickRow(lv, 0);
        Activity detail = followStarted(dm);
        click(detail, R.id.rb_member);
        final ListView services = shownFragment(detail).findViewById(R.id.list_view);
        settle(() -> count(services) == 1);
        row(services, 0).findViewById(R.id.commission).performClick();
        View d = dialog();
        // An empty amount is refused at once. 600 exceeds the service price, so the server refuses
        // it and the dialog stays open.
        clickIn(d, R.id.confirm);
        assertEquals("请输入金额", lastToast());
        type(d, R.id.et_commission, "600");
        clickIn(d, R.id.confirm);
        waitFor(() -> "佣金不能高于服务价格".equals(lastToast()));
        assertTrue(d.isShown());
        // The stored commission is unchanged after the refusal.
        assertEquals("30.00", rec(store(backend, "distributionServices"), 2).getString("commission"));
    }

    // ---- evaluations ----

    @Test
    public void storeReviewsSearchedAndRepliedTeacherReviewsSearched() throws Exception {
        final EvaluateActivity ev = (EvaluateActivity) fromHome(R.id.text_evaluate);
        final View store = shownFragment(ev);
        final ListView lv = store.findViewById(R.id.list_view);
        // Three store reviews. The header title counts them, and the score shows beside them.
        settle(() -> count(lv) == 3);
        assertEquals("评价数量(3)", ev.headBar.getTitleView().getText().toString());
        assertEquals("4.5分", text(store, R.id.store_score_text));
        search(store, R.id.search_name, "小雨");
        settle(() -> count(lv) == 1);
        View r = row(lv, 0);
        assertEquals("体验课很有收获。", text(r, R.id.content));
        // The reply button shows only on a review without a reply.
        assertEquals(View.VISIBLE, r.findViewById(R.id.reply_btn).getVisibility());
        r.findViewById(R.id.reply_btn).performClick();
        assertEquals(View.VISIBLE, store.findViewById(R.id.reply_input_layout).getVisibility());
        type(store, R.id.et_content, "谢谢您的评价");
        clickIn(store, R.id.submit);
        // The row shows the reply as soon as the server accepts it, and the input area closes.
        waitFor(() -> text(row(lv, 0), R.id.reply).equals("谢谢您的评价"));
        assertEquals(View.GONE, store.findViewById(R.id.reply_input_layout).getVisibility());
        // the reply is on the stand-in: a new search shows it from there
        search(store, R.id.search_name, "");
        settle(() -> count(lv) == 3);
        search(store, R.id.search_name, "小雨");
        settle(() -> count(lv) == 1);
        r = row(lv, 0);
        assertEquals("小星星早教中心回复: ", text(r, R.id.reply_name));
        assertEquals("谢谢您的评价", text(r, R.id.reply));
        assertEquals(View.GONE, r.findViewById(R.id.reply_btn).getVisibility());
        // teacher reviews
        click(ev, R.id.right_rate_btn);
        final View teachers = shownFragment(ev);
        final ListView tl = teachers.findViewById(R.id.list_view);
        settle(() -> count(tl) == 2);
        assertEquals("评价数量(2)", ev.headBar.getTitleView().getText().toString());
        search(teachers, R.id.edt_search, "王");
        settle(() -> count(tl) == 1);
        assertEquals("王老师", text(row(tl, 0), R.id.tv_teacher_name));
        // The experience line joins the teacher's role and years with " | ".
        assertEquals("感统训练师 | 8", text(row(tl, 0), R.id.tv_teacher_exp));
    }

    @Test
    public void replyNeedsTextAndASearchWithoutMatchShowsEmpty() throws Exception {
        EvaluateActivity ev = (EvaluateActivity) fromHome(R.id.text_evaluate);
        final View store = shownFragment(ev);
        final ListView lv = store.findViewById(R.id.list_view);
        settle(() -> count(lv) == 3);
        row(lv, 1).findViewById(R.id.reply_btn).performClick();
        // Whitespace-only text is refused at once and the reply input stays open.
        type(store, R.id.et_content, "   ");
        clickIn(store, R.id.submit);
        assertEquals("请输入内容", lastToast());
        assertEquals(View.VISIBLE, store.findViewById(R.id.reply_input_layout).getVisibility());
        search(store, R.id.search_name, "没有这个人");
        // A search with no match empties the list. It shows the empty text and sets the header
        // count to 0.
        settle(() -> count(lv) == 0);
        assertEquals("暂无评价哦~", text(store, R.id.empty));
        assertEquals("评价数量(0)", ev.headBar.getTitleView().getText().toString());
    }
}
