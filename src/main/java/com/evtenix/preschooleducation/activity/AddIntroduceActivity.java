/*
 * Collects a title, content and up to five images, then posts them as an introduction (type 1) or
 * a notice (type 2), chosen by the "type" intent extra, which defaults to 1. Images are picked
 * through ImageGridActivity with request code 703 and previewed or deleted through
 * ImagePreviewDelActivity with request code 704. After either returns, onActivityResult refills
 * selectedImages and rebinds the adapter. On submit, prepareAndSubmit splits the selection into
 * remote URLs and local files, uploadImages sends each file and collects the returned keys, and
 * submitDescription posts the form once every file has a key. submitRound makes late upload
 * callbacks from an earlier submit do nothing.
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
import com.evtenix.preschooleducation.view.headbar.HeadBar;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * @Description : 新增介绍和须知页面
 * 支持通过 type 参数区分新增类型：1-介绍，2-须知
 */
public class AddIntroduceActivity extends BaseActivity implements ImagePickerAdapter.OnItemClickListener {

    private AppCompatEditText titleInput;
    private AppCompatEditText contentInput;
    private RecyclerView imageList;
    private TextView submitButton;

    private ImagePickerAdapter imageAdapter;
    private ImagePicker imagePicker;
    /**
     * The same list object goes to the adapter and to setItems, and it is cleared and refilled in
     * place, never replaced.
     */
    private ArrayList<ImageItem> selectedImages = new ArrayList<>();
    // 待上传的图片文件列表
    private ArrayList<File> imageFiles = new ArrayList<>();
    // 上传后的图片 URL 列表
    private ArrayList<String> imageUrls = new ArrayList<>();
    /**
     * Counts keys received in the current round; submitDescription runs only when it reaches the
     * number of local files.
     */
    private int uploadedCount = 0;
    // 每次提交递增，用于忽略旧一轮上传的回调
    private int submitRound = 0;

    // 当前新增类型：1-介绍，2-须知
    private int type;

    @Override
    protected boolean hasHeadBar() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only 1 and 2 set a head bar title, while the submit button shows the notice label for
        // any value other than 1.
        type = getIntent().getIntExtra("type", 1);
        setContentView(R.layout.activity_add_introduce);
        imagePicker = ImagePicker.getInstance();
        // Configures the shared picker instance before the grid is opened; the limit of 5 matches
        // the limit passed to ImagePickerAdapter.
        imagePicker.setSelectLimit(5);
        imagePicker.setMultiMode(true);

        setupTitleBar();
        initViews();
    }

    private void setupTitleBar() {
        HeadBar headBar = getHeadBar();
        if (type == 1) {
            headBar.setTitleText("新增介绍");
        } else if (type == 2) {
            headBar.setTitleText("新增须知");
        }
        headBar.setLeftVisible(true);
    }

    private void initViews() {
        titleInput = findViewById(R.id.title_input);
        contentInput = findViewById(R.id.content_input);
        imageList = findViewById(R.id.image_list);
        submitButton = findViewById(R.id.submit_button);

        imageAdapter = new ImagePickerAdapter(this, selectedImages, 5, true);
        imageAdapter.setOnItemClickListener(this);
        imageList.setLayoutManager(new GridLayoutManager(this, 3));
        imageList.setHasFixedSize(true);
        imageList.setAdapter(imageAdapter);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: title, then content, then at least one image; the first
                // failure shows a toast and stops.
                String title = titleInput.getText().toString().trim();
                String content = contentInput.getText().toString().trim();

                if (TextUtils.isEmpty(title)) {
                    ToastUtil.showToast("请填写标题");
                    return;
                }
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.showToast("请填写内容");
                    return;
                }
                if (selectedImages.isEmpty()) {
                    ToastUtil.showToast("请选择图片");
                    return;
                }

                prepareAndSubmit();
            }
        });

        // 根据 type 设置默认提交按钮文字
        if (type == 1) {
            submitButton.setText("新增介绍");
        } else {
            submitButton.setText("新增须知");
        }
    }

    private void prepareAndSubmit() {
        // Resets per-submit state so a repeated submit does not carry over URLs or counts, and the
        // round bump makes callbacks from older uploads return at their round check.
        imageFiles.clear();
        imageUrls.clear();
        uploadedCount = 0;
        submitRound++;
        if (selectedImages != null && !selectedImages.isEmpty()) {
            for (ImageItem item : selectedImages) {
                // A path containing "http" counts as already uploaded and is sent as is; anything
                // else is read as a local file. With two local paths and one remote, imageUrls
                // starts with one entry and imageFiles holds two.
                if (item.path.contains("http")) {
                    imageUrls.add(item.path);
                } else {
                    File file = new File(item.path);
                    imageFiles.add(file);
                }
            }
        }

        // With only remote images there is nothing to upload, so the form is posted at once.
        if (!imageFiles.isEmpty()) {
            uploadImages(imageFiles);
        } else {
            submitDescription();
        }
    }

    /**
     * 上传图片，所有图片上传完成后再提交介绍/须知信息
     */
    private void uploadImages(ArrayList<File> files) {
        // Captured once per call; every callback compares it with the current submitRound and
        // drops results from an older round.
        final int round = submitRound;
        for (File file : files) {
            // One request per file, each with its own progress dialog opened and closed by its
            // callbacks.
            HttpUtil.uploadFile("/api.php/upload", "file", file, new NetCallback() {
                @Override
                public void onRequestStart() {
                    showDialog();
                }

                @Override
                public void handleData(String result) {
                    if (round != submitRound) {
                        return;
                    }
                    // An empty key is not counted, so uploadedCount never reaches the file count
                    // and this round never submits.
                    String key = JsonUtils.toJsonObject(result).getString("key");
                    if (!TextUtils.isEmpty(key)) {
                        // 保存接口返回的图片URL
                        imageUrls.add(key);
                        uploadedCount++;
                        // With three local files, the post happens on the third key; remote URLs
                        // added earlier stay ahead of the new keys in imageUrls.
                        if (uploadedCount == files.size()) {
                            // 全部图片上传成功后再提交介绍/须知信息
                            submitDescription();
                        }
                    }
                }

                @Override
                public void onRequestDone() {
                    closeMyDialog();
                }
            });
        }
    }

    /**
     * 提交介绍/须知信息到 /api.php/descAndNote
     */
    private void submitDescription() {
        HashMap<String, Object> params = new HashMap<>();
        // 标题、内容、类型(1-介绍/2-须知)
        params.put("title", titleInput.getText().toString().trim());
        params.put("content", contentInput.getText().toString().trim());
        params.put("type", type);
        // 图片 URL 列表
        params.put("img", imageUrls);

        HttpUtil.post("/api.php/descAndNote", params, new NetCallback() {
            @Override
            public void onRequestStart() {
                showDialog();
            }

            @Override
            public void handleData(String result) {
                ToastUtil.showToast("新增成功");
                Intent intent = new Intent();
                // RESULT_OK lets the calling screen know a new entry was created.
                setResult(RESULT_OK, intent);
                finishCurrent();
            }

            @Override
            public void onRequestDone() {
                closeMyDialog();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 从相册选择回来
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null) {
                ArrayList<ImageItem> selected = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (requestCode == 703 && selected != null) {
                    selectedImages.clear();
                    selectedImages.addAll(selected);
                    imageAdapter.setItems(selectedImages, true);
                }
            }
        }
        // 从预览界面回来（可能有删除操作）
        else if (resultCode == ImagePicker.RESULT_CODE_BACK) {
            if (data != null && requestCode == 704) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");
                if (images != null) {
                    selectedImages.clear();
                    selectedImages.addAll(images);
                    imageAdapter.setItems(selectedImages, true);
                }
            }
        }
        AppLogger.log("返回数据===" + JsonUtils.toJsonString(selectedImages));
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent;
        // Position -1 opens the grid picker seeded with the current selection; any other position
        // opens the deletable preview at that index.
        if (position != -1) {
            intent = new Intent(this, ImagePreviewDelActivity.class);
            intent.putExtra("extra_image_items", (ArrayList<ImageItem>) imageAdapter.getItems());
            intent.putExtra("selected_image_position", position);
            intent.putExtra("extra_from_items", true);
            intent.putExtra("isShowDel", true);
            startActivityForResultSafely(intent, 704);
        } else {
            intent = new Intent(this, ImageGridActivity.class);
            intent.putExtra("IMAGES", selectedImages);
            startActivityForResultSafely(intent, 703);
        }
    }
}
