/*
 * Drives the teacher screens end to end under Robolectric against the backend that AppTestBase
 * runs. It covers the two shelf tabs with paging and refresh, moving a teacher between tabs,
 * deleting, editing and adding through the four-step form, the first step's validation and the
 * drafts the steps keep. The row, dialog, image-pick, result-return and store helpers come from
 * ShopJobsTest. Most tests start with mien(), which opens the teacher screen from MainActivity.
 * The tests expect the seeded data to put two teachers on shelf and one off shelf.
 */
package com.evtenix.preschooleducation.jobs;

import static com.evtenix.preschooleducation.jobs.ShopJobsTest.clickAddImage;
import static com.evtenix.preschooleducation.jobs.ShopJobsTest.clickRow;
import static com.evtenix.preschooleducation.jobs.ShopJobsTest.confirmDialog;
import static com.evtenix.preschooleducation.jobs.ShopJobsTest.idle;
import static com.evtenix.preschooleducation.jobs.ShopJobsTest.nextScreen;
import static com.evtenix.preschooleducation.jobs.ShopJobsTest.pick;
import static com.evtenix.preschooleducation.jobs.ShopJobsTest.returnResult;
import static com.evtenix.preschooleducation.jobs.ShopJobsTest.row;
import static com.evtenix.preschooleducation.jobs.ShopJobsTest.store;
import static com.evtenix.preschooleducation.jobs.ShopJobsTest.stored;
import static com.evtenix.preschooleducation.jobs.ShopJobsTest.text;
import static com.evtenix.preschooleducation.jobs.ShopJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.contrarywind.view.WheelView;
import com.evtenix.preschooleducation.AppTestBase;
import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.activity.AddTeacherEndStepActivity;
import com.evtenix.preschooleducation.activity.AddTeacherFirstStepActivity;
import com.evtenix.preschooleducation.activity.AddTeacherSecondStepActivity;
import com.evtenix.preschooleducation.activity.AddTeacherThirdStepActivity;
import com.evtenix.preschooleducation.activity.ChooseTeacherTagActivity;
import com.evtenix.preschooleducation.activity.MainActivity;
import com.evtenix.preschooleducation.activity.TeacherMienActivity;
import com.evtenix.preschooleducation.fragment.TeacherListFragment;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/** Teachers. */
public class TeacherJobsTest extends AppTestBase {

    /**
     * Logs in before MainActivity starts, taps the teacher entry, and returns the activity that
     * this tap launched.
     */
    private TeacherMienActivity mien() throws Exception {
        login();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.text_teacher);
        return (TeacherMienActivity) followStarted(main);
    }

    /** The teacher list of tab 0 (on shelf) or tab 1 (off shelf). */
    private static ListView tab(TeacherMienActivity m, int i) {
        // Collects the TeacherListFragment instances in the order the fragment manager holds them.
        // The tests ask for index 1 only after clicking the second tab's radio button, so both
        // lists are present by then.
        List<Fragment> lists = new ArrayList<>();
        for (Fragment f : m.getSupportFragmentManager().getFragments()) {
            if (f instanceof TeacherListFragment) lists.add(f);
        }
        return lists.get(i).getView().findViewById(R.id.list);
    }

    private static String rowText(ListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    private static int count(ListView list) {
        // Returns -1 while no adapter is set, so a wait for a count of 0 cannot pass before the
        // list has loaded.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    @Test
    public void teacherListsPageAndRefresh() throws Exception {
        // Adds 21 on-shelf teachers to the two seeded ones, 23 in all, which is more than one page
        // of 20. Row 0 is still a seeded teacher afterwards, so the added rows list after the
        // seeded ones.
        for (int i = 0; i < 21; i++) {
            store(backend, "add", new Class<?>[]{String.class, JSONObject.class}, "teachers", JSONObject.parseObject(
                    "{merchant_id:1,name:'老师" + i + "',position:'助教',teaching_years:'2',is_shelf:1,create_time:'2001-01-01 00:00:00'}"));
        }
        TeacherMienActivity m = mien();
        ListView on = tab(m, 0);
        RefreshLayout refresh = m.findViewById(R.id.refresh_layout);
        // Waits for both the first page of 20 and the end of the refresh animation, because a
        // refresh layout that is still busy does not take a new pull.
        runUntil(() -> count(on) == 20 && refresh.getState() == RefreshState.None);
        assertEquals("李老师", rowText(on, 0, R.id.name));
        assertEquals("音乐老师 | 5年教龄", rowText(on, 0, R.id.content));
        // autoLoadMore returns true once a load has started. The second page holds the remaining 3
        // rows, giving 23.
        assertTrue(refresh.autoLoadMore());
        runUntil(() -> count(on) == 23 && refresh.getState() == RefreshState.None);
        // A refresh reloads only the first page, so the count falls back from 23 to 20.
        assertTrue(refresh.autoRefresh());
        runUntil(() -> count(on) == 20);

        // The off-shelf tab's list is looked up only after this click, and it shows the single
        // seeded off-shelf teacher.
        click(m, R.id.radio_btn_second_scene);
        ListView off = tab(m, 1);
        runUntil(() -> count(off) == 1);
        assertEquals("赵老师", rowText(off, 0, R.id.name));
    }

    @Test
    public void shelfOffMovesATeacherToTheOtherTab() throws Exception {
        TeacherMienActivity m = mien();
        ListView on = tab(m, 0);
        runUntil(() -> count(on) == 2);
        // The shelf button on row 0 asks for confirmation first. Confirming takes that teacher off
        // the on-shelf list, so the other seeded teacher moves up to row 0.
        row(on, 0).findViewById(R.id.shelf).performClick();
        assertEquals("是否要下架该老师", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        confirmDialog(R.id.confirm);
        runUntil(() -> count(on) == 1);
        assertEquals("王老师", rowText(on, 0, R.id.name));

        click(m, R.id.radio_btn_second_scene);
        ListView off = tab(m, 1);
        // The off-shelf tab now holds its seeded teacher plus the one just moved, at position 1.
        // That row's button offers putting the teacher back on shelf.
        runUntil(() -> count(off) == 2);
        assertEquals("李老师", rowText(off, 1, R.id.name));
        assertEquals("上架", rowText(off, 1, R.id.shelf));
        row(off, 1).findViewById(R.id.shelf).performClick();
        confirmDialog(R.id.confirm);
        // Putting the teacher back restores the starting counts: 1 off shelf and 2 on shelf.
        runUntil(() -> count(off) == 1 && count(on) == 2);
    }

    @Test
    public void deleteNeedsTheConfirmDialog() throws Exception {
        TeacherMienActivity m = mien();
        ListView on = tab(m, 0);
        runUntil(() -> count(on) == 2);
        row(on, 1).findViewById(R.id.delete).performClick();
        assertEquals("是否要删除该老师", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        // Cancel closes the dialog without a request, so the count is checked at once with no
        // wait.
        confirmDialog(R.id.cancel);
        assertEquals(2, count(on));

        row(on, 1).findViewById(R.id.delete).performClick();
        confirmDialog(R.id.confirm);
        runUntil(() -> count(on) == 1);
        assertEquals("已删除", lastToast());
        RefreshLayout refresh = m.findViewById(R.id.refresh_layout);
        // The refresh layout has to be idle before autoRefresh can start a new pull. A full reload
        // that still lists one teacher shows the delete reached the server, not just the adapter.
        runUntil(() -> refresh.getState() == RefreshState.None);
        assertTrue(refresh.autoRefresh());
        runUntil(() -> refresh.getState() == RefreshState.None);
        assertEquals(1, count(on));
        assertEquals("李老师", rowText(on, 0, R.id.name));
    }

    /** Goes through steps two to four with what they show, and submits. */
    private AddTeacherEndStepActivity nextSteps(AddTeacherFirstStepActivity first) throws Exception {
        // Presses next on the first, second and third steps, following the activity each press
        // starts, and returns the end step without submitting.
        click(first, R.id.tv_next);
        AddTeacherSecondStepActivity second = (AddTeacherSecondStepActivity) followStarted(first);
        click(second, R.id.tv_next);
        AddTeacherThirdStepActivity third = (AddTeacherThirdStepActivity) followStarted(second);
        click(third, R.id.tv_next);
        return (AddTeacherEndStepActivity) followStarted(third);
    }

    /** Hands the end step's result back along the steps to the screen that opened the first. */
    private static void unwind(Activity opener, Activity... steps) {
        // Hands results back from the last step to the first. With four steps: third receives
        // end's result, then second receives third's, then first receives second's, and finally
        // the opener receives first's.
        for (int i = steps.length - 1; i > 0; i--) returnResult(steps[i - 1], steps[i]);
        returnResult(opener, steps[0]);
    }

    @Test
    public void editingLoadsATeacherAndUpdatesIt() throws Exception {
        TeacherMienActivity m = mien();
        ListView on = tab(m, 0);
        runUntil(() -> count(on) == 2);
        // Tapping the edit area of row 1 opens the first step with that teacher's id as an extra.
        // The form is filled from the server asynchronously, which is why the name is awaited.
        row(on, 1).findViewById(R.id.edit_layout).performClick();
        AddTeacherFirstStepActivity first = (AddTeacherFirstStepActivity) followStarted(m);
        assertEquals("1", first.getIntent().getStringExtra("id"));
        waitFor(() -> text(first, R.id.et_name).equals("王老师"));
        assertEquals("1990-05-12", text(first, R.id.et_birthday));
        assertEquals("金牌教师", text(first, R.id.et_tag));
        assertTrue(((RadioButton) first.findViewById(R.id.rb_female)).isChecked());
        // Only the position is changed. Every other field, including the images, is submitted as
        // it was loaded.
        type(first, R.id.et_position, "高级感统训练师");

        click(first, R.id.tv_next);
        AddTeacherSecondStepActivity second = (AddTeacherSecondStepActivity) followStarted(first);
        ListView certs = second.findViewById(R.id.lv_certificate);
        // The second and third steps show the certificate and training rows that came with the
        // loaded teacher.
        assertEquals("感统训练师证书", ((EditText) row(certs, 0).findViewById(R.id.et_name)).getText().toString());
        click(second, R.id.tv_next);
        AddTeacherThirdStepActivity third = (AddTeacherThirdStepActivity) followStarted(second);
        ListView trains = third.findViewById(R.id.lv_certificate);
        assertEquals("蒙氏教育培训", ((EditText) row(trains, 0).findViewById(R.id.et_name)).getText().toString());
        click(third, R.id.tv_next);
        AddTeacherEndStepActivity end = (AddTeacherEndStepActivity) followStarted(third);
        click(end, R.id.tv_submit);
        waitFor(end::isFinishing);
        assertEquals("修改成功", lastToast());
        unwind(m, first, second, third, end);
        // The row reflects the new position once the results have unwound back to the list. The
        // teaching years were not edited and keep their loaded value.
        runUntil(() -> rowText(on, 1, R.id.content).equals("高级感统训练师 | 8年教龄"));
        // No image was picked again, so the stored record keeps the portrait, certificate and
        // health image paths it had before the edit.
        JSONObject t = stored(backend, "teachers", "id", 1);
        assertEquals("upload/seed/t1.png", t.getString("portrait"));
        assertEquals("upload/seed/cert1.png", t.getJSONArray("certificate").getJSONObject(0).getString("img"));
        assertEquals("[\"upload/seed/health1.png\"]", t.getJSONArray("healthy").toJSONString());
    }

    private static void pickBirthday(AddTeacherFirstStepActivity first, int year, int month, int day) {
        click(first, R.id.et_birthday);
        // The date picker opens inside the activity's own window, so its wheels are found through
        // the decor view.
        View picker = first.getWindow().getDecorView();
        ((WheelView) picker.findViewById(R.id.year)).setCurrentItem(year - 1900);
        ((WheelView) picker.findViewById(R.id.month)).setCurrentItem(month - 1);
        ((WheelView) picker.findViewById(R.id.day)).setCurrentItem(day - 1);
        picker.findViewById(R.id.tv_confirm).performClick();
    }

    /** Fills row 0 of a certificate or training list: a name and a picked image. */
    private static void fillRow(Activity step, View row, String name, String image) throws Exception {
        ((EditText) row.findViewById(R.id.et_name)).setText(name);
        // The name is set first. Then the image view is tapped and the looper is idled so the
        // image request is out before pick answers it.
        row.findViewById(R.id.iv_pic).performClick();
        idle();
        pick(step, image);
    }

    @Test
    public void addingATeacherGoesThroughFourStepsAndListsIt() throws Exception {
        TeacherMienActivity m = mien();
        ListView on = tab(m, 0);
        runUntil(() -> count(on) == 2);
        click(m, R.id.ll_add_teacher);
        AddTeacherFirstStepActivity first = (AddTeacherFirstStepActivity) followStarted(m);
        click(first, R.id.iv_head);
        pick(first, "head.png");
        type(first, R.id.et_name, "孙老师");
        click(first, R.id.rb_male);
        pickBirthday(first, 1992, 6, 15);
        assertEquals("1992-06-15", text(first, R.id.et_birthday));
        type(first, R.id.et_position, "美术老师");
        type(first, R.id.et_teaching_years, "3");
        type(first, R.id.et_intro, "擅长儿童画。");
        click(first, R.id.et_tag);
        // Tapping the tag field opens the tag chooser. Once its 4 tags have loaded, the row at
        // position 1 is chosen and its result is handed back to the first step.
        ChooseTeacherTagActivity tags = (ChooseTeacherTagActivity) followStarted(first);
        ListView tagList = tags.findViewById(R.id.listView);
        runUntil(() -> count(tagList) == 4);
        clickRow(tagList, 1);
        returnResult(first, tags);
        assertEquals("双语教师", text(first, R.id.et_tag));

        click(first, R.id.tv_next);
        AddTeacherSecondStepActivity second = (AddTeacherSecondStepActivity) followStarted(first);
        ListView certs = second.findViewById(R.id.lv_certificate);
        fillRow(second, row(certs, 0), "普通话证书", "cert.png");
        click(second, R.id.tv_next);
        AddTeacherThirdStepActivity third = (AddTeacherThirdStepActivity) followStarted(second);
        ListView trains = third.findViewById(R.id.lv_certificate);
        fillRow(third, row(trains, 0), "安全培训", "train.png");
        click(third, R.id.tv_next);
        AddTeacherEndStepActivity end = (AddTeacherEndStepActivity) followStarted(third);
        click(end, R.id.tv_submit);
        // The end step refuses to submit while no health image is attached, and it stays open
        // until one is added.
        assertEquals("请添加健康证明图片", lastToast());
        clickAddImage(end, R.id.rv_images);
        pick(end, "health.png");
        click(end, R.id.tv_submit);
        waitFor(end::isFinishing);
        assertEquals("添加成功", lastToast());
        unwind(m, first, second, third, end);

        // The new teacher appears at row 0 of the on-shelf list, making 3.
        runUntil(() -> count(on) == 3);
        assertEquals("孙老师", rowText(on, 0, R.id.name));
        assertEquals("美术老师 | 3年教龄", rowText(on, 0, R.id.content));
        JSONObject t = stored(backend, "teachers", "name", "孙老师");
        // Choosing the male button stores gender "1", the birthday is stored with a midnight time
        // part, and the tag chosen at position 1 is stored as "2". Picked images are stored under
        // upload paths.
        assertEquals("1", t.getString("gender"));
        assertEquals("1992-06-15 00:00:00", t.getString("birthday"));
        assertEquals("2", t.getString("tag"));
        assertTrue(t.getString("portrait").startsWith("upload/"));
        assertEquals("普通话证书", t.getJSONArray("certificate").getJSONObject(0).getString("name"));
        assertTrue(t.getJSONArray("certificate").getJSONObject(0).getString("img").startsWith("upload/"));
        assertEquals("安全培训", t.getJSONArray("train").getJSONObject(0).getString("name"));
        assertEquals(1, t.getJSONArray("healthy").size());
    }

    @Test
    public void firstStepRefusesMissingFieldsInFormOrder() throws Exception {
        TeacherMienActivity m = mien();
        click(m, R.id.ll_add_teacher);
        AddTeacherFirstStepActivity first = (AddTeacherFirstStepActivity) followStarted(m);
        click(first, R.id.tv_next);
        assertEquals("请选择头像", lastToast());
        click(first, R.id.iv_head);
        pick(first, "head.png");
        click(first, R.id.tv_next);
        assertEquals("请填写姓名", lastToast());
        type(first, R.id.et_name, "孙老师");
        click(first, R.id.tv_next);
        assertEquals("请选择性别", lastToast());
        click(first, R.id.rb_female);
        click(first, R.id.tv_next);
        assertEquals("请选择出生日期", lastToast());
        pickBirthday(first, 1992, 6, 15);
        click(first, R.id.tv_next);
        assertEquals("请填写老师职位", lastToast());
        type(first, R.id.et_position, "美术老师");
        click(first, R.id.tv_next);
        assertEquals("请填写教龄", lastToast());
        type(first, R.id.et_teaching_years, "3");
        click(first, R.id.tv_next);
        assertEquals("请填写简介", lastToast());
        type(first, R.id.et_intro, "擅长儿童画。");
        click(first, R.id.tv_next);
        assertEquals("请选择教师标签", lastToast());
        // With the tag still missing, next starts no activity.
        assertNull(nextScreen(first));
    }

    @Test
    public void rowsKeepTheirOwnNamesAndStepDraftsComeBack() throws Exception {
        login();
        // opened as the first step opens it when adding
        AddTeacherSecondStepActivity second = start(AddTeacherSecondStepActivity.class);
        // A certificate row needs both a name and an image before next is accepted.
        click(second, R.id.tv_next);
        assertEquals("请将图片和名称填写完整", lastToast());
        ListView certs = second.findViewById(R.id.lv_certificate);
        // The view row() builds here is later passed back to the adapter as the convert view for
        // position 1. This mimics how a ListView reuses a row view.
        View recycled = row(certs, 0);
        fillRow(second, recycled, "证书A", "a.png");
        click(second, R.id.tv_add);
        // the list binds the same row view again for the new row: typing there must not rename row 0
        certs.getAdapter().getView(1, recycled, certs);
        // This writes the second name into the reused view. Row 0 must keep its own name, which is
        // checked below on a freshly started step.
        fillRow(second, recycled, "证书B", "b.png");
        click(second, R.id.tv_next);
        AddTeacherThirdStepActivity third = (AddTeacherThirdStepActivity) followStarted(second);
        ((EditText) row(third.findViewById(R.id.lv_certificate), 0).findViewById(R.id.et_name)).setText("培训A");
        // The back button finishes the third step. The training name typed before it is kept as a
        // draft and shown again when the step is reopened.
        click(third, R.id.tv_back);
        assertTrue(third.isFinishing());

        click(second, R.id.tv_next);
        AddTeacherThirdStepActivity thirdAgain = (AddTeacherThirdStepActivity) followStarted(second);
        assertEquals("培训A", ((EditText) row(thirdAgain.findViewById(R.id.lv_certificate), 0).findViewById(R.id.et_name)).getText().toString());
        click(second, R.id.tv_back);
        // A brand-new instance of the second step restores both certificate rows with their own
        // names. The draft therefore outlives the activity that wrote it.
        AddTeacherSecondStepActivity secondAgain = start(AddTeacherSecondStepActivity.class);
        ListView restored = secondAgain.findViewById(R.id.lv_certificate);
        assertEquals(2, count(restored));
        assertEquals("证书A", ((EditText) row(restored, 0).findViewById(R.id.et_name)).getText().toString());
        assertEquals("证书B", ((EditText) row(restored, 1).findViewById(R.id.et_name)).getText().toString());
    }
}
