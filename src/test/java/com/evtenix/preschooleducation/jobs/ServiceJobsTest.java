/*
 * Exercises publishing and managing services through the app's own screens, starting from a
 * logged-in MainActivity. Tests fill the three publishing steps and check list rows, toasts,
 * dialogs, stored records and what is sent to WeChat. Screens are chained by hand: followStarted
 * picks up each child activity, and returnTo feeds a finished child's result back to its parent,
 * deepest screen first. Most helpers idle the main looper after a click. settle polls while
 * advancing the looper clock so that timers and delayed dialogs fire. stored reads the backend's
 * store by reflection for data no screen shows.
 */
package com.evtenix.preschooleducation.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.contrarywind.view.WheelView;
import com.evtenix.preschooleducation.AppTestBase;
import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.activity.BaseActivity;
import com.evtenix.preschooleducation.activity.MainActivity;
import com.evtenix.preschooleducation.activity.ServiceManagerActivity;
import com.evtenix.preschooleducation.app.BaseApplication;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Services and courses publishing, run from the app's start against the backend stand-in. */
public class ServiceJobsTest extends AppTestBase {

    // ------------------------------------------------------------ helpers

    /** waitFor, letting the app's timers (auto refresh, delayed dialogs) run as well. */
    static void settle(Callable<Boolean> condition) throws Exception {
        // Each poll first advances the main looper clock by 50 ms, so delayed runnables such as
        // the list's auto refresh come due while the condition is awaited.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.call();
        });
    }

    /** Home tab, "服务管理" entry, listed tab loaded. */
    ServiceManagerActivity openManager(String account) throws Exception {
        // Waits until the listed tab shows at least one row, so callers can read row 0 straight
        // away.
        loginAs(account);
        Activity main = start(MainActivity.class);
        click(main, R.id.text_service_manager);
        ServiceManagerActivity mgr = (ServiceManagerActivity) followStarted(main);
        settle(() -> rows(mgr) > 0);
        return mgr;
    }

    /**
     * Uses the merchant01 account, whose listed tab holds the two services the tests below name.
     */
    ServiceManagerActivity openManager() throws Exception {
        return openManager("merchant01");
    }

    /** The manager's "+" entry: step 1 of a new service. */
    Activity newService(String account) throws Exception {
        ServiceManagerActivity mgr = openManager(account);
        // The "+" layout starts the first publishing step, which is returned unfinished for the
        // test to fill.
        click(mgr, R.id.layout_push_service);
        return followStarted(mgr);
    }

    /** The list of the tab on show. */
    static ListView list(Activity a) {
        // Walks the fragment container from its last child down and returns the list of the first
        // visible child, so the tab on show wins over hidden ones. It returns null when no child
        // is visible.
        ViewGroup c = a.findViewById(R.id.layout_fragment_container);
        for (int i = c.getChildCount() - 1; i >= 0; i--) {
            if (c.getChildAt(i).getVisibility() == View.VISIBLE) return c.getChildAt(i).findViewById(R.id.service_manager_listview);
        }
        return null;
    }

    static int rows(Activity a) {
        ListView l = list(a);
        // Returns 0 while no tab is visible or before the adapter is set, which lets settle poll
        // before the first load.
        return l == null || l.getAdapter() == null ? 0 : l.getAdapter().getCount();
    }

    static View row(Activity a, int i) {
        ListView l = list(a);
        // Asks the adapter for a fresh view of position i instead of reading the ListView's
        // children, so the row reflects the adapter's data at call time whether or not the list
        // has been laid out.
        return l.getAdapter().getView(i, null, l);
    }

    /**
     * Same as row but for any AbsListView found by id, including grids and lists on screens
     * without tabs.
     */
    static View rowOf(Activity a, int listId, int i) {
        AbsListView l = a.findViewById(listId);
        return l.getAdapter().getView(i, null, l);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void tap(View v, int id) {
        v.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Clicks the view and checks the screen refused with this toast, starting nothing. */
    static void refuses(Activity a, int id, String toast) {
        // Drains every start already queued, so the peek below can only see a start caused by this
        // click.
        while (shadowOf(a).getNextStartedActivity() != null) { }
        click(a, id);
        assertEquals(toast, lastToast());
        assertNull(shadowOf(a).peekNextStartedActivity());
    }

    /** The showing dialog that holds the view id. */
    static Dialog dialogWith(int id) {
        // Searches newest first and skips dialogs no longer showing, since the shadow's list also
        // holds dismissed ones. It returns null when no showing dialog holds the id.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) return shown.get(i);
        }
        return null;
    }

    static void confirmDialog(int id) {
        // Throws a NullPointerException when no showing dialog holds the id, which makes a missing
        // dialog fail the test at once.
        dialogWith(id).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pullToRefresh(Activity a) throws Exception {
        // The refresh layout is the list's direct parent. Waiting for state None first means the
        // new refresh starts from idle rather than during an earlier refresh or load.
        RefreshLayout pull = (RefreshLayout) list(a).getParent();
        settle(() -> pull.getState() == RefreshState.None);
        pull.autoRefresh();
    }

    /**
     * Chooser screens use this head-bar text as their confirm: with nothing selected it only
     * toasts, and with a selection it finishes with a result.
     */
    static void headBarRight(Activity a) {
        ((BaseActivity) a).getHeadBar().findViewById(R.id.tv_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void itemClick(AbsListView l, int pos) {
        // Passes a freshly built row view and uses the position as the item id, so the list's
        // item-click listener sees position pos.
        l.performItemClick(l.getAdapter().getView(pos, null, l), pos, pos);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A picture on the phone. */
    static File picture() throws Exception {
        // Writes a real 4x4 PNG to a temp file, so any path handed to the app points at a
        // decodable image.
        File f = File.createTempFile("pic", ".png");
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** The image picker the screen opened hands back this many pictures. */
    static void pickPictures(Activity a, int count) throws Exception {
        // Consumes the next started intent and requires it to be the picker grid. It then answers
        // that request with RESULT_CODE_ITEMS and count items, each backed by its own temp
        // picture.
        Intent req = shadowOf(a).getNextStartedActivity();
        assertEquals(ImageGridActivity.class.getName(), req.getComponent().getClassName());
        ArrayList<ImageItem> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ImageItem item = new ImageItem();
            item.path = picture().getAbsolutePath();
            items.add(item);
        }
        shadowOf(a).receiveResult(req, ImagePicker.RESULT_CODE_ITEMS, new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The child screen has finished: its result goes back to the screen that started it. */
    static void returnTo(Activity parent, Activity child) {
        // When a step refused to close, the failure message carries the last toast so the refusal
        // is visible.
        assertTrue("still open: " + child + " " + lastToast(), child.isFinishing());
        // Delivering the result against the child's launch intent lets the parent's
        // onActivityResult receive the child's result code and data.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a tile of an image grid; -1 is the add tile at the end. */
    static void tapTile(Activity a, int gridId, int pos) {
        // Creates and binds a holder itself instead of reading laid-out children. A negative pos
        // binds the last item, for example position 1 when the grid holds one picture and the add
        // tile.
        RecyclerView rv = a.findViewById(gridId);
        RecyclerView.Adapter ad = rv.getAdapter();
        RecyclerView.ViewHolder vh = ad.createViewHolder(rv, 0);
        ad.bindViewHolder(vh, pos < 0 ? ad.getItemCount() - 1 : pos);
        vh.itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ViewGroup windowContent(Activity a) {
        return a.getWindow().getDecorView().findViewById(android.R.id.content);
    }

    /** Turns the wheels of the picker on show to these rows and confirms with its button. */
    static void pick(Activity a, int confirmId, int... rowsOfWheels) {
        // The newest child of the content view is taken as the picker, so this works only while
        // the picker to be used was added last. Wheels are set in order options1, options2,
        // options3, and any wheel without a given row keeps its current row.
        ViewGroup content = windowContent(a);
        View picker = content.getChildAt(content.getChildCount() - 1);
        int[] wheels = {R.id.options1, R.id.options2, R.id.options3};
        for (int i = 0; i < rowsOfWheels.length; i++) {
            ((WheelView) picker.findViewById(wheels[i])).setCurrentItem(rowsOfWheels[i]);
        }
        picker.findViewById(confirmId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** WeChat is not installed here: its API object records what the app sends it. */
    List<Object> wechatSent() throws Exception {
        final List<Object> sent = new ArrayList<>();
        // The proxy collects each sendReq argument and answers boolean methods with true, int
        // methods with 0 and all others with null. The returned list fills as the app sends, so
        // tests read it after the share has run.
        Object api = Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class[]{IWXAPI.class}, (p, m, args) -> {
            if (m.getName().equals("sendReq")) sent.add(args[0]);
            return m.getReturnType() == boolean.class ? Boolean.TRUE : m.getReturnType() == int.class ? 0 : null;
        });
        // wxApi is private in BaseApplication, so it is set by reflection before the screens that
        // share are opened.
        Field f = BaseApplication.class.getDeclaredField("wxApi");
        f.setAccessible(true);
        f.set(app, api);
        return sent;
    }

    /** Picture saving: the permission granted, and the gallery folder a phone has. */
    static void allowSaving() {
        // Grants the write permission, reports external storage as mounted and makes sure DCIM
        // exists, so savedPictures reads the folder the app saves into.
        shadowApp().grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
    }

    static int savedPictures() {
        // list() gives null when the folder is missing, which is counted as zero pictures.
        String[] names = new File(Environment.getExternalStorageDirectory(), "DCIM").list();
        return names == null ? 0 : names.length;
    }

    /** A table of the stand-in's store (for what no screen of the app shows). */
    JSONArray stored(String table) throws Exception {
        // Reaches the backend's private store field and its private list(String) method by
        // reflection and returns that table as a JSONArray.
        Field f = backend.getClass().getDeclaredField("store");
        f.setAccessible(true);
        Object store = f.get(backend);
        Method list = store.getClass().getDeclaredMethod("list", String.class);
        list.setAccessible(true);
        return (JSONArray) list.invoke(store, table);
    }

    /**
     * Builds the calendar library's own Calendar type, not java.util's, with the year, month and
     * day that setSelectCalendarRange compares.
     */
    static Calendar day(int y, int m, int d) {
        Calendar c = new Calendar();
        c.setYear(y);
        c.setMonth(m);
        c.setDay(d);
        return c;
    }

    // ------------------------------------------------------------ publishing steps as the user fills them

    /** Qualification: first certified category, then its child at this row. */
    static void chooseCategory(Activity first, int childRow) throws Exception {
        // The certified grid loads asynchronously, so it is awaited before its first entry is
        // tapped. The child screen's row is then chosen, and results are returned child first,
        // then the qualification screen, so the first step receives the category. childRow 1
        // yields the category text asserted in publishNewServiceInThreeStepsListsIt.
        click(first, R.id.editCategory);
        Activity quals = followStarted(first);
        AbsListView certified = quals.findViewById(R.id.gv_certified);
        settle(() -> certified.getAdapter().getCount() > 0);
        itemClick(certified, 0);
        Activity child = followStarted(quals);
        itemClick(child.findViewById(R.id.listView), childRow);
        returnTo(quals, child);
        returnTo(first, quals);
    }

    /** Step 1 filled; "next" opens step 2. */
    static Activity stepOne(Activity first, String title, String price) throws Exception {
        // Fills every field the first step requires, in the order it checks them. The stock value
        // 15 is what the manager row later shows as its stock.
        click(first, R.id.imgCover);
        pickPictures(first, 1);
        type(first, R.id.editTitle, title);
        type(first, R.id.editSubTitle, "4-8岁");
        chooseCategory(first, 1);
        type(first, R.id.editPrice, price);
        type(first, R.id.editSku, "15");
        click(first, R.id.txtNext);
        return followStarted(first);
    }

    /** A new entry written in AddIntroduce from the chooser, then picked and confirmed. */
    static void newEntry(Activity second, int buttonId, String title) throws Exception {
        // Creates an entry through the chooser's add screen, selects the chooser's first row and
        // confirms with the head bar. The two returnTo calls close the add screen first, then the
        // chooser.
        click(second, buttonId);
        Activity chooser = followStarted(second);
        AbsListView l = chooser.findViewById(R.id.listView);
        click(chooser, R.id.tv_add);
        Activity add = followStarted(chooser);
        type(add, R.id.title_input, title);
        type(add, R.id.content_input, title + "内容");
        tapTile(add, R.id.image_list, -1);
        pickPictures(add, 1);
        click(add, R.id.submit_button);
        settle(add::isFinishing);
        returnTo(chooser, add);
        // The chooser already holds preset entries, so a non-empty list is not enough. The wait is
        // for row 0 to show the new title after the reload.
        settle(() -> l.getAdapter().getCount() > 0 && text(l.getAdapter().getView(0, null, l), R.id.tv_title).equals(title));
        itemClick(l, 0);
        headBarRight(chooser);
        returnTo(second, chooser);
    }

    static void chooseTeacher(Activity second) throws Exception {
        // The teacher list loads asynchronously; the first teacher is selected and tv_confirm
        // returns it to the second step.
        click(second, R.id.btn_add_teacher_second);
        Activity teachers = followStarted(second);
        AbsListView tl = teachers.findViewById(R.id.listView);
        settle(() -> tl.getAdapter().getCount() > 0);
        itemClick(tl, 0);
        click(teachers, R.id.tv_confirm);
        returnTo(second, teachers);
    }

    /** Step 2 filled; "next" opens step 3. */
    static Activity stepTwo(Activity second) throws Exception {
        // Adds two banner pictures, both titles, a teacher, a new course intro and a new notice,
        // which covers every check the second step makes before next.
        tapTile(second, R.id.rv_banner_list_second, -1);
        pickPictures(second, 2);
        type(second, R.id.et_title_second, "课程详情");
        type(second, R.id.et_sub_title_second, "小班教学");
        chooseTeacher(second);
        newEntry(second, R.id.btn_add_course_second, "美术课介绍");
        newEntry(second, R.id.btn_add_notice_second, "报名须知");
        click(second, R.id.tv_next_second);
        return followStarted(second);
    }

    /** Step 3 of a home service: 上门, area, one time slot, booking range. */
    static void stepThreeAtHome(Activity third) throws Exception {
        // Service-type row 1 gives the home-visit type that the later assertions read back, and
        // that choice makes the area field required. The area picker is added to the content view
        // only after a delay, so the test waits for a second child before turning its three
        // wheels. The time picker is confirmed twice: first start and end rows 8 and 10, then a
        // second picker at row 5. The range 1 to 31 March 2030 is then confirmed and shown as
        // "30天".
        click(third, R.id.et_service_type);
        pick(third, R.id.tv_finish, 1);
        click(third, R.id.et_service_area);
        settle(() -> windowContent(third).getChildCount() > 1);
        pick(third, R.id.tv_finish, 1, 0, 1);
        click(third, R.id.tv_add_time);
        pick(third, R.id.tv_finish, 8, 10);
        pick(third, R.id.tv_finish, 5);
        click(third, R.id.et_appt_period);
        Dialog range = dialogWith(R.id.cal_time);
        ((CalendarView) range.findViewById(R.id.cal_time)).setSelectCalendarRange(day(2030, 3, 1), day(2030, 3, 31));
        range.findViewById(R.id.tv_sure).performClick();
    }

    /** Publish, then the result screen's "manage" entry: the listed services. */
    static ServiceManagerActivity publishAndManage(Activity third, String title) throws Exception {
        // Publishing finishes the third step and starts the result screen, whose title must carry
        // the published title. Its manager entry opens the list, which is awaited until it has
        // rows.
        click(third, R.id.btn_publish_again);
        settle(third::isFinishing);
        Activity result = followStarted(third);
        assertEquals(title + "发布成功！", text(result, R.id.tvResultTitle));
        click(result, R.id.txtToManager);
        ServiceManagerActivity mgr = (ServiceManagerActivity) followStarted(result);
        settle(() -> rows(mgr) > 0);
        return mgr;
    }

    /** The editor the manager opened, walked through its steps with "next". */
    static Activity[] editorSteps(Activity mgr) throws Exception {
        // The first step loads the saved service asynchronously, so the test waits for a non-empty
        // title before pressing next. The returned array holds the three step screens in order.
        Activity first = followStarted(mgr);
        settle(() -> ((TextView) first.findViewById(R.id.editTitle)).length() > 0);
        click(first, R.id.txtNext);
        Activity second = followStarted(first);
        click(second, R.id.tv_next_second);
        return new Activity[]{first, second, followStarted(second)};
    }

    // ------------------------------------------------------------ service manager

    @Test
    public void managerPagesListedServicesAndShowsUnlistedTab() throws Exception {
        // Adds 20 listed services for merchant 1 straight into the store. The first page then
        // holds 20 rows with a seeded service first, and load-more brings the total to 22, so the
        // merchant already had two listed services. The unlisted tab holds one.
        JSONArray services = stored("services");
        for (int i = 0; i < 20; i++) {
            services.add(JSONObject.parseObject("{\"id\":" + (100 + i) + ",\"merchant_id\":1,\"title\":\"旧服务\",\"price\":\"10.00\","
                    + "\"sku\":1,\"is_shelf\":1,\"create_time\":\"2020-01-01 00:00:00\"}"));
        }
        ServiceManagerActivity mgr = openManager();
        assertEquals(20, rows(mgr));
        assertEquals("音乐启蒙月卡", text(row(mgr, 0), R.id.title_text));
        RefreshLayout pull = (RefreshLayout) list(mgr).getParent();
        settle(() -> pull.getState() == RefreshState.None);
        pull.autoLoadMore();
        // The load-more page adds the remaining two rows: 20 on the first page plus 2 makes 22.
        settle(() -> rows(mgr) == 22);
        click(mgr, R.id.rb_bind_service);
        settle(() -> rows(mgr) == 1);
        assertEquals("亲子早教周末班", text(row(mgr, 0), R.id.title_text));
    }

    @Test
    public void deleteRemovesService() throws Exception {
        // After confirming the delete, the list drops from two rows to one. A pull refresh must
        // still show one row, the other seeded service, so the delete reached the server and was
        // not only removed on screen.
        ServiceManagerActivity mgr = openManager();
        tap(row(mgr, 0), R.id.item_service_manager_delete_button);
        confirmDialog(R.id.dialog_confirm_button);
        settle(() -> "已删除".equals(lastToast()));
        assertEquals(1, rows(mgr));
        pullToRefresh(mgr);
        settle(() -> rows(mgr) == 1);
        assertEquals("感统训练体验课", text(row(mgr, 0), R.id.title_text));
    }

    @Test
    public void shelfOffThenOnMovesServiceBetweenTabs() throws Exception {
        // Taking the first listed service off shelf leaves one listed and two unlisted. Its
        // position in the unlisted tab is not fixed, so its index is found by title. Putting it
        // back on shelf leaves one unlisted and restores two listed.
        ServiceManagerActivity mgr = openManager();
        tap(row(mgr, 0), R.id.item_service_manager_off_shelf_button);
        confirmDialog(R.id.dialog_confirm_button);
        settle(() -> rows(mgr) == 1);
        click(mgr, R.id.rb_bind_service);
        settle(() -> rows(mgr) == 2);
        int i = "音乐启蒙月卡".equals(text(row(mgr, 0), R.id.title_text)) ? 0 : 1;
        assertEquals("音乐启蒙月卡", text(row(mgr, i), R.id.title_text));
        tap(row(mgr, i), R.id.item_service_manager_on_shelf_button);
        confirmDialog(R.id.dialog_confirm_button);
        settle(() -> rows(mgr) == 1);
        click(mgr, R.id.rb_service_list);
        settle(() -> rows(mgr) == 2);
    }

    @Test
    public void stockChangedInItsDialogShowsAfterRefresh() throws Exception {
        // The stock dialog must close on success, and the new stock of 77 is read after a pull
        // refresh reloads the list.
        ServiceManagerActivity mgr = openManager();
        tap(row(mgr, 0), R.id.item_service_manager_stock_button);
        Dialog d = dialogWith(R.id.dialog_input_edit);
        ((EditText) d.findViewById(R.id.dialog_input_edit)).setText("77");
        d.findViewById(R.id.dialog_confirm_button).performClick();
        settle(() -> "修改成功".equals(lastToast()));
        assertFalse(d.isShowing());
        pullToRefresh(mgr);
        settle(() -> "库存:77".equals(text(row(mgr, 0), R.id.item_service_manager_stock_num_text)));
    }

    @Test
    public void qrCodeIsShownAndSaved() throws Exception {
        // Saving needs the permission and the DCIM folder set up before the QR dialog's save text
        // is tapped; exactly one picture must be written.
        allowSaving();
        ServiceManagerActivity mgr = openManager();
        tap(row(mgr, 0), R.id.item_service_manager_share_pyq_button);
        settle(() -> dialogWith(R.id.share_card_save_text) != null);
        confirmDialog(R.id.share_card_save_text);
        settle(() -> "图片保存成功！".equals(lastToast()));
        assertEquals(1, savedPictures());
    }

    @Test
    public void shareToFriendSendsMiniProgramCard() throws Exception {
        // wechatSent must run before the manager opens, so the share uses the recording proxy. The
        // friend option must send a session-scene request with the service title, the mini-program
        // path asserted below and a thumbnail.
        List<Object> sent = wechatSent();
        ServiceManagerActivity mgr = openManager();
        tap(row(mgr, 0), R.id.item_service_manager_share_friend_button);
        confirmDialog(R.id.share_option_friend_text);
        settle(() -> !sent.isEmpty());
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("音乐启蒙月卡", req.message.title);
        assertEquals("pages/share/index?id=2&type=2&merchant_id=1", ((WXMiniProgramObject) req.message.mediaObject).path);
        assertNotNull(req.message.thumbData);
    }

    @Test
    public void shareToMomentsSavesPosterCard() throws Exception {
        // The moments option opens a poster card dialog instead of sending to WeChat. The card
        // shows the title and content text below, and saving it writes one picture.
        allowSaving();
        ServiceManagerActivity mgr = openManager();
        tap(row(mgr, 0), R.id.item_service_manager_share_friend_button);
        confirmDialog(R.id.share_option_pyq_text);
        settle(() -> dialogWith(R.id.share_card_service_save_text) != null);
        View card = dialogWith(R.id.share_card_service_save_text).getWindow().getDecorView();
        assertEquals("音乐启蒙月卡", text(card, R.id.title_text));
        assertEquals("小星星早教中心", text(card, R.id.share_card_content_text));
        tap(card, R.id.share_card_service_save_text);
        settle(() -> "图片保存成功！".equals(lastToast()));
        assertEquals(1, savedPictures());
    }

    // ------------------------------------------------------------ publishing

    @Test
    public void publishNewServiceInThreeStepsListsIt() throws Exception {
        // Publishes a new service through all three steps. The steps then close down to the
        // manager, whose list grows to three rows with the new service first, showing stock 15.
        // The editor opened from that row must show back the banners, the entries, the type, the
        // area and the time slot that were entered.
        ServiceManagerActivity mgr = openManager();
        click(mgr, R.id.layout_push_service);
        Activity first = followStarted(mgr);
        Activity second = stepOne(first, "创意美术课", "120");
        assertEquals("早教课程 | 音乐启蒙", text(first, R.id.editCategory));
        Activity third = stepTwo(second);
        stepThreeAtHome(third);
        assertEquals("30天", text(third, R.id.et_appt_period));
        click(third, R.id.btn_publish_again);
        settle(third::isFinishing);
        assertEquals("发布成功", lastToast());
        assertEquals("创意美术课发布成功！", text(followStarted(third), R.id.tvResultTitle));
        // the steps close down to the manager, which reloads
        returnTo(second, third);
        returnTo(first, second);
        returnTo(mgr, first);
        // Three rows are the two seeded listed services plus the new one.
        settle(() -> rows(mgr) == 3);
        View r = row(mgr, 0);
        assertEquals("创意美术课", text(r, R.id.title_text));
        assertEquals("库存:15", text(r, R.id.item_service_manager_stock_num_text));
        // what was published comes back in the editor
        tap(r, R.id.item_service_manager_edit_button);
        Activity[] steps = editorSteps(mgr);
        // Two picked banners plus the add tile make 3 items.
        assertEquals(3, ((RecyclerView) steps[1].findViewById(R.id.rv_banner_list_second)).getAdapter().getItemCount());
        assertEquals("美术课介绍", text(rowOf(steps[1], R.id.lv_detail_description_second, 0), R.id.tv_course_title));
        assertEquals("报名须知", text(rowOf(steps[1], R.id.lv_notice_second, 0), R.id.tv_course_title));
        assertEquals("上门", text(steps[2], R.id.et_service_type));
        assertEquals("广东省广州市天河区", text(steps[2], R.id.et_service_area));
        assertEquals("09:00-11:00", text(rowOf(steps[2], R.id.list_times, 0), R.id.tv_slot_time));
    }

    @Test
    public void editLoadsServiceAndPublishingUpdatesIt() throws Exception {
        // Row 1 is the group-buy service, opened through its group edit button. The editor must
        // load its category, group duration, step-two title, two teachers and the in-store type.
        // Republishing must toast "修改成功" and show the new title with the price unchanged at
        // 199.00.
        ServiceManagerActivity mgr = openManager();
        assertEquals("感统训练体验课", text(row(mgr, 1), R.id.title_text));
        tap(row(mgr, 1), R.id.item_service_manager_edit_group_button);
        Activity first = followStarted(mgr);
        settle(() -> ((TextView) first.findViewById(R.id.editTitle)).length() > 0);
        assertEquals("早教课程 | 感统训练", text(first, R.id.editCategory));
        assertEquals("24小时0分钟", text(first, R.id.editGroupTime));
        type(first, R.id.editTitle, "感统训练进阶课");
        click(first, R.id.txtNext);
        Activity second = followStarted(first);
        assertEquals("课程详情", text(second, R.id.et_title_second));
        assertEquals(2, ((ListView) second.findViewById(R.id.lv_recommend_teacher_second)).getAdapter().getCount());
        click(second, R.id.tv_next_second);
        Activity third = followStarted(second);
        assertEquals("到店", text(third, R.id.et_service_type));
        click(third, R.id.btn_publish_again);
        settle(third::isFinishing);
        assertEquals("修改成功", lastToast());
        // the steps close down to the manager's list, which reloads
        returnTo(second, third);
        returnTo(first, second);
        returnTo(mgr, first);
        settle(() -> "感统训练进阶课".equals(text(row(mgr, 1), R.id.title_text)));
        assertEquals("¥ 199.00", text(row(mgr, 1), R.id.item_service_manager_price_text));
    }

    @Test
    public void kindergartenPublishesWithNewSignUpTable() throws Exception {
        // The yuansuo01 account sees the sign-up option on the first step. With it checked, the
        // third step shows the sign-up table section, where a new two-question table is built,
        // selected and published. The stored table keeps the typed names with types 1 and 2 for
        // wheel rows 0 and 1. The new table must still be selected when the service is edited
        // again.
        Activity first = newService("yuansuo01");
        assertEquals(View.VISIBLE, first.findViewById(R.id.layoutSign).getVisibility());
        click(first, R.id.checkbox_sign);
        Activity third = stepTwo(stepOne(first, "秋季插班", "800"));
        assertEquals(View.VISIBLE, third.findViewById(R.id.layout_sign_table).getVisibility());
        click(third, R.id.tv_add_table);
        Activity table = followStarted(third);
        click(table, R.id.add_problem_button);
        pick(table, R.id.btnSubmit, 0);
        click(table, R.id.add_problem_button);
        pick(table, R.id.btnSubmit, 1);
        assertEquals("上传项标题", text(rowOf(table, R.id.problem_list, 1), R.id.problem_type));
        ((EditText) rowOf(table, R.id.problem_list, 0).findViewById(R.id.problem_name_input)).setText("幼儿姓名");
        ((EditText) rowOf(table, R.id.problem_list, 1).findViewById(R.id.problem_name_input)).setText("体检报告");
        click(table, R.id.save_button);
        ((EditText) dialogWith(R.id.content_input).findViewById(R.id.content_input)).setText("插班报名表");
        confirmDialog(R.id.button_confirm);
        settle(table::isFinishing);
        returnTo(third, table);
        AbsListView tables = third.findViewById(R.id.list_sign_table);
        // The list already holds one table, so the saved table appears as the second row once the
        // list reloads.
        settle(() -> tables.getAdapter().getCount() == 2);
        View newTable = rowOf(third, R.id.list_sign_table, 1);
        assertEquals("插班报名表", text(newTable, R.id.tv_table_title));
        tap(newTable, R.id.layout_content);
        ServiceManagerActivity mgr = publishAndManage(third, "秋季插班");
        assertEquals("秋季插班", text(row(mgr, 0), R.id.title_text));
        // The new table is the second record in the tables store. Its testing array must list both
        // questions in the order they were added.
        JSONObject stored = stored("tables").getJSONObject(1);
        assertEquals("[{\"id\":4,\"name\":\"幼儿姓名\",\"type\":1},{\"id\":5,\"name\":\"体检报告\",\"type\":2}]",
                stored.getJSONArray("testing").toJSONString());
        tap(row(mgr, 0), R.id.item_service_manager_edit_button);
        Activity[] steps = editorSteps(mgr);
        settle(() -> ((AbsListView) steps[2].findViewById(R.id.list_sign_table)).getAdapter().getCount() == 2);
        assertTrue(rowOf(steps[2], R.id.list_sign_table, 1).findViewById(R.id.iv_select).isSelected());
    }

    @Test
    public void draftsComeBackWhenStepIsReopened() throws Exception {
        // Leaving step 2 with the head bar's back text, and step 3 with the draft button, must
        // keep what was entered. On reopening, step 2 shows the title and two tiles (one picture
        // plus the add tile), and step 3 shows the chosen type with its area section visible.
        Activity first = newService("merchant01");
        Activity second = stepOne(first, "草稿服务", "100");
        type(second, R.id.et_title_second, "草稿标题");
        tapTile(second, R.id.rv_banner_list_second, -1);
        pickPictures(second, 1);
        ((BaseActivity) second).getHeadBar().findViewById(R.id.tv_left).performClick();
        returnTo(first, second);
        click(first, R.id.txtNext);
        Activity second2 = followStarted(first);
        assertEquals("草稿标题", text(second2, R.id.et_title_second));
        assertEquals(2, ((RecyclerView) second2.findViewById(R.id.rv_banner_list_second)).getAdapter().getItemCount());
        Activity third = stepTwo(second2);
        click(third, R.id.et_service_type);
        pick(third, R.id.tv_finish, 1);
        click(third, R.id.btn_draft);
        returnTo(second2, third);
        click(second2, R.id.tv_next_second);
        Activity third2 = followStarted(second2);
        assertEquals("上门", text(third2, R.id.et_service_type));
        assertEquals(View.VISIBLE, third2.findViewById(R.id.layout_service_area).getVisibility());
    }

    @Test
    public void courseChooserDeletesAnEntry() throws Exception {
        // The notice chooser starts with one preset entry. Deleting it after the confirm dialog
        // empties the list and shows the empty-view text.
        Activity second = stepOne(newService("merchant01"), "服务", "100");
        click(second, R.id.btn_add_notice_second);
        Activity notes = followStarted(second);
        AbsListView nl = notes.findViewById(R.id.listView);
        settle(() -> nl.getAdapter().getCount() == 1);
        assertEquals("购买须知", text(rowOf(notes, R.id.listView, 0), R.id.tv_title));
        tap(rowOf(notes, R.id.listView, 0), R.id.tv_right);
        confirmDialog(R.id.btn_confirm);
        settle(() -> "已删除".equals(lastToast()));
        assertEquals(0, nl.getAdapter().getCount());
        assertEquals("暂无数据哦~", text(notes, R.id.empty));
    }

    // ------------------------------------------------------------ rules the jobs rest on

    @Test
    public void emptyStockIsRefusedByServerAndDialogStaysOpen() throws Exception {
        // Confirming the stock dialog with nothing entered must toast the refusal and leave the
        // dialog open; after a refresh the row still shows stock 30.
        ServiceManagerActivity mgr = openManager();
        tap(row(mgr, 0), R.id.item_service_manager_stock_button);
        Dialog d = dialogWith(R.id.dialog_input_edit);
        d.findViewById(R.id.dialog_confirm_button).performClick();
        settle(() -> "请输入正确的库存".equals(lastToast()));
        assertTrue(d.isShowing());
        pullToRefresh(mgr);
        settle(() -> "库存:30".equals(text(row(mgr, 0), R.id.item_service_manager_stock_num_text)));
    }

    @Test
    public void firstStepRefusesMissingFieldsInFormOrder() throws Exception {
        Activity first = newService("merchant01");
        refuses(first, R.id.txtNext, "请选择主展示图");
        click(first, R.id.imgCover);
        pickPictures(first, 1);
        refuses(first, R.id.txtNext, "请填写标题");
        type(first, R.id.editTitle, "标题");
        refuses(first, R.id.txtNext, "请填写副标题");
        type(first, R.id.editSubTitle, "副标题");
        refuses(first, R.id.txtNext, "请选择资质");
        click(first, R.id.editCategory);
        Activity quals = followStarted(first);
        AbsListView uncertified = quals.findViewById(R.id.gv_uncertified);
        settle(() -> uncertified.getAdapter().getCount() == 3);
        itemClick(uncertified, 0);
        assertEquals("请先去资质认证补充资料哦", lastToast());
        assertNull(shadowOf(quals).peekNextStartedActivity());
        chooseCategory(first, 0);
        refuses(first, R.id.txtNext, "请填写单买价");
        type(first, R.id.editPrice, "100");
        refuses(first, R.id.txtNext, "请输入正价商品库存");
        type(first, R.id.editSku, "10");
        click(first, R.id.checkbox_group);
        refuses(first, R.id.txtNext, "拼团人数至少1人");
        type(first, R.id.editGroupNumber, "2");
        refuses(first, R.id.txtNext, "请输入拼团价");
        type(first, R.id.editGroupPrice, "120");
        refuses(first, R.id.txtNext, "请输入拼团商品库存");
        type(first, R.id.editGroupSku, "20");
        refuses(first, R.id.txtNext, "请设置拼团时长");
        click(first, R.id.editGroupTime);
        // Hour-wheel row 1 and minute-wheel row 30 read back in the field as "2小时30分钟".
        pick(first, R.id.btnSubmit, 1, 30);
        assertEquals("2小时30分钟", text(first, R.id.editGroupTime));
        refuses(first, R.id.txtNext, "拼团价格不能高于单买价");
        type(first, R.id.editGroupPrice, "80");
        refuses(first, R.id.txtNext, "拼团库存不能高于商品库存");
    }

    @Test
    public void secondStepRefusesMissingFieldsAndEmptyPicks() throws Exception {
        Activity second = stepOne(newService("merchant01"), "服务", "100");
        refuses(second, R.id.tv_next_second, "请输入详情标题");
        type(second, R.id.et_title_second, "详情");
        refuses(second, R.id.tv_next_second, "请输入详情副标题");
        type(second, R.id.et_sub_title_second, "副标题");
        refuses(second, R.id.tv_next_second, "请选择轮播图图片");
        tapTile(second, R.id.rv_banner_list_second, -1);
        pickPictures(second, 1);
        refuses(second, R.id.tv_next_second, "请选择授课老师");
        click(second, R.id.btn_add_teacher_second);
        Activity teachers = followStarted(second);
        click(teachers, R.id.tv_confirm);
        assertEquals("请选择老师", lastToast());
        assertFalse(teachers.isFinishing());
        chooseTeacher(second);
        refuses(second, R.id.tv_next_second, "请选择详情介绍");
        click(second, R.id.btn_add_course_second);
        Activity intros = followStarted(second);
        headBarRight(intros);
        assertEquals("请先选择一项哦!", lastToast());
        assertFalse(intros.isFinishing());
        click(intros, R.id.tv_add);
        Activity add = followStarted(intros);
        refuses(add, R.id.submit_button, "请填写标题");
        type(add, R.id.title_input, "介绍");
        refuses(add, R.id.submit_button, "请填写内容");
        type(add, R.id.content_input, "内容");
        refuses(add, R.id.submit_button, "请选择图片");
        assertFalse(add.isFinishing());
        AbsListView il = intros.findViewById(R.id.listView);
        settle(() -> il.getAdapter().getCount() == 2);
        itemClick(il, 0);
        headBarRight(intros);
        returnTo(second, intros);
        refuses(second, R.id.tv_next_second, "请选择购买须知");
    }

    @Test
    public void thirdStepRefusesMissingChoicesThenShowsServerRefusal() throws Exception {
        // A price of 5000 passes every local check on all three steps. The server then refuses it
        // against a credit-level limit of 3000.00, and the third step stays open. Start and end
        // rows 3 and 3 are refused as equal, while rows 3 and 5 pass. The range dialog refuses a
        // confirm with no range, and 1 to 8 March is then set.
        Activity third = stepTwo(stepOne(newService("merchant01"), "高价服务", "5000"));
        refuses(third, R.id.btn_publish_again, "请选择服务类型");
        click(third, R.id.et_service_type);
        pick(third, R.id.tv_finish, 1);
        refuses(third, R.id.btn_publish_again, "请选择服务区域");
        click(third, R.id.et_service_area);
        settle(() -> windowContent(third).getChildCount() > 1);
        pick(third, R.id.tv_finish, 0, 0, 0);
        refuses(third, R.id.btn_publish_again, "请添加可预约时段");
        click(third, R.id.tv_add_time);
        pick(third, R.id.tv_finish, 3, 3);
        assertEquals("开始和结束时间不能相同哦!", lastToast());
        pick(third, R.id.tv_finish, 3, 5);
        pick(third, R.id.tv_finish, 0);
        refuses(third, R.id.btn_publish_again, "请选择可预约时间");
        click(third, R.id.et_appt_period);
        confirmDialog(R.id.tv_sure);
        assertEquals("请选择完整的时间段", lastToast());
        Dialog range = dialogWith(R.id.cal_time);
        ((CalendarView) range.findViewById(R.id.cal_time)).setSelectCalendarRange(day(2030, 3, 1), day(2030, 3, 8));
        range.findViewById(R.id.tv_sure).performClick();
        click(third, R.id.btn_publish_again);
        settle(() -> "服务价格不能超过当前信用等级的上限3000.00元".equals(lastToast()));
        assertFalse(third.isFinishing());
    }

    @Test
    public void signUpTableStepRefusesMissingTableAndEmptyForm() throws Exception {
        Activity first = newService("yuansuo01");
        click(first, R.id.checkbox_sign);
        Activity third = stepTwo(stepOne(first, "插班", "800"));
        refuses(third, R.id.btn_publish_again, "请选择报名表单");
        click(third, R.id.tv_add_table);
        Activity table = followStarted(third);
        refuses(table, R.id.save_button, "表单内容不能为空");
        click(table, R.id.add_problem_button);
        pick(table, R.id.btnSubmit, 0);
        refuses(table, R.id.save_button, "表单内容不能为空");
        ((EditText) rowOf(table, R.id.problem_list, 0).findViewById(R.id.problem_name_input)).setText("幼儿姓名");
        click(table, R.id.save_button);
        confirmDialog(R.id.button_confirm);
        assertEquals("请填写表单标题", lastToast());
        assertFalse(table.isFinishing());
    }
}
