/*
 * Runs a form for publishing a forum news post, which carries either images or a video depending
 * on the "type" extra read in onCreate. Tapping the category, tag or course field fetches its
 * options from the server each time and then shows a wheel picker or the tag overlay panel;
 * choices become the selected* fields. Tags are picked in two steps: a cell tap only moves
 * pendingTag, and the confirm button copies it to selectedTag. On submit, onClick validates the
 * selections, then uploadImages or uploadVideo sends each local file to the upload endpoint and
 * collects the returned keys. When the uploadedCount and pendingUploadCount counters meet,
 * submitPost posts the form and finishes with RESULT_OK.
 */
package com.evtenix.preschooleducation.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bumptech.glide.Glide;
import com.contrarywind.view.WheelView;
import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.adapter.CommonAdapter;
import com.evtenix.preschooleducation.adapter.ViewHolder;
import com.evtenix.preschooleducation.app.BaseApplication;
import com.evtenix.preschooleducation.bean.CategoryBean;
import com.evtenix.preschooleducation.bean.CategoryLabelBean;
import com.evtenix.preschooleducation.bean.NewsCategoryBean;
import com.evtenix.preschooleducation.bean.ServiceManagerListBean;
import com.evtenix.preschooleducation.image.ImagePickerAdapter;
import com.evtenix.preschooleducation.net.BaseHttpCallBack;
import com.evtenix.preschooleducation.net.JsonListCallback;
import com.evtenix.preschooleducation.net.JsonObjectCallback;
import com.evtenix.preschooleducation.net.NetCallback;
import com.evtenix.preschooleducation.util.AppLogger;
import com.evtenix.preschooleducation.util.HttpUtil;
import com.evtenix.preschooleducation.util.JsonUtils;
import com.evtenix.preschooleducation.util.PermissionUtil;
import com.evtenix.preschooleducation.util.ToastUtil;
import com.evtenix.preschooleducation.view.ScrollGridView;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PushNewsInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Number of upload responses in the current batch that carried a non-empty key; uploadFiles
     * compares it with pendingUploadCount to decide when to submit.
     */
    private int uploadedCount;
    /**
     * Number of local files in the current upload batch, set before uploadFiles starts so that no
     * response can reach the target early.
     */
    private int pendingUploadCount;
    private TextView submitButton;
    private AppCompatEditText titleEdit;
    private AppCompatEditText categoryEdit;
    private AppCompatEditText tagEdit;
    private TextView uploadTitleText;
    private LinearLayout imageLayout;
    private AppCompatEditText contentEdit;
    private AppCompatEditText serviceEdit;
    private ImageView videoThumb;
    private RelativeLayout tagPickerLayout;
    private View maskView;
    private ScrollGridView hotTagGrid;
    private ScrollGridView categoryTagGrid;
    private TextView cancelTagButton;
    private TextView confirmTagButton;

    private RecyclerView imageRecyclerView;

    private TagAdapter categoryTagAdapter;
    private TagAdapter hotTagAdapter;

    private ImagePicker imagePicker;
    /**
     * Shared with imageAdapter and with the grid picker intent; onActivityResult refills this same
     * list in place rather than replacing it.
     */
    private ArrayList<ImageItem> selectedImages = new ArrayList<>();
    private ImagePickerAdapter imageAdapter;

    /**
     * Keys sent as the "img" parameter: relative paths of already remote images first, then upload
     * keys in the order their responses arrive.
     */
    private ArrayList<String> uploadedImageKeys = new ArrayList<>();
    /**
     * Only the first entry is sent, as the "video" parameter.
     */
    private ArrayList<String> uploadedVideoKeys = new ArrayList<>();

    /**
     * 1 means an image post and any other value shows the video form; only 1 and 2 lead to an
     * upload on submit. It is also sent as the "type" parameter.
     */
    private int pushType;

    private ArrayList<NewsCategoryBean> categoryList = new ArrayList<>();
    private ArrayList<CategoryBean> categoryTagList = new ArrayList<>();
    private ArrayList<CategoryBean> hotTagList = new ArrayList<>();
    private ArrayList<ServiceManagerListBean> serviceList = new ArrayList<>();

    /**
     * Committed selections; the submit validation requires all three to be non-null, and
     * submitPost reads their ids without checks.
     */
    private NewsCategoryBean selectedCategory;
    private CategoryBean selectedTag;
    private ServiceManagerListBean selectedService;
    // Tag highlighted in the tag panel, applied only when confirmed
    private CategoryBean pendingTag;

    /**
     * Built once in initViews; the load methods only rebind their data and show them.
     */
    private OptionsPickerView<NewsCategoryBean> categoryPicker;
    private OptionsPickerView<ServiceManagerListBean> serviceOptionsPicker;

    /**
     * Filesystem path of the chosen video; an empty string means no video has been chosen yet.
     */
    private String videoPath = "";

    /**
     * Fetches the categories on every tap of the category field. A null result leaves the list
     * empty, but the picker is still rebound and shown.
     */
    private void loadCategories() {
        HttpUtil.get("/api.php/api/forum/category?type=1", new JsonListCallback<NewsCategoryBean>(NewsCategoryBean.class) {
            @Override
            public void onRequestStart() {
                showDialog();
            }

            @Override
            public void onRequestDone() {
                closeMyDialog();
            }

            @Override
            public void onSuccessParsed(List<NewsCategoryBean> categories) {
                categoryList.clear();
                if (categories != null) {
                    categoryList.addAll(categories);
                }
                if (categoryPicker != null) {
                    categoryPicker.setPicker(categoryList);
                    categoryPicker.show();
                }
            }
        });
    }

    /**
     * Precondition: selectedCategory is non-null, which onClick checks first. Seeding pendingTag
     * with the committed tag keeps it highlighted when the panel reopens.
     */
    private void loadTags() {
        pendingTag = null;
        if (selectedTag != null) {
            pendingTag = selectedTag;
        }
        HttpUtil.get("/api.php/api/forum/category?type=2&forum_category_pid=" + selectedCategory.id, new JsonObjectCallback<CategoryLabelBean>(CategoryLabelBean.class) {
            @Override
            public void onRequestStart() {
                showDialog();
            }

            @Override
            public void onRequestDone() {
                closeMyDialog();
            }

            @Override
            public void onSuccessParsed(CategoryLabelBean data) {
                // Both lists are cleared even when data is null, so a failed parse shows an empty
                // panel rather than stale tags from another category.
                categoryTagList.clear();
                hotTagList.clear();
                if (data != null) {
                    categoryTagList.addAll(data.list);
                    hotTagList.addAll(data.hot);
                }
                refreshTagGrids();
                tagPickerLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Builds the category wheel. Choosing a category clears the committed tag, because tags are
     * loaded per category and the old one may not belong to the new parent.
     */
    private void initCategoryPicker() {
        OptionsPickerBuilder pickerBuilder = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // Guards the index lookup, since the picker can report a selection while its data
                // list is empty.
                if (!categoryList.isEmpty()) {
                    selectedCategory = categoryList.get(options1);
                    categoryEdit.setText(selectedCategory.title);
                    selectedTag = null;
                    tagEdit.setText("");
                }
            }
        });

        pickerBuilder.setItemVisibleCount(7);
        pickerBuilder.setContentTextSize(16);
        pickerBuilder.setTextColorCenter(Color.parseColor("#F34B4D"));
        pickerBuilder.setDividerType(WheelView.DividerType.WRAP);
        pickerBuilder.setOutSideCancelable(true);
        pickerBuilder.isAlphaGradient(true);
        pickerBuilder.setLineSpacingMultiplier(3f);
        // The custom layout brings its own buttons. Confirm calls returnData, which fires the
        // OnOptionsSelectListener above with the current wheel index, and then dismisses the
        // picker.
        pickerBuilder.setLayoutRes(R.layout.pickerview_custom_options, new CustomListener() {
            @Override
            public void customLayout(View v) {
                final TextView tvSubmit = v.findViewById(R.id.tvPickerSure);
                TextView tvTitle = v.findViewById(R.id.av_view_title);
                TextView tvCancel = v.findViewById(R.id.cancel);
                View divideLine = v.findViewById(R.id.divide_line);
                divideLine.setVisibility(View.GONE);
                tvTitle.setText("选择分类");
                tvCancel.setText("取消");
                tvSubmit.setText("确定");
                tvSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        categoryPicker.returnData();
                        categoryPicker.dismiss();
                    }
                });
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        categoryPicker.dismiss();
                    }
                });
            }
        });
        pickerBuilder.isDialog(false);
        categoryPicker = pickerBuilder.build();
    }

    /**
     * The first call creates the adapter (limit 9) and binds a 3-column grid; later calls only
     * push selectedImages into the existing adapter.
     */
    private void initImageList() {
        if (imageAdapter == null) {
            imageAdapter = new ImagePickerAdapter(this, selectedImages, 9, true);
            imageAdapter.setOnItemClickListener(new ImagePickerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Intent intent;
                    int requestCode;
                    // -1 is the "add" cell, any other position previews an existing image
                    if (position != -1) {
                        intent = new Intent(PushNewsInfoActivity.this, ImagePreviewDelActivity.class);
                        intent.putExtra("extra_image_items", (ArrayList<ImageItem>) imageAdapter.getItems());
                        intent.putExtra("selected_image_position", position);
                        intent.putExtra("extra_from_items", true);
                        intent.putExtra("isShowDel", true);
                        // The preview screen can delete images; its result comes back under 704
                        // and replaces selectedImages in onActivityResult.
                        requestCode = 704;
                    } else {
                        intent = new Intent(PushNewsInfoActivity.this, ImageGridActivity.class);
                        intent.putExtra("IMAGES", selectedImages);
                        // Passing the current list lets the grid picker open with those images
                        // preselected; its result comes back under 703.
                        requestCode = 703;
                    }
                    startActivityForResultSafely(intent, requestCode);
                }
            });
            imageRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
            imageRecyclerView.setHasFixedSize(true);
            imageRecyclerView.setAdapter(imageAdapter);
        } else {
            imageAdapter.setItems(selectedImages, true);
        }
    }

    private void initTitle() {
        getHeadBar().setTitleText("发布资讯");
    }

    /**
     * Creates each grid's adapter on the first call and only refreshes it afterwards. Both grids
     * share pendingTag, so tapping a cell in one grid also clears the highlight in the other.
     */
    private void refreshTagGrids() {
        if (categoryTagAdapter == null) {
            categoryTagAdapter = new TagAdapter(this, categoryTagList, R.layout.item_forum_new_tag, 1);
            categoryTagGrid.setAdapter(categoryTagAdapter);
            categoryTagGrid.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Re-running this method redraws both grids so that the highlight follows the
                    // tap.
                    pendingTag = categoryTagList.get(position);
                    refreshTagGrids();
                }
            });
        } else {
            categoryTagAdapter.notifyDataSetChanged();
        }

        if (hotTagAdapter == null) {
            hotTagAdapter = new TagAdapter(this, hotTagList, R.layout.item_forum_new_tag, 0);
            hotTagGrid.setAdapter(hotTagAdapter);
            hotTagGrid.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    pendingTag = hotTagList.get(position);
                    refreshTagGrids();
                }
            });
        } else {
            hotTagAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the course wheel the same way as the category picker. Choosing a course resets no
     * other selection.
     */
    private void initServicePicker() {
        OptionsPickerBuilder pickerBuilder = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                if (!serviceList.isEmpty()) {
                    selectedService = serviceList.get(options1);
                    serviceEdit.setText(selectedService.title);
                }
            }
        });

        pickerBuilder.setItemVisibleCount(7);
        pickerBuilder.setContentTextSize(16);
        pickerBuilder.setTextColorCenter(Color.parseColor("#F34B4D"));
        pickerBuilder.setDividerType(WheelView.DividerType.WRAP);
        pickerBuilder.setOutSideCancelable(true);
        pickerBuilder.isAlphaGradient(true);
        pickerBuilder.setLineSpacingMultiplier(3f);
        pickerBuilder.setLayoutRes(R.layout.pickerview_custom_options, new CustomListener() {
            @Override
            public void customLayout(View v) {
                final TextView tvSubmit = v.findViewById(R.id.tvPickerSure);
                TextView tvTitle = v.findViewById(R.id.av_view_title);
                TextView tvCancel = v.findViewById(R.id.cancel);
                View divideLine = v.findViewById(R.id.divide_line);
                divideLine.setVisibility(View.GONE);
                tvTitle.setText("选择课程");
                tvCancel.setText("取消");
                tvSubmit.setText("确定");
                tvSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        serviceOptionsPicker.returnData();
                        serviceOptionsPicker.dismiss();
                    }
                });
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        serviceOptionsPicker.dismiss();
                    }
                });
            }
        });
        pickerBuilder.isDialog(false);
        serviceOptionsPicker = pickerBuilder.build();
    }

    private void initViews() {
        // The image picker is a shared instance, so its limit of 9 and multi mode apply to the
        // grid opened from initImageList.
        imagePicker = ImagePicker.getInstance();
        imagePicker.setSelectLimit(9);
        imagePicker.setMultiMode(true);

        titleEdit = this.findViewById(R.id.av_edit_title);
        categoryEdit = this.findViewById(R.id.av_edit_category);
        tagEdit = this.findViewById(R.id.av_edit_label);
        uploadTitleText = this.findViewById(R.id.av_text_upload_title);
        imageLayout = this.findViewById(R.id.av_layout_image);
        contentEdit = this.findViewById(R.id.av_edit_content);
        serviceEdit = this.findViewById(R.id.av_edit_choose_class);
        videoThumb = this.findViewById(R.id.av_thumb_video);
        imageRecyclerView = this.findViewById(R.id.rv_image_list);
        submitButton = this.findViewById(R.id.av_text_send);
        tagPickerLayout = this.findViewById(R.id.av_layout_tag_picker);
        maskView = this.findViewById(R.id.av_view_mask);
        hotTagGrid = this.findViewById(R.id.gv_hot_label);
        categoryTagGrid = this.findViewById(R.id.gv_classfly_label);
        cancelTagButton = this.findViewById(R.id.av_text_cancel);
        confirmTagButton = this.findViewById(R.id.av_text_sure);

        submitButton.setOnClickListener(this);
        categoryEdit.setOnClickListener(this);
        tagEdit.setOnClickListener(this);
        serviceEdit.setOnClickListener(this);
        videoThumb.setOnClickListener(this);
        cancelTagButton.setOnClickListener(this);
        confirmTagButton.setOnClickListener(this);
        maskView.setOnClickListener(this);

        // Image posts show the upload grid; every other type shows the video thumbnail, which
        // opens the video chooser.
        if (pushType == 1) {
            imageLayout.setVisibility(View.VISIBLE);
            uploadTitleText.setText("上传图片");
            imageRecyclerView.setVisibility(View.VISIBLE);
            videoThumb.setVisibility(View.GONE);
        } else {
            imageLayout.setVisibility(View.GONE);
            uploadTitleText.setText("上传视频");
            imageRecyclerView.setVisibility(View.GONE);
            videoThumb.setVisibility(View.VISIBLE);
        }

        // The tag panel starts hidden and is shown only after loadTags succeeds.
        tagPickerLayout.setVisibility(View.GONE);
        initCategoryPicker();
        initServicePicker();
        initImageList();
    }

    /**
     * Called only after every local file of the batch has an upload key, or directly when there
     * was nothing to upload. It reads the title and content again at submit time.
     */
    private void submitPost() {
        String title = titleEdit.getText().toString().trim();
        String content = contentEdit.getText().toString().trim();

        HashMap<String, Object> params = new HashMap<>();
        params.put("forum_category_pid", selectedCategory.id);
        params.put("forum_category_id", selectedTag.id);
        params.put("type", pushType);
        params.put("title", title);
        params.put("content", content);
        params.put("service_id", selectedService.id);
        params.put("img", uploadedImageKeys);
        // An image post has no video key, so it sends an empty string here.
        params.put("video", uploadedVideoKeys.isEmpty() ? "" : uploadedVideoKeys.get(0));

        HttpUtil.postMap("/api.php/api/forum", params, new NetCallback() {
            @Override
            public void onRequestStart() {
                showDialog();
            }

            @Override
            public void onRequestDone() {
                closeMyDialog();
            }

            // On success the post is considered published; RESULT_OK lets the calling screen know
            // it should refresh.
            public void handleData(String rsp) {
                ToastUtil.showToast("发布成功");
                setResult(RESULT_OK);
                finishCurrent();
            }
        });
    }

    /**
     * Resets the counters and keys, then splits selectedImages into already uploaded images and
     * local files. An image whose path contains "http" is reused: the CDN base is removed, so base
     * + "a/b.jpg" becomes "a/b.jpg".
     */
    private void uploadImages() {
        uploadedImageKeys.clear();
        ArrayList<File> pendingFiles = new ArrayList<>();
        uploadedCount = 0;
        pendingUploadCount = 0;

        if (selectedImages != null && !selectedImages.isEmpty()) {
            for (ImageItem item : selectedImages) {
                // Remote images are already uploaded; keep only their relative key
                if (item.path.contains("http")) {
                    uploadedImageKeys.add(item.path.replace(BaseApplication.getInstance().getCdnUrl(), ""));
                } else {
                    File file = new File(item.path);
                    pendingFiles.add(file);
                }
            }
        }

        // When every image is already remote, nothing is uploaded and the post is sent at once.
        if (pendingFiles.isEmpty()) {
            submitPost();
            return;
        }

        pendingUploadCount = pendingFiles.size();
        uploadFiles(pendingFiles, uploadedImageKeys);
    }

    /**
     * Always queues exactly the single file at videoPath, so pendingUploadCount becomes 1 and the
     * post is sent after that one upload returns a key.
     */
    private void uploadVideo() {
        uploadedVideoKeys.clear();
        ArrayList<File> pendingFiles = new ArrayList<>();
        uploadedCount = 0;
        pendingUploadCount = 0;

        pendingFiles.add(new File(videoPath));

        if (pendingFiles.isEmpty()) {
            submitPost();
            return;
        }

        pendingUploadCount = pendingFiles.size();
        uploadFiles(pendingFiles, uploadedVideoKeys);
    }

    /**
     * Starts one upload request per file without waiting for the others. Each key is appended to
     * targetKeys in response order, not in file order.
     */
    private void uploadFiles(ArrayList<File> files, final ArrayList<String> targetKeys) {
        for (File file : files) {
            HttpUtil.uploadFile("/api.php/upload", "file", file, new NetCallback() {
                @Override
                public void onRequestStart() {
                    showDialog();
                }

                @Override
                public void onRequestDone() {
                    closeMyDialog();
                }

                public void handleData(String rsp) {
                    String key = JsonUtils.toJsonObject(rsp).getString("key");
                    // Only responses with a key count. For example, with 3 files, submitPost runs
                    // after the third keyed response; if any response has no key, the count never
                    // reaches 3 and the post is not sent.
                    if (!TextUtils.isEmpty(key)) {
                        targetKeys.add(key);
                        uploadedCount++;
                        // Submit once every file has been uploaded
                        if (uploadedCount == pendingUploadCount) {
                            submitPost();
                        }
                    }
                }
            });
        }
    }

    /**
     * Fetches the course list in a single page of up to 10000 entries, then rebinds and shows the
     * course picker. The picker is shown even when the result is empty.
     */
    public void loadServices() {
        HttpUtil.get("/api.php/service?page=1&pagesize=10000&is_shelf=1", new JsonListCallback<ServiceManagerListBean>(ServiceManagerListBean.class) {
            @Override
            public void onRequestStart() {
                showDialog();
            }

            @Override
            public void onRequestDone() {
                closeMyDialog();
            }

            @Override
            public void onErrorHandled(BaseHttpCallBack.ErrorCode code, String msg) {
                super.onErrorHandled(code, msg);
            }

            @Override
            public void onSuccessParsed(List<ServiceManagerListBean> lists) {
                serviceList.clear();
                if (lists != null && lists.size() > 0) {
                    serviceList.addAll(lists);
                }
                if (serviceOptionsPicker != null) {
                    serviceOptionsPicker.setPicker(serviceList);
                    serviceOptionsPicker.show();
                }
            }
        });
    }

    @Override
    protected boolean hasHeadBar() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1004: images picked from the grid (703), 1005: back from the preview (704), 2001: video picked
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data == null) {
                return;
            }
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            // The items result is accepted only for the grid picker's request 703.
            if (requestCode != 703 || images == null) {
                return;
            }
            selectedImages.clear();
            selectedImages.addAll(images);
            imageAdapter.setItems(selectedImages, true);
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK && requestCode == 704) {
            if (data == null) {
                return;
            }
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");
            if (images == null) {
                return;
            }
            selectedImages.clear();
            selectedImages.addAll(images);
            imageAdapter.setItems(selectedImages, true);
        } else if (requestCode == 2001 && resultCode == RESULT_OK && data != null) {
            Uri videoUri = data.getData();
            // Reads the MediaStore DATA column, which holds the file path, from the picked video's
            // content URI.
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(videoUri, proj, null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(proj[0]);
            videoPath = cursor.getString(columnIndex);
            cursor.close();
            AppLogger.debug("videoPath==" + videoPath);
            // The thumbnail is loaded from the file path just read and doubles as the button for
            // choosing another video.
            Glide.with(this).load(Uri.fromFile(new File(videoPath))).into(videoThumb);
        }
    }

    /**
     * One handler for every clickable view, dispatched by identity. Branches that start work
     * return early; the others leave a message that is shown as a toast at the end.
     */
    @Override
    public void onClick(View v) {
        String message = null;
        // Checks run in a fixed order: title, category, tag, course, then the media for the post
        // type. Only the first failure is reported.
        if (v == submitButton) {
            String title = titleEdit.getText().toString().trim();
            String content = contentEdit.getText().toString().trim();
            if (TextUtils.isEmpty(title)) {
                message = "请输入标题";
            } else if (selectedCategory == null) {
                message = "请选择分类";
            } else if (selectedTag == null) {
                message = "请选择标签";
            } else if (selectedService == null) {
                message = "请选择课程";
            } else if (pushType == 1) {
                if (selectedImages.isEmpty()) {
                    message = "请选择图片";
                } else if (!TextUtils.isEmpty(content)) {
                    uploadImages();
                    return;
                } else {
                    message = "请输入描述信息";
                }
            } else if (pushType == 2) {
                if (!TextUtils.isEmpty(videoPath)) {
                    uploadVideo();
                    return;
                }
                message = "请选择视频";
            }
        } else if (v == categoryEdit) {
            loadCategories();
            return;
        } else if (v == tagEdit) {
            if (selectedCategory != null) {
                loadTags();
                return;
            }
            message = "请先选择分类";
        } else if (v == serviceEdit) {
            loadServices();
            return;
        } else if (v == videoThumb) {
            // When the call returns false, opening the video chooser is left to
            // onRequestPermissionsResult, which handles request code 100.
            if (PermissionUtil.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 100, "上传视频需要读写文件权限，请您授予读写文件的权限")) {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), 2001);
            }
            return;
        } else if (v == maskView || v == cancelTagButton) {
            tagPickerLayout.setVisibility(View.GONE);
            return;
        } else if (v == confirmTagButton) {
            if (pendingTag != null) {
                selectedTag = pendingTag;
                tagPickerLayout.setVisibility(View.GONE);
                tagEdit.setText(selectedTag.title);
                return;
            }
            message = "请先选择标签";
        }
        if (!TextUtils.isEmpty(message)) {
            ToastUtil.showToast(message);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_news);
        // The type must be read before initViews, which chooses between the image and video
        // layouts from it.
        pushType = getIntent().getIntExtra("type", 1);
        initTitle();
        initViews();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles only the storage request made by the video thumbnail. It checks the permission
        // again before opening the same chooser used under request 2001.
        if (requestCode == 100 && grantResults.length == 1) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && PermissionUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), 2001);
            } else {
                ToastUtil.showToast("没有权限访问，暂时无法选择上传");
            }
        }
    }

    /**
     * Renders one tag cell per CategoryBean. A cell is highlighted when its id equals pendingTag's
     * id; comparing ids instead of object identity keeps a tag seeded from an earlier load
     * highlighted in a freshly fetched list.
     */
    private class TagAdapter extends CommonAdapter<CategoryBean> {
        public TagAdapter(Context context, List<CategoryBean> datas, int layoutId, int position) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, CategoryBean item, int position) {
            LinearLayout container = (LinearLayout) holder.findView(R.id.group);
            TextView textView = (TextView) holder.findView(R.id.av_text_label);
            textView.setText(item.title);
            int backgroundRes = R.drawable.select_forum_gray_bg;
            if (PushNewsInfoActivity.this.pendingTag != null && TextUtils.equals(PushNewsInfoActivity.this.pendingTag.id, item.id)) {
                backgroundRes = R.drawable.select_forum_pink_bg;
            }
            container.setBackgroundResource(backgroundRes);
        }
    }
}
