/*
 * Edits a shop's business introduction: a required text plus up to five images in a two-column
 * grid. The screen has no head bar; its own cancel and submit views close it or start the save.
 * The picker (request 703) and the preview-with-delete screen (704) return lists that
 * onActivityResult copies into selectedImages. Saving keeps "http" paths as URLs, uploads local
 * files, and posts the intro text with the URL list as "img" once every upload has returned a key.
 */
package com.evtenix.preschooleducation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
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
 * 描述：本地店铺营业介绍活动页面
 * <p>
 * 主要用于添加营业介绍和相关图片
 */
public class AddBusinessIntroduceActivity extends BaseActivity implements ImagePickerAdapter.OnItemClickListener {

    private AppCompatEditText etIntro;
    private RecyclerView rvImages;
    private TextView tvSubmit;
    private TextView tvBack;
    private ImagePicker imagePicker;
    private ImagePickerAdapter imageAdapter;
    /**
     * Starts empty on every open; this screen does not read a preset image list from its intent.
     */
    private ArrayList<ImageItem> selectedImages = new ArrayList<>();
    private ArrayList<File> imageFiles = new ArrayList<>();
    private ArrayList<String> uploadedUrls = new ArrayList<>();
    /**
     * Reset in checkAndSubmit before each save and compared with the local file count to decide
     * when to post.
     */
    private int uploadCount = 0;
    ArrayList<ImageItem> resultImages = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_business_intro);

        imagePicker = ImagePicker.getInstance();
        imagePicker.setSelectLimit(5);
        imagePicker.setMultiMode(true);

        initViews();
        initTitleActions();
    }

    /**
     * 初始化标题点击事件
     */
    private void initTitleActions() {
        tvBack = findViewById(R.id.tv_cancel);

        TextView tvTitle = findViewById(R.id.tv_title);
        tvSubmit = findViewById(R.id.tv_submit);

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishCurrent();
            }

        });
        // The intro text is required before any image handling; an empty or whitespace-only entry
        // stops here.
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String introStr = etIntro.getText().toString().trim();
                if (TextUtils.isEmpty(introStr)) {
                    ToastUtil.showToast("请输入介绍内容");
                    return;
                }
                checkAndSubmit();

            }
        });
    }

    /**
     * 初始化视图控件
     */
    private void initViews() {
        etIntro = findViewById(R.id.et_intro);
        rvImages = findViewById(R.id.rv_store_images);
        // The adapter keeps this same list instance, which onActivityResult refills in place so
        // the grid and the submit path see the same images.
        imageAdapter = new ImagePickerAdapter(this, selectedImages, 5, true);
        imageAdapter.setOnItemClickListener(this);
        rvImages.setLayoutManager(new GridLayoutManager(this, 2));
        rvImages.setHasFixedSize(true);
        rvImages.setAdapter(imageAdapter);


    }

    /**
     * 提交文字信息到服务器
     */
    private void submitIntro() {

        HashMap<String, Object> paramsMap = new HashMap<>();
        // The text is read again at submit time, which may be after the uploads finish, so it
        // reflects the field's current contents.
        paramsMap.put("intro", etIntro.getText().toString().trim());
        paramsMap.put("img", uploadedUrls);
        HttpUtil.postMap("/api.php/exhibit", paramsMap, new NetCallback() {
            @Override

            public void onRequestDone() {
                closeMyDialog();
            }


            @Override
            public void handleData(String data) {

                ToastUtil.showToast("保存成功");
                setResult(RESULT_OK);
                finishCurrent();
            }

            @Override
            public void onRequestStart() {

                showDialog();
            }
        });


    }

    private void checkAndSubmit() {

        // Clearing all three values lets a repeated save start fresh, without duplicate URLs or a
        // stale count.
        imageFiles.clear();
        uploadedUrls.clear();
        uploadCount = 0;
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

        // With no local files, the intro is posted right away with whatever URLs were kept, which
        // may be none.
        if (!imageFiles.isEmpty()) {
            uploadImages(imageFiles);
        } else {
            submitIntro();
        }
    }

    private void uploadImages(ArrayList<File> imageFiles) {
        // Uploads run independently; with 2 files, the second successful response brings
        // uploadCount to 2 and posts the intro. New URLs follow the kept remote ones in completion
        // order.
        for (File imageFile : imageFiles) {
            HttpUtil.uploadFile("/api.php/upload", "file", imageFile, new NetCallback() {

                @Override
                public void onRequestDone() {
                    closeMyDialog();
                }

                @Override
                public void handleData(String data) {
                    String imgUrl = JsonUtils.toJsonObject(data).getString("key");
                    // A response without a key is ignored with no message, and the count then
                    // never reaches the file count, so nothing is posted.
                    if (!TextUtils.isEmpty(imgUrl)) {
                        AppLogger.debug("logo==" + imgUrl);
                        uploadedUrls.add(imgUrl);
                        uploadCount++;
                        if (uploadCount == imageFiles.size()) {

                            submitIntro();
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
        // Returning false leaves out the shared head bar; the layout's own title row is wired in
        // initTitleActions.
        return false;
    }

    /**
     * 处理图片选择与预览的返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_CODE_ITEMS with request 703 is the grid's selection, and RESULT_CODE_BACK with
        // request 704 is the preview's list after deletions; other combinations leave the
        // selection unchanged.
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

}
