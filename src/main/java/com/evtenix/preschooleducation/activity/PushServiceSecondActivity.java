/*
 * Second page of a multi-page flow for publishing or editing a service. The user edits a detail
 * title and subtitle, picks banner images and chooses teachers, detail descriptions and purchase
 * notes on child screens. This state lives in four lists and two strings. They are restored from
 * SharedPrefs on create, or seeded from the ServiceDetailBean passed in when nothing is cached,
 * and are written back under the same six keys on save, back or next. The ServiceDetailPushDto
 * travels through the pages: it arrives in the intent, is returned to the caller by saveDraft, is
 * sent to PushServiceThirdActivity, and is replaced when that page sends one back.
 */
package com.evtenix.preschooleducation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.adapter.CommonAdapter;
import com.evtenix.preschooleducation.adapter.ViewHolder;
import com.evtenix.preschooleducation.app.BaseApplication;
import com.evtenix.preschooleducation.bean.DescNoteBean;
import com.evtenix.preschooleducation.bean.ServiceDetailBean;
import com.evtenix.preschooleducation.bean.ServiceDetailPushDto;
import com.evtenix.preschooleducation.bean.TeacherBean;
import com.evtenix.preschooleducation.image.ImagePickerAdapter;
import com.evtenix.preschooleducation.util.JsonUtils;
import com.evtenix.preschooleducation.util.SharedPrefs;
import com.evtenix.preschooleducation.util.ToastUtil;
import com.evtenix.preschooleducation.view.ScrollListView;
import com.evtenix.preschooleducation.view.headbar.HeadBar;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布/修改服务 - 第二页（详情编辑）
 */
public class PushServiceSecondActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Banner images shown in the grid and handed to ImageGridActivity as the current selection. It
     * is replaced wholesale by picker and preview results.
     */
    private ArrayList<ImageItem> bannerList = new ArrayList<>();

    private AppCompatEditText etTitle;
    private AppCompatEditText etSubTitle;
    /**
     * Title and subtitle as read from the cache. They only prefill the edit fields and take part
     * in the seeding decision; saving always reads the edit fields instead.
     */
    private String title;
    private String subTitle;

    private RecyclerView recyclerView;
    private TextView addTeacherBtn;
    private TextView addCourseBtn;
    private TextView addNoticeBtn;

    private ScrollListView recommendTeacherList;
    private ScrollListView detailList;
    private ScrollListView noticeList;
    private TextView saveBtn;
    private TextView nextBtn;

    private ImagePickerAdapter bannerAdapter;
    private TeacherAdapter teacherAdapter;
    private DescAdapter descAdapter;
    private NoteAdapter noteAdapter;

    /**
     * setupTeacherAdapter, setupDescAdapter and setupNoteAdapter refresh an existing adapter with
     * notifyDataSetChanged alone, without passing the list again. So once the adapters exist,
     * these lists are changed with clear and addAll rather than reassigned.
     */
    private ArrayList<TeacherBean> teacherList = new ArrayList<>();
    private ArrayList<DescNoteBean> detailDescList = new ArrayList<>();
    private ArrayList<DescNoteBean> noticeNoteList = new ArrayList<>();

    private ImagePicker instance;
    /**
     * Push payload shared across the pages; onCreate guarantees it is never null afterwards.
     */
    private ServiceDetailPushDto dto;
    /**
     * Existing service being edited, or null for a new one. It decides the head bar title and
     * whether fillFromDetail has anything to copy, and is forwarded to the third page.
     */
    private ServiceDetailBean bean;

    @Override
    protected boolean hasHeadBar() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_service_second);

        // Either extra may be absent. Only dto gets a default; bean stays null for a new service.
        dto = (ServiceDetailPushDto) getIntent().getSerializableExtra("pushDto");
        bean = (ServiceDetailBean) getIntent().getSerializableExtra("detailBean");
        if (dto == null) {
            dto = new ServiceDetailPushDto();
        }

        // Order matters. initViews decides from the loaded values whether to seed from bean, and
        // loadCachedData reassigns the list fields, which must happen before any adapter is built
        // over them.
        loadCachedData();
        setupHeadBar();
        initViews();
    }

    /**
     * Each list is replaced only when its cached JSON is non-empty; otherwise the empty list from
     * the field initializer stays. Title and subtitle fall back to "".
     */
    private void loadCachedData() {
        String banner = SharedPrefs.getString2(this, "serviceBannerList");
        String teacher = SharedPrefs.getString2(this, "serviceTeacherList");
        String desc = SharedPrefs.getString2(this, "serviceDescList");
        String note = SharedPrefs.getString2(this, "serviceNoteList");
        title = SharedPrefs.getStringWithDefault(this, "serviceDetailTitle", "");
        subTitle = SharedPrefs.getStringWithDefault(this, "serviceDetailSubTitle", "");
        if (!TextUtils.isEmpty(banner)) {
            bannerList = JsonUtils.parseArray(banner, ImageItem.class);
        }
        if (!TextUtils.isEmpty(teacher)) {
            teacherList = JsonUtils.parseArray(teacher, TeacherBean.class);
        }
        if (!TextUtils.isEmpty(desc)) {
            detailDescList = JsonUtils.parseArray(desc, DescNoteBean.class);
        }
        if (!TextUtils.isEmpty(note)) {
            noticeNoteList = JsonUtils.parseArray(note, DescNoteBean.class);
        }
    }

    private void setupHeadBar() {
        HeadBar headBar = getHeadBar();
        // A null bean shows the publish title, otherwise the modify title.
        headBar.setTitleText(bean == null ? "发布服务" : "修改服务");
        headBar.setShadowVisible(true);
        // The head bar back arrow saves a draft and returns the dto to the caller, like the save
        // button.
        headBar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDraft();
            }
        });
    }

    private void initViews() {
        ImageView ivTop = findViewById(R.id.iv_top);
        etTitle = findViewById(R.id.et_title_second);
        etSubTitle = findViewById(R.id.et_sub_title_second);
        recyclerView = findViewById(R.id.rv_banner_list_second);
        addTeacherBtn = findViewById(R.id.btn_add_teacher_second);
        addCourseBtn = findViewById(R.id.btn_add_course_second);
        addNoticeBtn = findViewById(R.id.btn_add_notice_second);
        recommendTeacherList = findViewById(R.id.lv_recommend_teacher_second);
        detailList = findViewById(R.id.lv_detail_description_second);
        noticeList = findViewById(R.id.lv_notice_second);
        saveBtn = findViewById(R.id.tv_save_second);
        nextBtn = findViewById(R.id.tv_next_second);

        addTeacherBtn.setOnClickListener(this);
        addCourseBtn.setOnClickListener(this);
        addNoticeBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);

        // ImagePicker is a shared singleton, so these settings apply to the picker opened from the
        // banner grid. The limit of five matches the 5 passed to ImagePickerAdapter.
        instance = ImagePicker.getInstance();
        instance.setSelectLimit(5);
        instance.setMultiMode(true);

        // Seeding from bean happens only when all six cached values are empty. A single cached
        // entry, e.g. only a title, keeps the cache path, and the other lists show empty.
        if (bannerList.isEmpty() && teacherList.isEmpty() && detailDescList.isEmpty() && noticeNoteList.isEmpty()
            && TextUtils.isEmpty(title) && TextUtils.isEmpty(subTitle)) {
            fillFromDetail();
        } else {
            etTitle.setText(title);
            etSubTitle.setText(subTitle);
            setupBannerAdapter();
            setupTeacherAdapter();
            setupDescAdapter();
            setupNoteAdapter();
        }
    }

    /**
     * 保存草稿：缓存当前本地数据，不调详情保存接口
     */
    private void saveDraft() {
        // These locals shadow the fields. The trimmed text is what gets cached, so "  Math " is
        // stored as "Math".
        String title = etTitle.getText().toString().trim();
        String subTitle = etSubTitle.getText().toString().trim();
        // These are the same six keys loadCachedData reads, so reopening the page restores exactly
        // this state.
        SharedPrefs.putString(this, "serviceBannerList", JsonUtils.toJsonString(bannerList));
        SharedPrefs.putString(this, "serviceTeacherList", JsonUtils.toJsonString(teacherList));
        SharedPrefs.putString(this, "serviceDescList", JsonUtils.toJsonString(detailDescList));
        SharedPrefs.putString(this, "serviceNoteList", JsonUtils.toJsonString(noticeNoteList));
        SharedPrefs.putString(this, "serviceDetailTitle", title);
        SharedPrefs.putString(this, "serviceDetailSubTitle", subTitle);
        // The dto goes back with RESULT_OK, so the caller receives whatever the third page last
        // returned.
        Intent intent = new Intent();
        intent.putExtra("pushDto", dto);
        setResult(RESULT_OK, intent);
        finishCurrent();
    }

    /**
     * Clears rather than reassigns, so adapters built earlier keep seeing the same lists. With a
     * null bean the lists end up empty and the edit fields are left untouched.
     */
    private void fillFromDetail() {
        bannerList.clear();
        teacherList.clear();
        detailDescList.clear();
        noticeNoteList.clear();
        if (bean != null) {
            etTitle.setText(bean.detail_title);
            etSubTitle.setText(bean.detail_sub_title);

            if (bean.banner != null && !bean.banner.isEmpty()) {
                for (String url : bean.banner) {
                    ImageItem imageItem = new ImageItem();
                    // Relative banner paths get the CDN prefix, while any path containing "http"
                    // is used as is. For example, "img/a.jpg" becomes getCdnUrl() + "img/a.jpg".
                    if (!url.contains("http")) {
                        url = BaseApplication.getInstance().getCdnUrl() + url;
                    }
                    imageItem.path = url;
                    bannerList.add(imageItem);
                }
            }
            if (bean.teacher != null && !bean.teacher.isEmpty()) {
                teacherList.addAll(bean.teacher);
            }
            // desc and note are single objects on the bean but lists here, so each contributes at
            // most one entry.
            if (bean.desc != null) {
                detailDescList.add(bean.desc);
            }
            if (bean.note != null) {
                noticeNoteList.add(bean.note);
            }
        }
        // These calls create the adapters on first use, so seeding also covers the first display.
        setupBannerAdapter();
        setupTeacherAdapter();
        setupDescAdapter();
        setupNoteAdapter();
    }

    private void setupBannerAdapter() {
        // The adapter and its click listener are created once; later calls only push the current
        // list again through setItems.
        if (bannerAdapter == null) {
            bannerAdapter = new ImagePickerAdapter(this, bannerList, 5, true);
            bannerAdapter.setOnItemClickListener(new ImagePickerAdapter.OnItemClickListener() {

                @Override
                public void onItemClick(View view, int position) {
                    Intent intent;
                    // Position -1 is handled as the add action: it opens ImageGridActivity with
                    // the current list on request 703. Any other position opens the
                    // preview-with-delete screen at that image on request 704. onActivityResult
                    // matches these same codes.
                    if (position != -1) {
                        intent = new Intent(PushServiceSecondActivity.this, ImagePreviewDelActivity.class);
                        intent.putExtra("extra_image_items", (ArrayList<ImageItem>) bannerAdapter.getItems());
                        intent.putExtra("selected_image_position", position);
                        intent.putExtra("extra_from_items", true);
                        intent.putExtra("isShowDel", true);
                        startActivityForResultSafely(intent, 704);
                    } else {
                        intent = new Intent(PushServiceSecondActivity.this, ImageGridActivity.class);
                        intent.putExtra("IMAGES", bannerList);
                        startActivityForResultSafely(intent, 703);
                    }
                }
            });

            // Banners are laid out three per row.
            recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(bannerAdapter);
        } else {
            bannerAdapter.setItems(bannerList, true);
        }
    }

    /**
     * Same create-once-then-notify pattern as the description and note adapters below.
     */
    private void setupTeacherAdapter() {
        if (teacherAdapter == null) {
            teacherAdapter = new TeacherAdapter(this, teacherList, R.layout.layout_recommend_teacher_adapter);
            recommendTeacherList.setAdapter(teacherAdapter);
        } else {
            teacherAdapter.notifyDataSetChanged();
        }
    }

    private void setupDescAdapter() {
        if (descAdapter == null) {
            descAdapter = new DescAdapter(this, detailDescList, R.layout.layout_simple_course_adapter);
            detailList.setAdapter(descAdapter);
        } else {
            descAdapter.notifyDataSetChanged();
        }
    }

    private void setupNoteAdapter() {
        if (noteAdapter == null) {
            noteAdapter = new NoteAdapter(this, noticeNoteList, R.layout.layout_simple_course_adapter);
            noticeList.setAdapter(noteAdapter);
        } else {
            noteAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK results come from this page's own children on requests 300 to 303. The image
        // screens report through ImagePicker's result codes, handled in the branches below.
        if (resultCode == RESULT_OK && data != null) {
            // 返回结果要求结束时，关闭当前页
            if (data.getBooleanExtra("finish", false)) {
                // A child can ask this page to close as well; its data is forwarded unchanged to
                // the caller. The request-code checks below still run afterwards.
                setResult(resultCode, data);
                finishCurrent();
            }

            if (requestCode == 300) {
                // 从第三页返回
                ServiceDetailPushDto pushDto = (ServiceDetailPushDto) data.getSerializableExtra("pushDto");
                // If the third page returns no dto, the current one is kept.
                if (pushDto != null) {
                    this.dto = pushDto;
                }
            } else if (requestCode == 301) {
                // Each selection result replaces the whole list, so removals made on the child
                // screen take effect. A missing extra leaves the list as it was.
                ArrayList<TeacherBean> teachers = (ArrayList<TeacherBean>) data.getSerializableExtra("selectTeacher");
                if (teachers != null) {
                    teacherList.clear();
                    teacherList.addAll(teachers);
                    setupTeacherAdapter();
                }
            } else if (requestCode == 302) {
                ArrayList<DescNoteBean> selectList = (ArrayList<DescNoteBean>) data.getSerializableExtra("selectList");
                if (selectList != null) {
                    detailDescList.clear();
                    detailDescList.addAll(selectList);
                    setupDescAdapter();
                }
            } else if (requestCode == 303) {
                ArrayList<DescNoteBean> selectList = (ArrayList<DescNoteBean>) data.getSerializableExtra("selectList");
                if (selectList != null) {
                    noticeNoteList.clear();
                    noticeNoteList.addAll(selectList);
                    setupNoteAdapter();
                }
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            //添加图片返回
            if (data == null) {
                return;
            }

            // Only the 703 request from the add action is applied. The picked set replaces the
            // banners entirely.
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            if (requestCode != 703 || images == null) {
                return;
            }
            bannerList.clear();
            bannerList.addAll(images);
            bannerAdapter.setItems(bannerList, true);
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK) {
            //预览图片返回
            if (data == null || requestCode != 704) {
                return;
            }

            // The preview returns the list after any deletions, which replaces the banners
            // wholesale.
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");
            if (images == null) {
                return;
            }
            bannerList.clear();
            bannerList.addAll(images);

            bannerAdapter.setItems(bannerList, true);
        }
    }

    @Override
    public void onBackPressed() {
        // A draft is saved first, which sets the result and finishes; the base back handling runs
        // after that.
        saveDraft();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // requestCode stays 0 only on paths that return before startActivityForResultSafely.
        int requestCode = 0;
        if (v == addTeacherBtn) {
            intent = new Intent(this, ChooseTeacherActivity.class);
            // Only the teacher chooser receives the current selection. The course chooser gets
            // just a type: 1 for detail descriptions, 2 for purchase notes.
            intent.putExtra("selectTeacher", teacherList);
            requestCode = 301;
        } else if (v == addCourseBtn) {
            //服务详情
            intent = new Intent(this, ChooseCourseActivity.class);
            intent.putExtra("type", 1);
            requestCode = 302;
        } else if (v == addNoticeBtn) {
            intent = new Intent(this, ChooseCourseActivity.class);
            //购买须知
            intent.putExtra("type", 2);
            requestCode = 303;
        } else if (v == saveBtn) {
            saveDraft();
            return;
        } else if (v == nextBtn) {
            // Validation stops at the first missing item, in the order title, subtitle, banners,
            // teachers, descriptions, notes, showing one toast per tap.
            String title = etTitle.getText().toString().trim();
            String subTitle = etSubTitle.getText().toString().trim();
            if (TextUtils.isEmpty(title)) {
                ToastUtil.showToast("请输入详情标题");
                return;
            }

            if (TextUtils.isEmpty(subTitle)) {
                ToastUtil.showToast("请输入详情副标题");
                return;
            }

            if (bannerList.isEmpty()) {
                ToastUtil.showToast("请选择轮播图图片");
                return;
            }

            if (teacherList.isEmpty()) {
                ToastUtil.showToast("请选择授课老师");
                return;
            }

            if (detailDescList.isEmpty()) {
                ToastUtil.showToast("请选择详情介绍");
                return;
            }

            if (noticeNoteList.isEmpty()) {
                ToastUtil.showToast("请选择购买须知");
                return;
            }

            // Only title and subtitle are copied into dto here; the lists are kept in the draft
            // keys.
            dto.detail_title = title;
            dto.detail_sub_title = subTitle;
            // 将当前数据保存到Prefs
            SharedPrefs.putString(this, "serviceBannerList", JsonUtils.toJsonString(bannerList));
            SharedPrefs.putString(this, "serviceTeacherList", JsonUtils.toJsonString(teacherList));
            SharedPrefs.putString(this, "serviceDescList", JsonUtils.toJsonString(detailDescList));
            SharedPrefs.putString(this, "serviceNoteList", JsonUtils.toJsonString(noticeNoteList));
            SharedPrefs.putString(this, "serviceDetailTitle", title);
            SharedPrefs.putString(this, "serviceDetailSubTitle", subTitle);
            intent = new Intent(this, PushServiceThirdActivity.class);
            intent.putExtra("pushDto", dto);
            // bean is passed on so the third page also knows whether it is editing.
            intent.putExtra("detailBean", bean);
            requestCode = 300;
        } else {
            return;
        }
        startActivityForResultSafely(intent, requestCode);
    }

    /**
     * Binds one teacher row with the badge hidden. The second line joins position and years, e.g.
     * "Principal" and 8 give "Principal | 8年教龄".
     */
    private class TeacherAdapter extends CommonAdapter<TeacherBean> {

        public TeacherAdapter(Context context, List<TeacherBean> data, int layoutId) {
            super(context, data, layoutId);
        }

        @Override
        public void convert(ViewHolder contentView, TeacherBean data, int position) {
            ImageView vBadge = (ImageView) contentView.findView(R.id.iv_badge);
            ImageView vPortrait = (ImageView) contentView.findView(R.id.riv_portrait);
            TextView vName = (TextView) contentView.findView(R.id.tv_name5);
            TextView vPosition = (TextView) contentView.findView(R.id.tv_content);
            vBadge.setVisibility(View.GONE);
            ViewHolder.loadImage(PushServiceSecondActivity.this, vPortrait, data.portrait);
            vName.setText(data.name);
            vPosition.setText(data.position + " | " + data.teaching_years + "年教龄");
        }
    }

    /**
     * Binds a description row using only title and content. The badge and time views of the shared
     * course row layout are hidden.
     */
    private class DescAdapter extends CommonAdapter<DescNoteBean> {

        public DescAdapter(Context context, List<DescNoteBean> data, int layoutId) {
            super(context, data, layoutId);
        }

        @Override
        public void convert(ViewHolder contentView, DescNoteBean data, int position) {
            ImageView vBadge = (ImageView) contentView.findView(R.id.iv_badge);
            TextView vTitle = (TextView) contentView.findView(R.id.tv_course_title);
            TextView vDesc = (TextView) contentView.findView(R.id.tv_course_desc);
            TextView vTime = (TextView) contentView.findView(R.id.tv_time);
            vBadge.setVisibility(View.GONE);
            vTime.setVisibility(View.GONE);
            vTitle.setText(data.title);
            vDesc.setText(data.content);
        }
    }

    /**
     * Same binding as DescAdapter on the same row layout, used for the purchase notes list.
     */
    private class NoteAdapter extends CommonAdapter<DescNoteBean> {

        public NoteAdapter(Context context, List<DescNoteBean> data, int layoutId) {
            super(context, data, layoutId);
        }

        @Override
        public void convert(ViewHolder contentView, DescNoteBean data, int position) {
            ImageView vBadge = (ImageView) contentView.findView(R.id.iv_badge);
            TextView vTitle = (TextView) contentView.findView(R.id.tv_course_title);
            TextView vDesc = (TextView) contentView.findView(R.id.tv_course_desc);
            TextView vTime = (TextView) contentView.findView(R.id.tv_time);
            vBadge.setVisibility(View.GONE);
            vTime.setVisibility(View.GONE);
            vTitle.setText(data.title);
            vDesc.setText(data.content);
        }
    }
}
