/*
 * Collects feedback text and up to five images, then posts them to the server. Images are picked
 * or previewed through the picker activities, and each result replaces selectedImages and
 * refreshes the grid. On submit, prepareUpload splits the selection into paths that are already
 * URLs and local files. Each local file is uploaded in its own request, and every returned key is
 * added to imageUrls. When the number of successful uploads reaches the file count, submitFeedback
 * sends the text with all URLs. imageFiles, imageUrls and uploadCount are reset at the start of
 * each submit.
 */
package com.evtenix.preschooleducation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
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
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class FeedbackActivity extends BaseActivity implements ImagePickerAdapter.OnItemClickListener {

	private ImagePickerAdapter imageAdapter; // 图片适配器
	private AppCompatEditText contentEditText;  // 意见编辑框
	private RecyclerView imageRecyclerView; // 图片展示
	private ArrayList<ImageItem> selectedImages = new ArrayList<>(); //选中的图片
	private ImagePicker imagePicker; //图片选择处理类
	private AppCompatButton submitButton;

	private ArrayList<File> imageFiles = new ArrayList<>();
	private ArrayList<String> imageUrls = new ArrayList<>();
	/**
	 * Counts uploads that returned a non-empty key; only these move the submit toward completion.
	 */
	private int uploadCount = 0;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		imagePicker = ImagePicker.getInstance();
		// The picker is a shared instance, so this limit and multi-select mode are set here for
		// this screen; the adapter's limit of 5 matches.
		imagePicker.setSelectLimit(5);
		imagePicker.setMultiMode(true);
		initHeadBar();
		initViews();
	}

	private void initHeadBar() {
		HeadBar headBar = getHeadBar();
		headBar.setTitleText("意见反馈");
		headBar.setShadowVisible(true);
	}

	private void initViews() {
		contentEditText = (AppCompatEditText) findViewById(R.id.content_edit_text);
		imageRecyclerView = (RecyclerView) findViewById(R.id.feedback_images_list);
		submitButton = (AppCompatButton) findViewById(R.id.btn_submit);
		imageAdapter = new ImagePickerAdapter(this, selectedImages, 5, true);
		imageAdapter.setOnItemClickListener(this);
		imageRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
		imageRecyclerView.setHasFixedSize(true);
		imageRecyclerView.setAdapter(imageAdapter);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				prepareUpload();
			}
		});
	}

	@Override
	public void onItemClick(View view, int position) {
		Intent intent;
		int requestCode;
		// Any position other than -1 opens the preview for that image with request code 704; -1
		// opens the grid picker with 703, and onActivityResult tells the two apart by these codes.
		if (position != -1) {
			intent = new Intent(this, ImagePreviewDelActivity.class);
			ArrayList<ImageItem> itemsList = (ArrayList<ImageItem>) imageAdapter.getItems();
			intent.putExtra("extra_image_items", itemsList);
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


	ArrayList<ImageItem> resultImages = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A pick result under 703 replaces the whole selection; a result under 704 arrives as a
		// back result, and its list replaces the selection the same way.
		if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
			if (data != null) {
				resultImages = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
				if (requestCode == 703) {
					if (resultImages != null) {
						selectedImages.clear();
						selectedImages.addAll(resultImages);
						imageAdapter.setItems(selectedImages, true);
					}
				}
			}
		} else if (resultCode == ImagePicker.RESULT_CODE_BACK) {
			if (data != null && requestCode == 704) {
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


    // 提交意见
	private void submitFeedback() {
		HashMap<String, Object> maps = new HashMap<>();
		maps.put("content", contentEditText.getText().toString().trim());
		maps.put("img", imageUrls);
		HttpUtil.postMap("/api.php/api/suggest", maps, new NetCallback() {
			@Override
			public void onRequestStart() {
				showDialog();
			}

			@Override
			public void handleData(String result) {
				ToastUtil.showToast("提交成功");
				finishCurrent();
			}

			@Override
			public void onRequestDone() {
				closeMyDialog();
			}
		});
	}

	//准备上传图片
	private void prepareUpload(){
        // Resetting here means a second tap on submit starts from nothing rather than adding to
        // the last attempt's lists.
        imageFiles.clear();
		imageUrls.clear();
		uploadCount = 0;
		if (selectedImages != null && !selectedImages.isEmpty()) {
			for (ImageItem item : selectedImages) {
				// A path containing "http" is sent as it is; any other path is treated as a local
				// file to upload.
				if (item.path.contains("http")) {
					imageUrls.add(item.path);
				} else {
					File file = new File(item.path);
					imageFiles.add(file);
				}
			}
		}
		// With no local files, including when no image is chosen, the feedback is sent at once.
		if (!imageFiles.isEmpty()){
			uploadImages(imageFiles);
		}else {
			submitFeedback();
		}
    }

	// 上传图片
	private void uploadImages(final ArrayList<File> imageFiles) {
		// All uploads start together, one request per file.
		for (File file : imageFiles) {
			HttpUtil.uploadFile("/api.php/upload", "file", file, new NetCallback() {
				@Override
				public void onRequestStart() {
					showDialog();
				}

				@Override
				public void handleData(String result) {
					String logo = JsonUtils.toJsonObject(result).getString("key");
					if (!TextUtils.isEmpty(logo)) {
						AppLogger.debug("logo==" + logo);
						imageUrls.add(logo);
						uploadCount ++;
						// With 3 files, the feedback is sent when the third non-empty key arrives;
						// a response without a key does not count toward this.
						if (uploadCount == imageFiles.size()){
							submitFeedback();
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

}
