/*
 * Collects the first page of a teacher form (portrait, name, gender, birthday, position, teaching
 * years, intro and tag), blank when adding or prefilled from the server when an "id" extra is
 * present. On Next it checks the fields in a fixed order, copies them into a push DTO, saves the
 * DTO and portrait list as JSON in shared preferences, and starts the second step with request
 * code 101. Results come back through onActivityResult, keyed by request code: 102 for the image
 * picker and preview, 103 for the tag chooser. The same five preference keys are cleared in
 * onCreate and onDestroy, so each run starts without values left from an earlier one.
 */
package com.evtenix.preschooleducation.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.contrarywind.view.WheelView;
import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.adapter.ViewHolder;
import com.evtenix.preschooleducation.app.BaseApplication;
import com.evtenix.preschooleducation.bean.TeacherDetailBean;
import com.evtenix.preschooleducation.bean.TeacherDetailPushDto;
import com.evtenix.preschooleducation.bean.TeacherTagBean;
import com.evtenix.preschooleducation.net.JsonObjectCallback;
import com.evtenix.preschooleducation.util.DateUtils;
import com.evtenix.preschooleducation.util.HttpUtil;
import com.evtenix.preschooleducation.util.JsonUtils;
import com.evtenix.preschooleducation.util.SharedPrefs;
import com.evtenix.preschooleducation.util.ToastUtil;
import com.evtenix.preschooleducation.view.headbar.HeadBar;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Description: 添加老师第一步
 */
public class AddTeacherFirstStepActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled only when Next passes validation; the portrait is not stored here but saved
     * separately from headImages.
     */
    private TeacherDetailPushDto pushDto = new TeacherDetailPushDto();
    /**
     * Current portrait selection; Next requires it to be non-empty, and tapping the portrait opens
     * the picker when empty and the delete-preview when not.
     */
    private ArrayList<ImageItem> headImages = new ArrayList<>();


    private ImageView ivHead;
    private AppCompatEditText etName;
    private RadioGroup rgGender;
    private AppCompatRadioButton rbMale, rbFemale;
    private AppCompatEditText etBirthday;
    private AppCompatEditText etPosition;
    private AppCompatEditText etTeachingYears;
    private AppCompatEditText etIntro;
    private TextView tvCancel, tvNext;

    /**
     * "0" means no choice yet and is rejected by Next; "1" is male and "2" is female.
     */
    private String gender = "0";
    /**
     * Set by the picker, but Next reads the birthday from the text field instead, so a prefilled
     * date counts as chosen.
     */
    private Date birthday;
    private TimePickerView birthdayPicker;
    private AppCompatEditText etTag;
    /**
     * Comes from the loaded detail or the tag chooser; only its id is copied into pushDto.tag.
     */
    private TeacherTagBean selectedTag;

    // 修改参数
    private String teacherId;
    /**
     * Non-null only in edit mode after the detail request succeeds; it is then passed on to the
     * second step.
     */
    private TeacherDetailBean teacherDetail;

    @Override
    protected boolean hasHeadBar() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_teacher_first_step);
        // An empty or missing id means add mode, which skips loading and titles the page as
        // adding.
        teacherId = getIntent().getStringExtra("id");

        if (pushDto == null) pushDto = new TeacherDetailPushDto();
        // Clears draft data from any earlier run before this page writes new values under the same
        // keys.
        SharedPrefs.remove(this, "teacherPushDto");
        SharedPrefs.remove(this, "teacherHeadList");
        SharedPrefs.remove(this, "teacherProfessionList");
        SharedPrefs.remove(this, "teacherTrainList");
        SharedPrefs.remove(this, "teacherHealthyList");

        initHeadBar3();
        initViews();
    }

    private void initHeadBar3() {
        // 标题根据是添加还是修改进行改变
        HeadBar headBar = getHeadBar();
        headBar.setTitleText(TextUtils.isEmpty(teacherId) ? "添加教师" : "修改教师");
        headBar.setLeftVisible(true);
        headBar.setLeftListener(view -> exitPage());
    }

    private void initViews() {
        ImageView ivClose = findViewById(R.id.iv_close);
        LinearLayout llStep = findViewById(R.id.ll_step);
        ivHead = findViewById(R.id.iv_head);
        etName = findViewById(R.id.et_name);
        rgGender = findViewById(R.id.rg_gender);
        rbMale = findViewById(R.id.rb_male);
        rbFemale = findViewById(R.id.rb_female);
        etBirthday = findViewById(R.id.et_birthday);
        etPosition = findViewById(R.id.et_position);
        etTeachingYears = findViewById(R.id.et_teaching_years);
        etIntro = findViewById(R.id.et_intro);
        etTag = findViewById(R.id.et_tag);
        tvCancel = findViewById(R.id.tv_cancel);
        tvNext = findViewById(R.id.tv_next);

        ivHead.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        etBirthday.setOnClickListener(this);
        etTag.setOnClickListener(this);

        rgGender.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rb_male) {
                gender = "1";
            } else if (checkedId == R.id.rb_female) {
                gender = "2";
            }
        });

        // Must be built here because tapping the birthday field calls birthdayPicker.show()
        // without a null check.
        initBirthdayPicker();

        if (!TextUtils.isEmpty(teacherId)) {
            loadTeacherDetail();
        }
    }

    private void loadTeacherDetail() {
        // The id replaces the ":id" placeholder, so id "15" requests "/api.php/teacher/15"; a
        // loading dialog is shown from request start to completion.
        HttpUtil.get("/api.php/teacher/:id".replace(":id", teacherId), new JsonObjectCallback<TeacherDetailBean>(TeacherDetailBean.class) {
            @Override
            public void onRequestStart() {
                showDialog();
            }

            @Override
            public void onRequestDone() {
                closeMyDialog();
            }

            @Override
            public void onSuccessParsed(TeacherDetailBean obj) {
                teacherDetail = obj;
                fillFormFromDetail();
            }
        });
    }

    private void fillFormFromDetail() {
        // Reset first so a reload never keeps an older portrait alongside the new one.
        headImages.clear();
        if (teacherDetail != null) {
            if (!TextUtils.isEmpty(teacherDetail.portrait)) {
                ImageItem imageItem = new ImageItem();
                // Relative paths get the CDN prefix, so "/img/a.jpg" becomes the CDN URL plus
                // "/img/a.jpg", while a value containing "http" is used as is; the displayed image
                // is still loaded from the raw value.
                imageItem.path = teacherDetail.portrait.contains("http") ? teacherDetail.portrait : BaseApplication.getInstance().getCdnUrl() + teacherDetail.portrait;
                headImages.add(imageItem);
                ViewHolder.loadImage(this, ivHead, teacherDetail.portrait);
            } else {
                ivHead.setImageResource(R.drawable.student_default_avatar);
            }
            // A gender other than "1" or "2" leaves the radio group unchecked and gender at "0",
            // so Next will ask for it.
            if (TextUtils.equals("1", teacherDetail.gender)) {
                rbMale.setChecked(true);
                gender = "1";
            } else if (TextUtils.equals("2", teacherDetail.gender)) {
                rbFemale.setChecked(true);
                gender = "2";
            }
            if (!TextUtils.isEmpty(teacherDetail.birthday)) {
                // Server dates drop the time part, for example "1990-05-01 00:00:00" is shown as
                // "1990-05-01", matching the picker's format.
                etBirthday.setText(DateUtils.convertFormat(teacherDetail.birthday, "yyyy-MM-dd HH:mm:ss" , "yyyy-MM-dd"));
            }
            if (teacherDetail.tag != null) {
                selectedTag = teacherDetail.tag;
                etTag.setText(selectedTag.name);
            }
            etName.setText(teacherDetail.name);
            etPosition.setText(teacherDetail.position);
            etTeachingYears.setText(teacherDetail.teaching_years);
            etIntro.setText(teacherDetail.intro);
        }
    }

    private void exitPage() {
        finishCurrent();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every OK result returns here, so the image-picker branches below are reached only for
        // the picker's own result codes.
        if (resultCode == RESULT_OK && data != null) {
            // A "finish" flag means a later step completed; the result is forwarded to this page's
            // caller and the page closes.
            if (data.getBooleanExtra("finish", false)) {
                setResult(resultCode, data);
                exitPage();
            }
            if (requestCode == 103) {
                // The tag chooser returns its choice as a serializable "selectTag"; a null choice
                // keeps the current tag.
                TeacherTagBean tagBean = (TeacherTagBean) data.getSerializableExtra("selectTag");
                if (tagBean != null) {
                    etTag.setText(tagBean.name);
                    selectedTag = tagBean;
                }
            }
            return;
        }

        // Result from the image grid: the picked images replace the selection and the first one is
        // shown as a circle.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data == null) return;
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            if (requestCode == 102) {
                if (images == null) return;
                headImages.clear();
                headImages.addAll(images);
                ImagePicker.getInstance().getImageLoader().displayCircleImage(this.currentActivity, images.get(0).path, ivHead, 0, 0);
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK) {
            if (data == null || requestCode != 102) return;
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");
            // Everything was deleted, so the portrait reverts to the default avatar and Next will
            // again require one.
            if (images == null || images.isEmpty()) {
                headImages.clear();
                ivHead.setImageResource(R.drawable.student_default_avatar);
                return;
            }
            headImages.clear();
            headImages.addAll(images);
            ImagePicker.getInstance().getImageLoader().displayCircleImage(this.currentActivity, images.get(0).path, ivHead, 0, 0);
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes the page first, then lets the default back handling run.
        exitPage();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Branches that open another page set intent and requestCode and fall through to the
        // single launch at the end; the other branches return early.
        Intent intent = null;
        int requestCode = 0;
        if (v == tvCancel) {
            // 取消
            finishCurrent();
            return;
        } else if (v == tvNext) {
            // 下一步
            String nickName = etName.getText().toString().trim();
            String birthday = etBirthday.getText().toString().trim();
            String position = etPosition.getText().toString().trim();
            String teachingYears = etTeachingYears.getText().toString().trim();
            String intro = etIntro.getText().toString().trim();

            // Checks stop at the first failure with a toast, in the order portrait, name, gender,
            // birthday, position, teaching years, intro, tag.
            if (headImages.isEmpty()) {
                ToastUtil.showToast("请选择头像");
                return;
            }
            if (TextUtils.isEmpty(nickName)) {
                ToastUtil.showToast("请填写姓名");
                return;
            }
            if (TextUtils.isEmpty(gender) || TextUtils.equals("0", gender)) {
                ToastUtil.showToast("请选择性别");
                return;
            }
            if (TextUtils.isEmpty(birthday)) {
                ToastUtil.showToast("请选择出生日期");
                return;
            }
            if (TextUtils.isEmpty(position)) {
                ToastUtil.showToast("请填写老师职位");
                return;
            }
            if (TextUtils.isEmpty(teachingYears)) {
                ToastUtil.showToast("请填写教龄");
                return;
            }
            if (TextUtils.isEmpty(intro)) {
                ToastUtil.showToast("请填写简介");
                return;
            }
            if (selectedTag == null) {
                ToastUtil.showToast("请选择教师标签");
                return;
            }

            // Text fields are copied trimmed; the birthday is the displayed "yyyy-MM-dd" string,
            // not the Date field.
            pushDto.name = nickName;
            pushDto.gender = gender;
            pushDto.birthday = birthday;
            pushDto.position = position;
            pushDto.teaching_years = teachingYears;
            pushDto.intro = intro;
            pushDto.tag = selectedTag.id;

            // 跳转下一页
            SharedPrefs.putString(this, "teacherPushDto", JsonUtils.toJsonString(pushDto));
            SharedPrefs.putString(this, "teacherHeadList", JsonUtils.toJsonString(headImages));
            intent = new Intent(this, AddTeacherSecondStepActivity.class);
            // Sent only in edit mode.
            if (teacherDetail != null) {
                intent.putExtra("detailBean", teacherDetail);
            }
            requestCode = 101;
        } else if (v == ivHead) {
            // With no portrait, the user picks one image from the grid; otherwise the preview
            // opens with deletion enabled. Both use 102, and onActivityResult tells them apart by
            // result code.
            if (headImages.isEmpty()) {
                ImagePicker.getInstance().setMultiMode(false);
                intent = new Intent(this, ImageGridActivity.class);
                requestCode = 102;
            } else {
                ImagePicker.getInstance().setMultiMode(false);
                intent = new Intent(this, ImagePreviewDelActivity.class);
                intent.putExtra("extra_image_items", headImages);
                intent.putExtra("selected_image_position", 0);
                intent.putExtra("extra_from_items", true);
                intent.putExtra("isShowDel", true);
                requestCode = 102;
            }
        } else if (v == etBirthday) {
            birthdayPicker.show();
            return;
        } else if (v == etTag) {
            // Request 103 is handled in the RESULT_OK branch of onActivityResult.
            intent = new Intent(this, ChooseTeacherTagActivity.class);
            requestCode = 103;
        } else {
            return;
        }
        startActivityForResultSafely(intent, requestCode);
    }

    private void initBirthdayPicker() {
        Calendar dataStart = Calendar.getInstance();
        // The selectable range runs from 1900-01-01 to the current moment, and the wheel opens at
        // today.
        dataStart.set(1900, 0, 1);
        TimePickerBuilder pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Called when the confirm button triggers returnData; the field shows the date,
                // for example "2001-09-03".
                birthday = date;
                etBirthday.setText(DateUtils.formatDate(birthday, "yyyy-MM-dd"));
            }
        });
        // Only year, month and day wheels are shown; the hour, minute and second flags are false.
        pvTime.setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("年", "月", "日", "时", "分", "秒")
                .isCenterLabel(false)
                .setItemVisibleCount(7)
                .setDividerType(WheelView.DividerType.FILL)
                .isAlphaGradient(false)
                .setLineSpacingMultiplier(2.7f)
                .setContentTextSize(16)
                .setTextColorCenter(Color.parseColor("#F34B4D"))
                .setDate(Calendar.getInstance())
                .setRangDate(dataStart, Calendar.getInstance())
                .setLayoutRes(R.layout.pickerview_custom_time_without_timer, new CustomListener() {
                    @Override
                    public void customLayout(View view) {
                        TextView title = view.findViewById(R.id.tv_title);
                        TextView tvCancel = view.findViewById(R.id.tv_cancle);
                        TextView tvConfirm = view.findViewById(R.id.tv_confirm);
                        title.setText("选择出生日期");
                        tvCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                birthdayPicker.dismiss();
                            }
                        });
                        tvConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData passes the wheel's current date to onTimeSelect
                                // before the dialog closes; cancel only dismisses, leaving the
                                // field unchanged.
                                birthdayPicker.returnData();
                                birthdayPicker.dismiss();
                            }
                        });
                    }
                });
        birthdayPicker = pvTime.build();
    }

    @Override
    protected void onDestroy() {
        // Removes the draft keys so nothing this page wrote outlives it.
        SharedPrefs.remove(this, "teacherPushDto");
        SharedPrefs.remove(this, "teacherHeadList");
        SharedPrefs.remove(this, "teacherProfessionList");
        SharedPrefs.remove(this, "teacherTrainList");
        SharedPrefs.remove(this, "teacherHealthyList");
        super.onDestroy();
    }
}
