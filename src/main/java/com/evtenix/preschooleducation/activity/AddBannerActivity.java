/*
 * Edits a shop's banner images, up to five, shown in a two-column grid that starts from the list
 * passed in as "selImageList". Grid taps open the picker (request 703) or a preview-with-delete
 * screen (request 704), and onActivityResult copies the returned list back into selectedImages. On
 * save, images whose path contains "http" are kept as URLs and local files are uploaded one
 * request each. Once every upload has returned a key, the combined URL list is posted as "banner".
 */
package com.evtenix.preschooleducation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.image.ImagePickerAdapter;
import com.evtenix.preschooleducation.net.NetCallback;
import com.evtenix.preschooleducation.util.AppLogger;
import com.evtenix.preschooleducation.util.HttpUtil;
import com.evtenix.preschooleducation.util.JsonUtils;
import com.evtenix.preschooleducation.util.ToastUtil;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 描述：本地店铺轮播图活动页面
 * 主要用于添加图片
 */
public class AddBannerActivity extends BaseActivity implements ImagePickerAdapter.OnItemClickListener {
    private RecyclerView rvImages;
    private AppCompatButton btnSave;
    private ImagePicker imagePicker;
    private ImagePickerAdapter imageAdapter;
    private ArrayList<ImageItem> selectedImages = new ArrayList<>();
    private ArrayList<File> imageFiles = new ArrayList<>();
    private ArrayList<String> uploadedUrls = new ArrayList<>();
    /**
     * Counts uploads that returned a non-empty key during the current save; compared with the
     * number of local files to decide when to submit.
     */
    private int uploadCount = 0;
    ArrayList<ImageItem> resultImages = null;


    /**
     * 初始化标题
     */
    private void initTitleBar() {
        getHeadBar().setTitleText("店铺轮播图");
        getHeadBar().setLeftVisible(true);


    }



    /**
     * 初始化视图控件
     */
    private void initViews() {
        rvImages = findViewById(R.id.rv_store_images);
        btnSave = findViewById(R.id.btn_save);
        // The adapter receives the selectedImages list instance and a limit of 5; onCreate
        // replaces that field before calling initViews, so the adapter gets the list from the
        // intent rather than the field's initial empty list.
        imageAdapter = new ImagePickerAdapter(this, selectedImages, 5, true);
        imageAdapter.setOnItemClickListener(this);
        rvImages.setLayoutManager(new GridLayoutManager(this, 2));
        rvImages.setHasFixedSize(true);
        rvImages.setAdapter(imageAdapter);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndSubmit();

            }
        });


    }

    /**
     * 提交轮播图地址到服务器
     */
    private void submitBanner() {

        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("banner", uploadedUrls);
        HttpUtil.postMap("/api.php/exhibit", paramsMap, new NetCallback() {
            @Override

            public void onRequestDone() {
                closeMyDialog();
            }


            @Override
            public void handleData(String data) {
                setResult(RESULT_OK);
                ToastUtil.showToast("保存成功");
                finishCurrent();
            }

            @Override
            public void onRequestStart() {

                showDialog();
            }
        });


    }

    private void checkAndSubmit() {

        // Both lists are cleared so a repeated save does not carry over URLs or files from an
        // earlier attempt.
        imageFiles.clear();
        uploadedUrls.clear();
        if (selectedImages != null && !selectedImages.isEmpty()) {
            for (ImageItem item : selectedImages) {
                if (item.path.contains("http")) {
                    uploadedUrls.add(item.path);
                } else {
                    File imageFile = new File(item.path);
                    imageFiles.add(imageFile);
                }
            }

        }

        // With no local files, including an empty selection, the current URL list is posted
        // straight away.
        if (!imageFiles.isEmpty()) {
            uploadImages(imageFiles);
        } else {
            submitBanner();
        }
    }

    private void uploadImages(ArrayList<File> imageFiles) {
        // All uploads are sent without waiting for each other; with 3 files, the third successful
        // response brings the count to 3 and triggers submitBanner. New URLs are appended in
        // completion order after the kept remote ones.
        uploadCount = 0;
        for (File imageFile : imageFiles) {
            HttpUtil.uploadFile("/api.php/upload", "file", imageFile, new NetCallback() {

                @Override
                public void onRequestDone() {
                    closeMyDialog();
                }

                @Override
                public void handleData(String data) {
                    // The uploaded image's address is read from the response's "key" field.
                    String imgUrl = JsonUtils.toJsonObject(data).getString("key");
                    if (!TextUtils.isEmpty(imgUrl)) {
                        AppLogger.debug("upLoadImage==" + imgUrl);
                        uploadedUrls.add(imgUrl);
                        uploadCount++;
                        if (uploadCount == imageFiles.size()) {

                            submitBanner();
                        }
                    } else {
                        // A missing key leaves uploadCount short of the file count, so the banner
                        // is not submitted in this save.
                        ToastUtil.showToast("图片上传失败");
                    }

                }

                @Override
                public void onRequestStart() {
                    showDialog();
                }
            });

        }
    }


    @Override
    public void onItemClick(View view, int position) {
        Intent intent;
        int requestCode;
        // position 为 -1 时打开图片选择，否则预览已选图片
        if (position != -1) {
            intent = new Intent(this, ImagePreviewDelActivity.class);
            intent.putExtra("extra_image_items", (ArrayList<ImageItem>) imageAdapter.getItems());
            intent.putExtra("selected_image_position", position);
            intent.putExtra("extra_from_items", true);
            intent.putExtra("isShowDel", true);

            requestCode = 704;

        } else {
            intent = new Intent(this, ImageGridActivity.class);
            intent.putExtra("IMAGES", selectedImages);
            requestCode = 703;

        }
        startActivityForResultSafely(intent, requestCode);
    }

    @Override
    protected boolean hasHeadBar() {
        return true;
    }

    /**
     * 处理图片选择与预览的返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Grid results (703) arrive with RESULT_CODE_ITEMS, and preview results (704) with
        // RESULT_CODE_BACK after deletions. Both refill the same list the adapter holds, then
        // refresh it.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            {
                if (data != null) {
                    resultImages = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                    if (requestCode == 703 && resultImages != null) {
                        selectedImages.clear();
                        selectedImages.addAll(resultImages);
                        imageAdapter.setItems(selectedImages, true);
                    }


                }

            }
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK && data != null) {
            if (requestCode == 704) {
                resultImages = (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");
                if (resultImages != null) {
                    selectedImages.clear();
                    selectedImages.addAll(resultImages);
                    imageAdapter.setItems(selectedImages, true);
                }

            }

        }
        AppLogger.debug("返回数据===" + JsonUtils.toJsonString(selectedImages));


    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_banner);
        // A missing extra leaves null, which is replaced with an empty list before the adapter is
        // created.
        selectedImages = (ArrayList<ImageItem>) getIntent().getSerializableExtra("selImageList");
        if (selectedImages == null) {
            selectedImages = new ArrayList<>();
        }

        // The shared picker instance is set to multi-select with a limit of 5, matching the
        // adapter's limit.
        imagePicker = ImagePicker.getInstance();
        imagePicker.setSelectLimit(5);
        imagePicker.setMultiMode(true);
        initTitleBar();
        initViews();
    }



}
