/*
 * Collects the training list for the next step of the teacher add/edit flow, where each row is a
 * training name plus one image, using the same structure as the certificate step. The list comes
 * first from a JSON draft under "teacherTrainList", then from the train list of the passed
 * "detailBean", then from a single blank row. It is saved back under that key on back, "上一步" or a
 * valid next. Image picks use request 302 and selectedIndex to find the row. Next opens
 * AddTeacherEndStepActivity with request 301, and a RESULT_OK reply with finish=true is forwarded
 * with setResult so the earlier step also closes.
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
 * @describe 添加老师第三步 培训
 */
public class AddTeacherThirdStepActivity extends BaseActivity {

    /**
     * Shows one row per training entry through TrainAdapter using the item_money_input layout.
     */
    private ScrollListView listView;
    private TrainAdapter adapter;
    private TextView addView, backView, nextView;
    /**
     * Null in add mode; when set, it selects the edit title and is handed on to the final step.
     */
    private TeacherDetailBean teacherDetail; //编辑时传递的数据
    /**
     * The same list instance is held by TrainAdapter, so in-place edits appear after refreshList.
     */
    private ArrayList<TeacherCertificationBean> trains = new ArrayList<>();
    /**
     * Row index that last opened the image picker or preview, read when its result arrives; -1
     * until a row is tapped.
     */
    private int selectedIndex = -1;

    @Override
    protected boolean hasHeadBar() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_teacher_third);
        teacherDetail = (TeacherDetailBean) getIntent().getSerializableExtra("detailBean");
        // A draft from an earlier visit wins over the detail bean's trains, so moving back and
        // forth keeps edits.
        String liString = SharedPrefs.getString2(this, "teacherTrainList");
        if (!TextUtils.isEmpty(liString)) {
            // An empty parsed draft still leads to loadTrains through the isEmpty check in
            // initViews.
            trains = (ArrayList<TeacherCertificationBean>) JsonUtils.parseArray(liString, TeacherCertificationBean.class);
        }
        setupHeadBar();
        initViews();
    }

    /**
     * Creates and attaches the adapter on the first call only; after that it notifies the existing
     * adapter, which reads the same trains list.
     */
    private void refreshList() {

        if (adapter == null) {
            adapter = new TrainAdapter(this, trains, R.layout.item_money_input);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void setupHeadBar() {

        HeadBar headBar = getHeadBar();
        // "添加教师" when adding and "修改教师" when a detail bean was passed.
        headBar.setTitleText(teacherDetail == null ? "添加教师" : "修改教师");
        headBar.setShadowVisible(true);
        // Replaces the default left button with "上一步", which stores the draft before closing.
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
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndExit();
            }
        });
        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty list is rejected explicitly, because the loop below finds no bad rows
                // in an empty list.
                if (trains == null || trains.isEmpty()) {
                    ToastUtil.showToast("请将图片和名称填写完整");
                    return;
                }
                // Any row lacking an image or a name blocks the step, and the same toast is shown
                // as for an empty list.
                boolean hasNullNums = false;
                for (TeacherCertificationBean bean : trains) {
                    if (bean.imageItem == null || TextUtils.isEmpty(bean.name)) {
                        hasNullNums = true;
                    }
                }
                if (hasNullNums) {
                    ToastUtil.showToast("请将图片和名称填写完整");
                    return;
                }
                // Saves the validated trains before starting the final step.
                SharedPrefs.putString(AddTeacherThirdStepActivity.this, "teacherTrainList", JsonUtils.toJsonString(trains));
                Intent intent = new Intent(AddTeacherThirdStepActivity.this, AddTeacherEndStepActivity.class);
                if (teacherDetail != null) {
                    intent.putExtra("detailBean", teacherDetail);
                }
                // Request 301; only the finish flag in the reply is acted on.
                startActivityForResultSafely(intent, 301);
            }
        });
        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds a bean with its default fields; it stays invalid until a name and an image
                // are given.
                TeacherCertificationBean bean = new TeacherCertificationBean();
                trains.add(bean);
                refreshList();
            }
        });
        // Uses the restored draft if present; otherwise loadTrains seeds the list.
        if (trains != null && !trains.isEmpty()) {
            refreshList();
        } else {
            loadTrains();
        }
    }

    private void saveAndExit() {
        // Writes the list as it stands, incomplete rows included, then closes.
        SharedPrefs.putString(AddTeacherThirdStepActivity.this, "teacherTrainList", JsonUtils.toJsonString(trains));
        finishCurrent();
    }

    private void loadTrains() {

        // Clears in place so an adapter bound to this list stays valid.
        trains.clear();
        if (teacherDetail != null && teacherDetail.train != null && !teacherDetail.train.isEmpty()) {
            for (TeacherCertificationBean bean : teacherDetail.train) {
                // Only rows with an img string get an ImageItem; the others show the placeholder
                // and fail validation until an image is picked.
                if (!TextUtils.isEmpty(bean.img)) {
                    ImageItem imageItem = new ImageItem();
                    // Full URLs containing "http" are kept; other values get the CDN base
                    // prepended.
                    imageItem.path = bean.img.contains("http") ? bean.img : BaseApplication.getInstance().getCdnUrl() + bean.img;
                    bean.imageItem = imageItem;
                }
                trains.add(bean);
            }
        } else {
            // Without detail data, one blank row is shown to fill in.
            TeacherCertificationBean bean = new TeacherCertificationBean();
            trains.add(bean);
        }
        refreshList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A finish=true RESULT_OK from the final step is forwarded and this screen closes, which
        // lets the earlier step close in turn.
        if (resultCode == RESULT_OK && data != null) {
            if (data.getBooleanExtra("finish", false)) {
                setResult(resultCode, data);
                finishCurrent();
            }
        } else {
            // An image grid pick for request 302 stores the first selected item on the selected
            // row.
            if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
                if (data == null) {
                    return;
                }
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                switch (requestCode) {
                    case 302:
                        if (selectedIndex >= 0 && images != null) {
                            trains.get(selectedIndex).imageItem = images.get(0);
                            refreshList();
                        }
                        break;
                }
            } else if (resultCode == ImagePicker.RESULT_CODE_BACK) {
                // Returning from the preview with an empty item list means the image was deleted
                // there.
                if (data == null) {
                    return;
                }
                //消除图预览中删除按钮过来的数据
                switch (requestCode) {
                    case 302:
                        if (selectedIndex >= 0) {
                            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");
                            // Images still present mean nothing was deleted, so the row is kept.
                            if (images != null && !images.isEmpty()) {
                                return;
                            }
                            // Resets both fields so the row returns to the placeholder and needs a
                            // new image.
                            trains.get(selectedIndex).img = "";
                            trains.get(selectedIndex).imageItem = null;
                            refreshList();
                        }
                        break;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {

        // Stores the draft and finishes before the default back behaviour.
        saveAndExit();
        super.onBackPressed();
    }

    /**
     * Binds one training row: the name field, the image button and the delete button, each acting
     * on trains.
     */
    private class TrainAdapter extends CommonAdapter<TeacherCertificationBean> {

        public TrainAdapter(Context context, List<TeacherCertificationBean> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, final TeacherCertificationBean bean, final int position) {

            TextView textView = holder.findView(R.id.tv_name);
            TextView tvPic = holder.findView(R.id.tv_pic);
            final ExtendedEditText editText = holder.findView(R.id.et_name);
            editText.setTag(position);
            ImageView imageView = holder.findView(R.id.iv_del);
            final ImageView imageViewAdd = holder.findView(R.id.iv_pic);
            textView.setText("培训名称");
            editText.setHint("请输入培训名称");
            // The image label reuses the certificate text while the name label and hint say
            // training.
            tvPic.setText("证书图片");
            // The recycled view's old watcher is removed before setText, and the new one is added
            // after it, so neither the old row nor this bean is overwritten by the rebind.
            editText.clearTextChangedListeners();
            editText.setText(bean.name);
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Copies the trimmed text into the bean at this row on every change.
                    trains.get(position).name = editText.getText().toString().trim();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            if (bean.imageItem == null) {
                imageViewAdd.setImageResource(R.drawable.image_holder_pr);
            } else {
                // Loads the chosen image through ImagePicker's loader with both size arguments set
                // to 0; rows without an image show the placeholder.
                ImagePicker.getInstance().getImageLoader().displayImage(AddTeacherThirdStepActivity.this, bean.imageItem.path, imageViewAdd, 0, 0);
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing the only row leaves one new blank bean instead of an empty list.
                    if (trains.size() == 1) {
                        trains.clear();
                        TeacherCertificationBean bean = new TeacherCertificationBean();
                        trains.add(bean);
                    } else {
                        trains.remove(position);
                    }
                    refreshList();
                }
            });
            imageViewAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Recorded so onActivityResult can apply the pick or deletion to this row.
                    selectedIndex = position;
                    // The single-select grid opens when the row has no image; otherwise the
                    // preview with delete opens on its one image, both under request 302.
                    if (bean.imageItem == null) {
                        ImagePicker.getInstance().setMultiMode(true);
                        ImagePicker.getInstance().setSelectLimit(1);
                        Intent intent = new Intent(AddTeacherThirdStepActivity.this, ImageGridActivity.class);
                        startActivityForResultSafely(intent, 302);
                    } else {
                        ArrayList<ImageItem> selectedImages = new ArrayList<>();
                        selectedImages.add(bean.imageItem);
                        ImagePicker.getInstance().setMultiMode(false);
                        Intent intent = new Intent(AddTeacherThirdStepActivity.this, ImagePreviewDelActivity.class);
                        intent.putExtra("extra_image_items", selectedImages);
                        intent.putExtra("selected_image_position", 0);
                        intent.putExtra("extra_from_items", true);
                        intent.putExtra("isShowDel", true);
                        startActivityForResultSafely(intent, 302);
                    }
                }
            });
        }
    }
}
