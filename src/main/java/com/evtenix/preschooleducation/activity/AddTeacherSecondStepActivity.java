/*
 * Collects the certificate list for one step of a multi-step teacher add/edit flow, where each row
 * is a name plus one picked image. The working list is seeded in this order: a JSON draft stored
 * in SharedPrefs under "teacherProfessionList", then the certificate list of the TeacherDetailBean
 * passed as "detailBean", then a single blank row. The list is written back to that key when the
 * screen is left through back, the head bar "上一步" button or a valid next. The adapter writes name
 * edits and image results directly into the shared certificates list, and selectedIndex records
 * which row opened the picker for request 202. Next starts AddTeacherThirdStepActivity with
 * request 201, and a RESULT_OK reply with finish=true is passed back up and closes this screen as
 * well.
 */
package com.evtenix.preschooleducation.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.adapter.CommonAdapter;
import com.evtenix.preschooleducation.adapter.ViewHolder;
import com.evtenix.preschooleducation.app.BaseApplication;
import com.evtenix.preschooleducation.bean.TeacherCertificationBean;
import com.evtenix.preschooleducation.bean.TeacherDetailBean;
import com.evtenix.preschooleducation.util.DensityUtil;
import com.evtenix.preschooleducation.util.JsonUtils;
import com.evtenix.preschooleducation.util.SharedPrefs;
import com.evtenix.preschooleducation.util.ToastUtil;
import com.evtenix.preschooleducation.view.ExtendedEditText;
import com.evtenix.preschooleducation.view.ScrollListView;
import com.evtenix.preschooleducation.view.headbar.HeadBar;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * @describe 添加老师第二步 证书
 */
public class AddTeacherSecondStepActivity extends BaseActivity {

    /**
     * List view that shows one row per certificate, each inflated from item_money_input by
     * CertificateAdapter.
     */
    private ScrollListView listView;
    /**
     * Created lazily by refreshList on its first call and reused after that, so later calls only
     * notify it.
     */
    private CertificateAdapter adapter;
    private TextView addView, backView, nextView;
    /**
     * Non-null only in edit mode; it picks the head bar title and is forwarded unchanged to the
     * next step.
     */
    private TeacherDetailBean teacherDetail; //编辑时传递的数据
    /**
     * Backing list shared by reference with the adapter; every edit mutates this list and then
     * calls refreshList.
     */
    private ArrayList<TeacherCertificationBean> certificates = new ArrayList<>();
    /**
     * Row whose image button was tapped last; onActivityResult uses it to know which bean gets the
     * picked or deleted image, and -1 means no row has been tapped yet.
     */
    private int selectedIndex = -1;

    @Override
    protected boolean hasHeadBar() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_teacher_second);
        // Absent in add mode, so teacherDetail stays null.
        teacherDetail = (TeacherDetailBean) getIntent().getSerializableExtra("detailBean");
        // A saved draft takes priority over the server detail, so returning to this step keeps
        // unsaved edits.
        String liString = SharedPrefs.getString2(this, "teacherProfessionList");
        if (!TextUtils.isEmpty(liString)) {
            // Replaces the field's default empty list; if the draft parses to no rows, initViews
            // falls through to loadCertificates.
            certificates = (ArrayList<TeacherCertificationBean>) JsonUtils.parseArray(liString, TeacherCertificationBean.class);
        }
        setupHeadBar();
        initViews();
    }

    /**
     * Binds the adapter to certificates once, then just redraws; because the adapter holds this
     * same list, any add, remove or field change shows up after the notify.
     */
    private void refreshList() {

        if (adapter == null) {
            adapter = new CertificateAdapter(this, certificates, R.layout.item_money_input);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void setupHeadBar() {

        HeadBar headBar = getHeadBar();
        // Chooses "添加教师" when there is no detail bean and "修改教师" when editing.
        headBar.setTitleText(teacherDetail == null ? "添加教师" : "修改教师");
        headBar.setShadowVisible(true);
        // Hides the default left button and shows the "上一步" text button instead, which saves the
        // draft before closing.
        headBar.setLeftVisible(false);
        headBar.setLeft2Visible(true);
        headBar.setLeft2Text("上一步");
        headBar.setLeft2TextColor(Color.parseColor("#333333"));
        headBar.setLeft2Listener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndExit();
            }
        });
    }

    private void initViews() {

        ImageView imageView = findViewById(R.id.iv_step_image);
        listView = findViewById(R.id.lv_certificate);
        addView = findViewById(R.id.tv_add);
        backView = findViewById(R.id.tv_back);
        nextView = findViewById(R.id.tv_next);
        // The bottom back button also saves the draft, so the list survives a return to this step.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndExit();
            }
        });
        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejects an empty list before the per-row check, because the loop alone would
                // pass an empty list.
                if (certificates == null || certificates.isEmpty()) {
                    ToastUtil.showToast("请将图片和名称填写完整");
                    return;
                }
                // Scans every row; one with no image or an empty name blocks the step. For
                // example, with two rows where row 2 has a name but no image, the toast shows and
                // nothing is saved.
                boolean hasNullNums = false;
                for (TeacherCertificationBean bean : certificates) {
                    if (bean.imageItem == null || TextUtils.isEmpty(bean.name)) {
                        hasNullNums = true;
                    }
                }
                if (hasNullNums) {
                    ToastUtil.showToast("请将图片和名称填写完整");
                    return;
                }
                // Stores the validated list before moving on, so the draft reflects what the next
                // steps see.
                SharedPrefs.putString(AddTeacherSecondStepActivity.this, "teacherProfessionList", JsonUtils.toJsonString(certificates));
                Intent intent = new Intent(AddTeacherSecondStepActivity.this, AddTeacherThirdStepActivity.class);
                if (teacherDetail != null) {
                    intent.putExtra("detailBean", teacherDetail);
                }
                // Request 201 only matters through the finish flag checked in onActivityResult.
                startActivityForResultSafely(intent, 201);
            }
        });
        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets an empty name and img on the new row; the row stays invalid for next until
                // both a name and an image are given.
                TeacherCertificationBean bean = new TeacherCertificationBean();
                bean.name = "";
                bean.img = "";
                certificates.add(bean);
                refreshList();
            }
        });
        // Restores the draft if there is one; otherwise builds the list from the detail bean or a
        // blank row.
        if (certificates != null && !certificates.isEmpty()) {
            refreshList();
        } else {
            loadCertificates();
        }
    }

    /**
     * Saves the current list, including incomplete rows, under the draft key, then closes the
     * screen.
     */
    private void saveAndExit() {
        SharedPrefs.putString(AddTeacherSecondStepActivity.this, "teacherProfessionList", JsonUtils.toJsonString(certificates));
        finishCurrent();
    }

    private void loadCertificates() {

        // Clears the list in place rather than replacing it, because the adapter may already
        // reference this object.
        certificates.clear();
        if (teacherDetail != null && teacherDetail.certificate != null && !teacherDetail.certificate.isEmpty()) {
            for (TeacherCertificationBean bean : teacherDetail.certificate) {
                // Only rows with a stored image get an ImageItem, so rows without one show the
                // placeholder and fail validation until a picture is chosen.
                if (!TextUtils.isEmpty(bean.img)) {
                    ImageItem imageItem = new ImageItem();
                    // Uses an img value containing "http" as is; otherwise it treats img as
                    // relative and prepends the CDN base. For example, "a/b.jpg" becomes
                    // getCdnUrl() followed by "a/b.jpg".
                    imageItem.path = bean.img.contains("http") ? bean.img : BaseApplication.getInstance().getCdnUrl() + bean.img;
                    bean.imageItem = imageItem;
                }
                certificates.add(bean);
            }
        } else {
            // With nothing to edit, one blank row is added so the user has a row to fill in.
            TeacherCertificationBean bean = new TeacherCertificationBean();
            certificates.add(bean);
        }
        refreshList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK reply from the next step with finish=true passes the same data up and
        // finishes, so a completed flow unwinds every step.
        if (resultCode == RESULT_OK && data != null) {
            if (data.getBooleanExtra("finish", false)) {
                setResult(resultCode, data);
                finishCurrent();
            }
        } else {
            // RESULT_CODE_ITEMS comes from the image grid after a pick; the first returned item
            // becomes the image of the row in selectedIndex.
            if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
                if (data == null) {
                    return;
                }
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                switch (requestCode) {
                    case 202:
                        if (selectedIndex >= 0 && images != null) {
                            certificates.get(selectedIndex).imageItem = images.get(0);
                            refreshList();
                        }
                        break;
                }
            } else if (resultCode == ImagePicker.RESULT_CODE_BACK) {
                // RESULT_CODE_BACK comes back from the preview/delete screen; if its returned item
                // list is empty, the image was deleted there.
                if (data == null) {
                    return;
                }
                //消除图预览中删除按钮过来的数据
                switch (requestCode) {
                    case 202:
                        if (selectedIndex >= 0) {
                            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");
                            // A non-empty list means the user left the preview without deleting,
                            // so the row is left unchanged.
                            if (images != null && !images.isEmpty()) {
                                return;
                            }
                            // Clears both the stored img and the ImageItem so the row shows the
                            // placeholder again and fails validation.
                            certificates.get(selectedIndex).img = "";
                            certificates.get(selectedIndex).imageItem = null;
                            refreshList();
                        }
                        break;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Saves the draft and finishes through saveAndExit before the default back handling runs.
        saveAndExit();
        super.onBackPressed();
    }

    /**
     * Binds one certificate row: a name field that edits bean.name, an image button that opens the
     * picker or the preview, and a delete button.
     */
    private class CertificateAdapter extends CommonAdapter<TeacherCertificationBean> {

        public CertificateAdapter(Context context, List<TeacherCertificationBean> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, final TeacherCertificationBean bean, final int position) {

            TextView textView = holder.findView(R.id.tv_name);
            TextView tvPic = holder.findView(R.id.tv_pic);
            final ExtendedEditText editText = holder.findView(R.id.et_name);
            // Tags the field with its row index.
            editText.setTag(position);
            ImageView imageView = holder.findView(R.id.iv_del);
            final ImageView imageViewAdd = holder.findView(R.id.iv_pic);
            textView.setText("证书名称");
            editText.setHint("请输入证书名称");
            tvPic.setText("证书图片");
            // Rows are recycled, so the watcher from the previous binding is removed first;
            // otherwise typing here would also write into another row's bean.
            editText.clearTextChangedListeners();
            // The new watcher is attached only after setText, so filling the field here does not
            // fire it and rewrite the bean.
            editText.setText(bean.name);
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Reads the trimmed field text on each keystroke into the bean at the bound
                    // position, so validation sees the text without surrounding spaces.
                    certificates.get(position).name = editText.getText().toString().trim();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            if (bean.imageItem == null) {
                imageViewAdd.setImageResource(R.drawable.image_holder_pr);
            } else {
                // With an image present, ImagePicker's loader draws it at 108×72 dp converted to
                // pixels; without one, the placeholder drawable is shown.
                ImagePicker.getInstance().getImageLoader().displayImage(AddTeacherSecondStepActivity.this, bean.imageItem.path, imageViewAdd, DensityUtil.dp2px(AddTeacherSecondStepActivity.this, 108f), DensityUtil.dp2px(AddTeacherSecondStepActivity.this, 72f));
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deleting the last remaining row replaces it with a fresh blank bean, so the
                    // list is never emptied from here.
                    if (certificates.size() == 1) {
                        certificates.clear();
                        TeacherCertificationBean bean = new TeacherCertificationBean();
                        certificates.add(bean);
                    } else {
                        certificates.remove(position);
                    }
                    refreshList();
                }
            });
            imageViewAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stored before launching so the result in onActivityResult can be routed back
                    // to this row.
                    selectedIndex = position;
                    // Without an image, the grid picker opens limited to one selection; with an
                    // image, the preview screen opens with delete enabled for just that one item.
                    if (bean.imageItem == null) {
                        ImagePicker.getInstance().setMultiMode(true);
                        ImagePicker.getInstance().setSelectLimit(1);
                        Intent intent = new Intent(AddTeacherSecondStepActivity.this, ImageGridActivity.class);
                        startActivityForResultSafely(intent, 202);
                    } else {
                        ArrayList<ImageItem> selectedImages = new ArrayList<>();
                        selectedImages.add(bean.imageItem);
                        ImagePicker.getInstance().setMultiMode(false);
                        Intent intent = new Intent(AddTeacherSecondStepActivity.this, ImagePreviewDelActivity.class);
                        intent.putExtra("extra_image_items", selectedImages);
                        intent.putExtra("selected_image_position", 0);
                        // These extras open the preview on the single current image with its
                        // delete button shown; its RESULT_CODE_BACK reply is handled in
                        // onActivityResult.
                        intent.putExtra("extra_from_items", true);
                        intent.putExtra("isShowDel", true);
                        startActivityForResultSafely(intent, 202);
                    }
                }
            });
        }
    }
}
