/*
 * Shows one service category's certification status and qualification images, and lets the
 * merchant submit or resubmit them. onCreate reads the category from the "bean" extra and sets up
 * the shared image picker. initViews then hides every status-dependent section and calls
 * loadDetail, whose showDetail reveals sections by auth_status, sets lock and builds the image
 * adapter. Picked or previewed images come back through onActivityResult, which refills
 * imageItems. The submit button runs prepareAndSubmit: it uploads local files one request each
 * and, once each upload has returned a key, posts the keys together with the remote paths through
 * submitAuth.
 */
package com.evtenix.preschooleducation.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.app.BaseApplication;
import com.evtenix.preschooleducation.bean.ServiceCategoryBean;
import com.evtenix.preschooleducation.bean.ServiceCategoryDetailBean;
import com.evtenix.preschooleducation.image.ImagePickerAdapter;
import com.evtenix.preschooleducation.net.JsonObjectCallback;
import com.evtenix.preschooleducation.net.NetCallback;
import com.evtenix.preschooleducation.util.AppLogger;
import com.evtenix.preschooleducation.util.HttpUtil;
import com.evtenix.preschooleducation.util.JsonUtils;
import com.evtenix.preschooleducation.util.ToastUtil;
import com.evtenix.preschooleducation.view.headbar.HeadBar;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ServiceCategoryDetailActivity extends BaseActivity implements ImagePickerAdapter.OnItemClickListener {
    /**
     * Read from the intent in onCreate; its id is used both in the detail URL and as
     * service_category_id in the submission, so the "bean" extra must be present.
     */
    private ServiceCategoryBean.CategoryBean category;
    private TextView nameView, statusView, authTimeView, remarkView, agreementView;
    private LinearLayout authTimeLayout, rejectLayout, submitLayout;
    private AppCompatCheckBox agreeBox;
    private AppCompatButton submitButton;
    /**
     * Set to true only when auth_status is 0 or 3, and read again each time the adapter is reset
     * and when the preview is opened as its isShowDel extra.
     */
    private boolean lock = false;
    /**
     * Local image files still to upload; rebuilt from imageItems on every submit.
     */
    private ArrayList<File> files = new ArrayList<>();
    /**
     * Strings sent as the qualification field: remote paths kept as they are, plus the key
     * returned by each upload.
     */
    private ArrayList<String> qualification = new ArrayList<>();
    private RecyclerView imageList;
    private ImagePicker imagePicker;
    /**
     * Stays null until showDetail runs, and both onActivityResult and onItemClick use it, so they
     * depend on the detail having loaded.
     */
    private ArrayList<ImageItem> imageItems;
    private ImagePickerAdapter adapter;
    /**
     * Counts uploads whose response carried a non-empty key; submitAuth fires when it reaches the
     * number of files.
     */
    private int index = 0;

    @Override
    protected boolean hasHeadBar() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The grid picker returns RESULT_CODE_ITEMS and the preview returns RESULT_CODE_BACK; each
        // branch also checks its own request code before replacing the list.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (requestCode == REQUEST_CODE_SELECT && images != null) {
                    // Refills the existing list instead of assigning a new one, so the object that
                    // onItemClick hands to the grid picker stays the same.
                    imageItems.clear();
                    imageItems.addAll(images);
                    adapter.setItems(imageItems, lock);
                }
            }

        } else if (resultCode == ImagePicker.RESULT_CODE_BACK) {
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");
                if (images != null) {
                    imageItems.clear();
                    imageItems.addAll(images);
                    adapter.setItems(imageItems, lock);
                }
            }
        }
        AppLogger.debug("返回数据===" + JsonUtils.toJsonString(imageItems));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_category_detail);
        category = (ServiceCategoryBean.CategoryBean) getIntent().getSerializableExtra("bean");
        imagePicker = ImagePicker.getInstance();
        // Caps selection at 5 images, the same maximum that showDetail passes to
        // ImagePickerAdapter.
        imagePicker.setSelectLimit(5);
        imagePicker.setMultiMode(true);
        initTitleBar();
        initViews();
    }

    private void initTitleBar() {
        HeadBar headBar = getHeadBar();
        headBar.setTitleText("服务类目");
        headBar.setShadowVisible(true);
    }

    private void initViews() {
        nameView = findViewById(R.id.tv_name);
        statusView = findViewById(R.id.tv_status);
        authTimeLayout = findViewById(R.id.layout_auth_time);
        authTimeView = findViewById(R.id.tv_auth_time);
        rejectLayout = findViewById(R.id.layout_reject);
        remarkView = findViewById(R.id.tv_remark);
        agreeBox = findViewById(R.id.cb_agree);
        submitLayout = findViewById(R.id.layout_submit);
        agreementView = findViewById(R.id.tv_agreement);
        submitButton = findViewById(R.id.btn_submit);
        imageList = findViewById(R.id.rv_image_list);
        agreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAgreement();
            }
        });
        // All status-dependent sections start hidden; showDetail shows only those that apply, so
        // they stay hidden if the detail never arrives.
        authTimeLayout.setVisibility(View.GONE);
        rejectLayout.setVisibility(View.GONE);
        submitLayout.setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submission only proceeds once the agreement checkbox is ticked; otherwise a
                // toast asks the user to accept the merchant agreement.
                if (agreeBox.isChecked()) {
                    prepareAndSubmit();
                } else {
                    ToastUtil.showToast("请先阅读并同意平台商户协议");
                }
            }
        });
        loadDetail();
    }

    private void prepareAndSubmit() {
        // Resets the lists and counter on every attempt so a retry does not carry keys or files
        // from an earlier one.
        files.clear();
        qualification.clear();
        index = 0;
        if (imageItems != null && !imageItems.isEmpty()) {
            for (ImageItem item : imageItems) {
                // Paths containing "http" count as already uploaded, because showDetail builds
                // them from the CDN prefix, and are sent unchanged. Any other path is a local
                // file. For example, 2 remote and 3 local images give 2 entries in qualification
                // and 3 uploads.
                if (item.path.contains("http")) {
                    qualification.add(item.path);
                } else {
                    File file = new File(item.path);
                    files.add(file);
                }
            }
        }
        // With no local files there is nothing to wait for, so the submission goes out directly.
        if (!files.isEmpty()) {
            uploadFiles(files);
        } else {
            submitAuth();
        }
    }

    private void submitAuth() {
        // Reached with an empty list only when no images were chosen; no request is sent.
        if (qualification.isEmpty()) {
            ToastUtil.showToast("图片不能为空");
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("service_category_id", category.id);
        map.put("qualification", qualification);
        HttpUtil.postMap("/api.php/merchant/serviceCategory/auth", map, new NetCallback() {
            @Override
            public void onRequestDone() {
                closeMyDialog();
            }

            @Override
            public void handleData(String result) {
                // RESULT_OK tells the caller the submission went through before this screen
                // closes.
                setResult(RESULT_OK);
                ToastUtil.showToast("提交成功");
                finishCurrent();
            }

            @Override
            public void onRequestStart() {
                showDialog();
            }
        });
    }

    @Override
    public void onItemClick(View v, int position) {
        Intent intent;
        int type;
        // A position of -1 from the adapter opens the grid picker seeded with the current items;
        // any other position opens the preview at that image.
        if (position != -1) {
            intent = new Intent(this, ImagePreviewDelActivity.class);
            intent.putExtra("extra_image_items", (ArrayList<ImageItem>) adapter.getItems());
            intent.putExtra("selected_image_position", position);
            intent.putExtra("extra_from_items", true);
            intent.putExtra("isShowDel", lock);
            type = REQUEST_CODE_PREVIEW;
        } else {
            intent = new Intent(this, ImageGridActivity.class);
            intent.putExtra("IMAGES", imageItems);
            type = REQUEST_CODE_SELECT;
        }
        startActivityForResultSafely(intent, type);
    }


    private void uploadFiles(ArrayList<File> files) {
        // Starts all uploads at once, one request per file, and each request shows and closes the
        // progress dialog independently.
        for (File file : files) {
            HttpUtil.uploadFile("/api.php/upload", "file", file, new NetCallback() {
                @Override
                public void onRequestDone() {
                    closeMyDialog();
                }

                @Override
                public void handleData(String result) {
                    String key = JsonUtils.toJsonObject(result).getString("key");
                    if (!TextUtils.isEmpty(key)) {
                        AppLogger.debug("logo==" + key);
                        qualification.add(key);
                        index++;
                        // files is the same list as the field, so with 3 files the third key to
                        // arrive (index 3) triggers submitAuth, whatever order the responses come
                        // in.
                        if (index == files.size()) {
                            submitAuth();
                        }
                    }
                }

                @Override
                public void onRequestStart() {
                    showDialog();
                }
            });
        }
    }

    private void showAgreement() {
        HttpUtil.get("/api.php/api/agreement", new NetCallback() {
            @Override
            public void onRequestDone() {
                closeMyDialog();
            }

            @Override
            public void handleData(String result) {
                String agreement = JsonUtils.toJsonObject(result).getString("content");
                // A null or empty content field shows a "no agreement data" toast instead of
                // opening RichTextActivity.
                if (agreement == null || TextUtils.isEmpty(agreement)) {
                    ToastUtil.showToast("暂无协议数据");
                } else {
                    Intent intent = new Intent(ServiceCategoryDetailActivity.this, RichTextActivity.class);
                    intent.putExtra("title", "协议数据");
                    intent.putExtra("richText", agreement);
                    startActivitySafely(intent);
                }
            }

            @Override
            public void onRequestStart() {
                showDialog();
            }
        });
    }

    private void loadDetail() {
        // Fills the ":id" placeholder; an id of "12" gives /api.php/merchant/serviceCategory/12.
        String relativeUrl = "/api.php/merchant/serviceCategory/:id".replace(":id", category.id);
        HttpUtil.get(relativeUrl, new JsonObjectCallback<ServiceCategoryDetailBean>(ServiceCategoryDetailBean.class) {
            @Override
            public void onRequestDone() {
                closeMyDialog();
            }

            @Override
            public void onRequestStart() {
                showDialog();
            }

            @Override
            public void onSuccessParsed(ServiceCategoryDetailBean bean) {
                showDetail(bean);
            }
        });
    }

    private void showDetail(ServiceCategoryDetailBean bean) {
        nameView.setText(bean.name);
        // Status 0 (not certified) and 3 (review failed) show the submit section with different
        // button text, 3 also shows the rejection remark row, and 1 (under review) and 2
        // (certified) only set the status label.
        if (bean.auth_status == 0) {
            lock = true;
            submitLayout.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.VISIBLE);
            submitButton.setText("提交认证");
            statusView.setText("未认证");
            statusView.setTextColor(getResources().getColor(R.color.red_text));
        } else if (bean.auth_status == 1) {
            statusView.setText("审核中");
            statusView.setTextColor(getResources().getColor(R.color.red_text));
        } else if (bean.auth_status == 2) {
            statusView.setText("已认证");
            statusView.setTextColor(getResources().getColor(R.color.red_text));
        } else if (bean.auth_status == 3) {
            lock = true;
            rejectLayout.setVisibility(View.VISIBLE);
            submitLayout.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.VISIBLE);
            statusView.setText("审核失败");
            submitButton.setText("重新认证");
            statusView.setTextColor(Color.parseColor("#F34B4D"));
        }
        // The audit time row appears only when the server sends a time.
        if (bean.auth_time != null) {
            authTimeLayout.setVisibility(View.VISIBLE);
            authTimeView.setText(bean.auth_time);
        }
        if (bean.remark != null) {
            remarkView.setText(bean.remark);
        }
        // Built fresh on every load; each stored qualification value is prefixed with the CDN URL,
        // which is what makes it count as remote in prepareAndSubmit.
        imageItems = new ArrayList<>();
        if (bean.qualification != null && !bean.qualification.isEmpty()) {
            for (String url : bean.qualification) {
                ImageItem item = new ImageItem();
                item.path = BaseApplication.getInstance().getCdnUrl() + url;
                imageItems.add(item);
            }
        }
        // A new adapter is created on every load with a 5-image limit and the current lock, laid
        // out as a 2-column grid.
        adapter = new ImagePickerAdapter(ServiceCategoryDetailActivity.this, imageItems, 5, lock);
        adapter.setOnItemClickListener(ServiceCategoryDetailActivity.this);
        imageList.setLayoutManager(new GridLayoutManager(ServiceCategoryDetailActivity.this, 2));
        imageList.setHasFixedSize(true);
        imageList.setAdapter(adapter);
    }

    /**
     * Holds the most recent list returned by the picker or preview before it is copied into
     * imageItems.
     */
    ArrayList<ImageItem> images = null;//返回的数据（选中的）
    private static final int REQUEST_CODE_SELECT = 703;//选择图片请求码
    public static final int REQUEST_CODE_PREVIEW = 704;//预览请求码
}
