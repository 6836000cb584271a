/*
 * Robolectric tests that drive a merchant's screens end to end: certification details, category
 * qualification review, the exhibit editor's banners, intro, images and VR link, map location
 * picking, and the service phone list. Each test logs in, opens MainActivity, taps through to the
 * target screen with followStarted, and polls asynchronous loads with waitFor before it asserts.
 * The static helpers do what the test runtime does not do by itself: drain the main looper, answer
 * the image picker, pass a finished child's result back to its parent, and simulate a GPS fix.
 * Assertions depend on the backend's seeded rows for merchant 1, and some tests read or change
 * those rows directly through store.
 */
package com.evtenix.preschooleducation.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.evtenix.preschooleducation.AppTestBase;
import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.activity.AddBannerActivity;
import com.evtenix.preschooleducation.activity.AddBusinessIntroduceActivity;
import com.evtenix.preschooleducation.activity.CertificationActivity;
import com.evtenix.preschooleducation.activity.CreditRatingDescriptionActivity;
import com.evtenix.preschooleducation.activity.MainActivity;
import com.evtenix.preschooleducation.activity.MapLocationChooseActivity;
import com.evtenix.preschooleducation.activity.RichTextActivity;
import com.evtenix.preschooleducation.activity.ServiceCategoryDetailActivity;
import com.evtenix.preschooleducation.activity.ServicePhoneActivity;
import com.evtenix.preschooleducation.activity.ShowEditorActivity;
import com.evtenix.preschooleducation.activity.WebViewActivity;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.zhpan.bannerview.BannerViewPager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;

import backend.BackendServer;

/** Certification, exhibit page, map location, service phones. */
public class ShopJobsTest extends AppTestBase {
    /**
     * Decoded once when the class loads, with flag 0 (Base64.DEFAULT). pick writes these bytes
     * into every file it creates, so each upload has a non-empty image body.
     */
    private static final byte[] PNG = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0);

    static void idle() {
        // The Robolectric main looper is paused, so callbacks posted by clicks and results stay
        // queued until this runs them; helpers call it after each action so that assertions see
        // the updated UI.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** The next screen the app started, past runtime permission requests (MainActivity asks at start). */
    static Intent nextScreen(Activity a) {
        Intent i;
        // getNextStartedActivity removes each intent as it returns it, oldest first. Intents
        // without a component are dropped here, and the loop ends with null once the queue is
        // empty.
        do {
            i = shadowOf(a).getNextStartedActivity();
        } while (i != null && i.getComponent() == null);
        return i;
    }

    /** Taps the view of a list row (or of a view inside it) as bound by the list's adapter. */
    static void clickRow(AbsListView list, int position) {
        // getView with a null convertView inflates and binds a new row, which is passed as the
        // clicked view. The position is also passed as the row id, so this fits listeners that use
        // the position rather than adapter ids.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    static View row(ListView list, int position) {
        // The row is new and not attached to the list, but listeners the adapter sets on its
        // children still fire when those children are clicked.
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps the last cell of an image grid (its add button). */
    static void clickAddImage(Activity a, int gridId) {
        RecyclerView grid = a.findViewById(gridId);
        // A RecyclerView creates no child views until it is measured and laid out: 720px wide
        // exactly and at most 2000px tall. If the add cell would fall beyond that height,
        // getChildAt(-1) returns null and the click throws.
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 720, grid.getMeasuredHeight());
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        idle();
    }

    /** Answers the image grid the activity opened as the picker does: the preset selection plus new files. */
    @SuppressWarnings("unchecked")
    static void pick(Activity a, String... names) throws Exception {
        Intent req = shadowOf(a).getNextStartedActivity();
        // The picker request must be the next intent the activity started; any earlier unread
        // start makes this assertion fail.
        assertEquals(ImageGridActivity.class.getName(), req.getComponent().getClassName());
        ArrayList<ImageItem> items = new ArrayList<>();
        ArrayList<ImageItem> preset = (ArrayList<ImageItem>) req.getSerializableExtra("IMAGES");
        // In multi mode the picker returns the earlier selection followed by the new picks. With
        // one preset image and names q1 and q2, items holds three entries. In single mode only the
        // new files are returned.
        if (preset != null && ImagePicker.getInstance().isMultiMode()) items.addAll(preset);
        for (String n : names) {
            // Files go in the activity's cache dir, and a repeated name overwrites the earlier
            // file.
            File f = new File(a.getCacheDir(), n);
            Files.write(f.toPath(), PNG);
            ImageItem item = new ImageItem();
            item.path = f.getPath();
            items.add(item);
        }
        shadowOf(a).receiveResult(req, ImagePicker.RESULT_CODE_ITEMS, new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));
        idle();
    }

    /** Hands a finished child's result back to the activity that started it. */
    static void returnResult(Activity parent, Activity child) {
        assertTrue("still open", child.isFinishing());
        // The child's own start intent is the key: receiveResult matches it against the request
        // code recorded when the parent started the child, then delivers the child's result code
        // and data to onActivityResult.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    static void confirmDialog(int buttonId) {
        // Clicks a button inside the most recently shown dialog. If no dialog has been shown,
        // getLatestDialog returns null and this throws.
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
        idle();
    }

    /** Calls the stand-in's store, for arranging data and for what no screen of the app shows. */
    static Object store(BackendServer backend, String method, Class<?>[] types, Object... args) throws Exception {
        // Reads the backend's private field "store" by reflection. getDeclaredMethod looks only at
        // the store's own class, so the method name and the exact parameter types must match a
        // method declared there.
        Field f = BackendServer.class.getDeclaredField("store");
        f.setAccessible(true);
        Object store = f.get(backend);
        Method m = store.getClass().getDeclaredMethod(method, types);
        m.setAccessible(true);
        // The call runs while holding the store's monitor, so it cannot interleave with other code
        // that synchronizes on the same object. Exceptions thrown by the method arrive wrapped in
        // InvocationTargetException.
        synchronized (store) {
            return m.invoke(store, args);
        }
    }

    /** A live row of the stand-in's store. */
    static JSONObject stored(BackendServer backend, String coll, String key, Object value) throws Exception {
        // Looks up a row through the store's "first" method with collection, field and value.
        // Changing the returned row changes what the backend serves afterwards;
        // exhibitInputsAreRefusedWhenMissing blanks vr_link this way before the editor loads.
        return (JSONObject) store(backend, "first", new Class<?>[]{String.class, String.class, Object.class}, coll, key, value);
    }

    /** Logs in and opens an entry of the home tab (tab 0) or of the mine tab. */
    Activity entry(int tab, int id) throws Exception {
        login();
        MainActivity main = start(MainActivity.class);
        // The home tab is shown when MainActivity starts, so a tab is clicked only for other tabs.
        if (tab != 0) click(main, tab);
        click(main, id);
        return followStarted(main);
    }

    private CertificationActivity certification() throws Exception {
        // Path to the screen: the mine tab, then the user-info row, then the certification row.
        Activity info = entry(R.id.rdo_my, R.id.userInfoLayout);
        click(info, R.id.row_certification);
        return (CertificationActivity) followStarted(info);
    }

    private ShowEditorActivity editor() throws Exception {
        ShowEditorActivity e = (ShowEditorActivity) entry(0, R.id.text_performance);
        // Non-empty intro text shows that the exhibit data has loaded, so the banner, image and
        // location assertions that follow can run.
        waitFor(() -> text(e, R.id.tv_intro).length() > 0);
        return e;
    }

    private ServiceCategoryDetailActivity category(CertificationActivity cert, int grid, int position) throws Exception {
        AbsListView g = cert.findViewById(grid);
        // Wait until the grid holds the row before clicking it; clickRow asks the adapter for that
        // position.
        waitFor(() -> g.getAdapter().getCount() > position);
        clickRow(g, position);
        ServiceCategoryDetailActivity d = (ServiceCategoryDetailActivity) followStarted(cert);
        // The detail screen loads its status asynchronously, and callers assert on it right away.
        waitFor(() -> text(d, R.id.tv_status).length() > 0);
        return d;
    }

    @Test
    public void certificationShowsDetailsContractAndCreditLevels() throws Exception {
        CertificationActivity cert = certification();
        waitFor(() -> text(cert, R.id.name).length() > 0);
        assertEquals("北京小星星教育咨询有限公司", text(cert, R.id.name));
        assertEquals("服务机构", text(cert, R.id.nature));
        assertEquals("2级", text(cert, R.id.creditRating));

        click(cert, R.id.contract);
        Activity contract = followStarted(cert);
        assertTrue(contract instanceof WebViewActivity);
        // The contract link is the CDN base URL followed by the contract's seeded path.
        assertEquals(app.getCdnUrl() + "upload/seed/contract1.pdf", contract.getIntent().getStringExtra("url"));

        click(cert, R.id.creditRatingLayout);
        CreditRatingDescriptionActivity levels = (CreditRatingDescriptionActivity) followStarted(cert);
        RecyclerView jigou = levels.findViewById(R.id.jigouView);
        waitFor(() -> jigou.getAdapter() != null && jigou.getAdapter().getItemCount() == 3);
        // The RecyclerView has not been laid out, so a holder of view type 0 is created and bound
        // directly to read the first level's text.
        RecyclerView.ViewHolder level1 = jigou.getAdapter().createViewHolder(jigou, 0);
        jigou.getAdapter().bindViewHolder(level1, 0);
        assertEquals("一级", ((TextView) level1.itemView.findViewById(R.id.levelText)).getText().toString());
        assertEquals("1000.00", ((TextView) level1.itemView.findViewById(R.id.priceText)).getText().toString());
        assertEquals(3, ((RecyclerView) levels.findViewById(R.id.yuansuoView)).getAdapter().getItemCount());
        assertEquals(3, ((RecyclerView) levels.findViewById(R.id.gerenView)).getAdapter().getItemCount());
    }

    @Test
    public void categoryQualificationsAreSubmittedForReview() throws Exception {
        CertificationActivity cert = certification();
        click(cert, R.id.acr_tab_two);
        AbsListView certified = cert.findViewById(R.id.certifiedGrid);
        // Exactly one category is seeded as certified.
        waitFor(() -> certified.getAdapter().getCount() == 1);
        // Position 2 of the uncertified grid is a category with no earlier submission.
        ServiceCategoryDetailActivity d = category(cert, R.id.noCertifiedGrid, 2);
        assertEquals("入园报名", text(d, R.id.tv_name));
        assertEquals("未认证", text(d, R.id.tv_status));

        clickAddImage(d, R.id.rv_image_list);
        pick(d, "q1.png", "q2.png");
        ((CheckBox) d.findViewById(R.id.cb_agree)).setChecked(true);
        click(d, R.id.btn_submit);
        // The screen finishes itself only when the submit succeeds.
        waitFor(d::isFinishing);
        assertEquals("提交成功", lastToast());
        // Passing the result back lets the certification screen refresh before the category is
        // reopened.
        returnResult(cert, d);

        ServiceCategoryDetailActivity again = category(cert, R.id.noCertifiedGrid, 2);
        assertEquals("审核中", text(again, R.id.tv_status));
        assertEquals(View.GONE, again.findViewById(R.id.btn_submit).getVisibility());
        // The count equals the two uploaded images; no add cell is shown while the submission is
        // in review.
        assertEquals(2, ((RecyclerView) again.findViewById(R.id.rv_image_list)).getAdapter().getItemCount());
    }

    @Test
    public void categoryDetailShowsEachStateAndRefusesIncompleteSubmits() throws Exception {
        CertificationActivity cert = certification();
        click(cert, R.id.acr_tab_two);
        ServiceCategoryDetailActivity done = category(cert, R.id.certifiedGrid, 0);
        assertEquals("已认证", text(done, R.id.tv_status));
        assertEquals(View.GONE, done.findViewById(R.id.btn_submit).getVisibility());

        ServiceCategoryDetailActivity rejected = category(cert, R.id.noCertifiedGrid, 1);
        assertEquals("审核失败", text(rejected, R.id.tv_status));
        assertEquals("资质图片不清晰，请重新上传", text(rejected, R.id.tv_remark));
        assertEquals("重新认证", text(rejected, R.id.btn_submit));
        // Submitting is refused while the agreement box is unchecked.
        click(rejected, R.id.btn_submit);
        assertEquals("请先阅读并同意平台商户协议", lastToast());
        click(rejected, R.id.tv_agreement);
        // A lambda can only assign to an effectively final variable, so a one-element array
        // carries the intent out of the waitFor condition.
        Intent[] agreement = new Intent[1];
        waitFor(() -> (agreement[0] = nextScreen(rejected)) != null);
        assertEquals(RichTextActivity.class.getName(), agreement[0].getComponent().getClassName());
        assertFalse(agreement[0].getStringExtra("richText").isEmpty());

        ServiceCategoryDetailActivity empty = category(cert, R.id.noCertifiedGrid, 2);
        ((CheckBox) empty.findViewById(R.id.cb_agree)).setChecked(true);
        // With the agreement box checked but no images, the submit is refused and the screen stays
        // open.
        click(empty, R.id.btn_submit);
        assertEquals("图片不能为空", lastToast());
        assertFalse(empty.isFinishing());
    }

    @Test
    public void exhibitPageShowsBannersImagesIntroAndVrLink() throws Exception {
        ShowEditorActivity e = editor();
        assertEquals("小星星早教中心创办于2015年，专注0-6岁儿童早期教育。", text(e, R.id.tv_intro));
        // Two banners are seeded for the exhibit.
        assertEquals(2, ((BannerViewPager<?, ?>) e.findViewById(R.id.banner_view)).getList().size());
        assertEquals(1, ((RecyclerView) e.findViewById(R.id.rv_image)).getAdapter().getItemCount());
        click(e, R.id.tv_vr);
        Activity vr = followStarted(e);
        assertTrue(vr instanceof WebViewActivity);
        assertEquals("https://vr.example/tour/m1", vr.getIntent().getStringExtra("url"));
    }

    @Test
    public void bannerImagesAreUploadedAndShowOnReload() throws Exception {
        ShowEditorActivity e = editor();
        click(e, R.id.tv_add_banner);
        AddBannerActivity b = (AddBannerActivity) followStarted(e);
        clickAddImage(b, R.id.rv_store_images);
        pick(b, "banner.png");
        click(b, R.id.btn_save);
        waitFor(b::isFinishing);
        assertEquals("保存成功", lastToast());
        returnResult(e, b);
        BannerViewPager<?, ?> banners = e.findViewById(R.id.banner_view);
        // The two seeded banners plus the one just uploaded.
        waitFor(() -> banners.getList().size() == 3);
    }

    @Test
    public void businessIntroWithImagesIsSavedAndShowsOnReload() throws Exception {
        ShowEditorActivity e = editor();
        click(e, R.id.tv_introduce);
        AddBusinessIntroduceActivity i = (AddBusinessIntroduceActivity) followStarted(e);
        type(i, R.id.et_intro, "新的营业介绍");
        clickAddImage(i, R.id.rv_store_images);
        pick(i, "intro1.png", "intro2.png");
        click(i, R.id.tv_submit);
        waitFor(i::isFinishing);
        returnResult(e, i);
        // These values come back from the server when the editor reloads after the result.
        waitFor(() -> text(e, R.id.tv_intro).equals("新的营业介绍"));
        waitFor(() -> ((RecyclerView) e.findViewById(R.id.rv_image)).getAdapter().getItemCount() == 2);
    }

    static void setLocation(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        Context c = org.robolectric.RuntimeEnvironment.getApplication();
        // The location is simulated before the map opens, so the map's location request receives
        // this fix.
        shadowOf((LocationManager) c.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
    }

    private MapLocationChooseActivity openMap(ShowEditorActivity e) throws Exception {
        // With both permissions granted beforehand, the editor opens the map without a permission
        // prompt.
        shadowApp().grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        click(e, R.id.tv_location);
        return (MapLocationChooseActivity) followStarted(e);
    }

    @Test
    public void mapLocationIsPickedNearbyAndSaved() throws Exception {
        setLocation(39.9080, 116.4590);
        ShowEditorActivity e = editor();
        MapLocationChooseActivity map = openMap(e);
        ListView list = map.findViewById(R.id.poi_list);
        waitFor(() -> list.getAdapter().getCount() > 1);
        // the located centre's address first, then nearby places, nearest first
        assertEquals("北京市北京市朝阳区建外街道", ((TextView) row(list, 0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("国贸写字楼", ((TextView) row(list, 1).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("星河小区", ((TextView) row(list, 2).findViewById(R.id.tv_title)).getText().toString());

        // Picking row 2 stores that place's coordinates and address, and the coordinates are kept
        // as strings with four decimal places.
        clickRow(list, 2);
        click(map, R.id.confirm_button);
        waitFor(map::isFinishing);
        assertEquals("保存成功", lastToast());
        JSONObject exhibit = stored(backend, "exhibits", "merchant_id", 1);
        assertEquals("39.9071", exhibit.getString("latitude"));
        assertEquals("116.4622", exhibit.getString("longitude"));
        assertEquals("北京市朝阳区建国路91号星河小区", exhibit.getString("address"));
    }

    @Test
    public void mapPannedTwiceConfirmsTheNewCentresAddressOnce() throws Exception {
        setLocation(39.9080, 116.4590);
        MapLocationChooseActivity map = openMap(editor());
        ListView list = map.findViewById(R.id.poi_list);
        waitFor(() -> list.getAdapter().getCount() > 1);
        AMap aMap = ((MapView) map.findViewById(R.id.map_view)).getMap();
        // Each camera move makes the map re-resolve the address of its new centre and rewrite the
        // first list row; the wait keeps the second move from starting before the first result
        // shows.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.9262, 116.4810), 16));
        waitFor(() -> "北京市北京市朝阳区呼家楼街道".equals(((TextView) row(list, 0).findViewById(R.id.tv_title)).getText().toString()));
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.9353, 116.4251), 16));
        waitFor(() -> "北京市北京市东城区东四街道".equals(((TextView) row(list, 0).findViewById(R.id.tv_title)).getText().toString()));
        // Confirm saves only the centre of the second move.
        click(map, R.id.confirm_button);
        waitFor(map::isFinishing);
        JSONObject exhibit = stored(backend, "exhibits", "merchant_id", 1);
        assertEquals("北京市北京市东城区东四街道", exhibit.getString("address"));
        assertEquals("39.9353", exhibit.getString("latitude"));
    }

    @Test
    public void mapKeywordSearchAndItsRefusals() throws Exception {
        ShowEditorActivity e = editor();
        // no location permission: the editor refuses to open the map
        click(e, R.id.tv_location);
        // The denial is delivered by calling the callback directly with request code 100, which
        // must match the code the editor passes when it asks for permission.
        e.onRequestPermissionsResult(100, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("没有授予获取位置的权限,无法进行定位", lastToast());
        // A null result shows that the denial started no screen.
        assertNull(nextScreen(e));

        // no fix yet: nothing to confirm
        MapLocationChooseActivity map = openMap(e);
        click(map, R.id.confirm_button);
        assertEquals("暂未获取到当前位置,请重试", lastToast());

        type(map, R.id.search_input, "幼儿园");
        click(map, R.id.search_button);
        ListView list = map.findViewById(R.id.poi_list);
        // The keyword search returns three seeded places.
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("朝阳实验幼儿园", ((TextView) row(list, 0).findViewById(R.id.tv_title)).getText().toString());

        type(map, R.id.search_input, "游乐场");
        click(map, R.id.search_button);
        // The search finishes asynchronously, so the empty-result toast is polled for.
        waitFor(() -> "无搜索结果".equals(lastToast()));
    }

    @Test
    public void servicePhonesAreListedAddedAndDeleted() throws Exception {
        ShowEditorActivity e = editor();
        click(e, R.id.tv_service_phone);
        ServicePhoneActivity p = (ServicePhoneActivity) followStarted(e);
        ListView list = p.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        click(p, R.id.tv_add);
        // An empty number is refused before any request is sent.
        assertEquals("请先输入客服电话", lastToast());
        type(p, R.id.et_service_number, "400-800-1234");
        click(p, R.id.tv_add);
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("新增成功", lastToast());

        // Deletes row 0, one of the two seeded numbers; the delete goes through only after the
        // dialog's confirm button is tapped.
        row(list, 0).findViewById(R.id.tv_delete).performClick();
        confirmDialog(R.id.confirmButton);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("删除成功", lastToast());

        // Reopening loads the list from the server again, which shows that the add and the delete
        // were saved: the remaining seeded number comes first and the new one second.
        click(e, R.id.tv_service_phone);
        ServicePhoneActivity reopened = (ServicePhoneActivity) followStarted(e);
        ListView again = reopened.findViewById(R.id.listView);
        waitFor(() -> again.getAdapter() != null && again.getAdapter().getCount() == 2);
        assertEquals("13800000000", ((TextView) row(again, 0).findViewById(R.id.tv_service_number)).getText().toString());
        assertEquals("400-800-1234", ((TextView) row(again, 1).findViewById(R.id.tv_service_number)).getText().toString());
    }

    @Test
    public void exhibitInputsAreRefusedWhenMissing() throws Exception {
        // The VR link is blanked before the editor loads, so the editor sees an empty link.
        stored(backend, "exhibits", "merchant_id", 1).put("vr_link", "");
        ShowEditorActivity e = editor();
        click(e, R.id.tv_vr);
        assertEquals("该商户未发放VR功能，请联系平台", lastToast());
        click(e, R.id.tv_introduce);
        AddBusinessIntroduceActivity i = (AddBusinessIntroduceActivity) followStarted(e);
        // Submitting an empty intro is refused, and the screen stays open.
        click(i, R.id.tv_submit);
        assertEquals("请输入介绍内容", lastToast());
        assertFalse(i.isFinishing());
    }
}
