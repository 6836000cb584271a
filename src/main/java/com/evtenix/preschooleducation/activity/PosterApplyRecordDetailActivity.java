/*
 * Shows one poster application record. It reads the PosterBean from the "posterBean" extra,
 * fetches the record detail keyed by that poster's id, and fills the text fields and up to three
 * images: reply, logo and code. bindData rebuilds three one-item ImageItem lists, and onClick
 * hands them to ImagePreviewDelActivity for a full-screen preview. The save button asks for
 * write-storage permission under request code 100. saveImages then runs either straight away, when
 * requestPermission returns true, or later from onRequestPermissionsResult, and it saves every
 * reply path.
 */
package com.evtenix.preschooleducation.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.adapter.ViewHolder;
import com.evtenix.preschooleducation.app.BaseApplication;
import com.evtenix.preschooleducation.bean.PosterApplyRecordDetailBean;
import com.evtenix.preschooleducation.bean.PosterBean;
import com.evtenix.preschooleducation.net.JsonObjectCallback;
import com.evtenix.preschooleducation.util.HttpUtil;
import com.evtenix.preschooleducation.util.ImageSaveUtil;
import com.evtenix.preschooleducation.util.PermissionUtil;
import com.evtenix.preschooleducation.util.ToastUtil;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;

import java.util.ArrayList;

/**
 * 海报申请记录详情
 */
public class PosterApplyRecordDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Must be non-null after onCreate; its id keys the detail request and its name becomes the
     * title.
     */
    private PosterBean poster;

    // 为1时隐藏回复图片和保存按钮
    private int entryType;

    /**
     * Stays null until the request succeeds, so bindData and saveImages both check it before use.
     */
    private PosterApplyRecordDetailBean detailBean;

    private ImageView replyImage;

    private TextView categoryText;
    private TextView nameText;
    private TextView priceText;

    private ImageView logoImage;
    private ImageView codeImage;

    private AppCompatEditText titleEdit;
    private AppCompatEditText contentEdit;
    private AppCompatEditText remarkEdit;
    private AppCompatEditText createTimeEdit;

    private TextView saveButton;

    /**
     * Each list holds at most one item with an absolute URL and is refilled by bindData; an empty
     * list turns the matching image tap into a no-op.
     */
    private ArrayList<ImageItem> replyItems = new ArrayList<>();
    private ArrayList<ImageItem> logoItems = new ArrayList<>();
    private ArrayList<ImageItem> codeItems = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_poster_apply_record_detail);
        poster = (PosterBean) getIntent().getSerializableExtra("posterBean");
        // Defaults to 2 when the extra is absent. Only 2 loads the reply image, so any other value
        // except 1 keeps the reply view visible but empty.
        entryType = getIntent().getIntExtra("type", 2);
        // Returning here skips initTitle, which would otherwise read poster.name from a null
        // poster.
        if (poster == null) {
            ToastUtil.showToast("数据有误,请刷新后重试");
            finishCurrent();
            return;
        }
        initTitle();
        initViews();
    }

    @Override
    protected boolean hasHeadBar() {
        return true;
    }

    private void initTitle() {
        getHeadBar().setTitleText(poster.name);
    }

    private void initViews() {
        replyImage = findViewById(R.id.res_image);

        categoryText = findViewById(R.id.category);
        nameText = findViewById(R.id.name);
        priceText = findViewById(R.id.price);

        logoImage = findViewById(R.id.logo);
        codeImage = findViewById(R.id.code);

        titleEdit = findViewById(R.id.title);
        contentEdit = findViewById(R.id.content);
        remarkEdit = findViewById(R.id.remark);
        createTimeEdit = findViewById(R.id.createTime);

        saveButton = findViewById(R.id.save);

        replyImage.setOnClickListener(this);
        logoImage.setOnClickListener(this);
        codeImage.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        // The same entryType test hides both views, because with no reply image shown there is
        // nothing for the save button to store.
        replyImage.setVisibility(entryType == 1 ? View.GONE : View.VISIBLE);
        saveButton.setVisibility(entryType == 1 ? View.GONE : View.VISIBLE);

        // Called last so every view field is assigned before the network callback can reach
        // bindData.
        loadDetail();
    }

    /**
     * The poster id replaces ":id" in the path. The progress dialog opens in onRequestStart and closes
     * in onRequestDone.
     */
    private void loadDetail() {
        HttpUtil.get(
                "/api.php/api/poster/order/:id".replace(":id", poster.id),
                new JsonObjectCallback<PosterApplyRecordDetailBean>(
                        PosterApplyRecordDetailBean.class) {
                    @Override
                    public void onSuccessParsed(PosterApplyRecordDetailBean data) {
                        detailBean = data;
                        bindData();
                    }

                    @Override
                    public void onRequestDone() {
                        closeMyDialog();
                    }

                    @Override
                    public void onRequestStart() {
                        showDialog();
                    }
                });
    }

    private void bindData() {
        // Clearing first keeps a repeated bind from stacking duplicate items into the preview
        // lists.
        replyItems.clear();
        logoItems.clear();
        codeItems.clear();

        if (detailBean != null) {
            // The reply image is loaded only for type 2; type 1 hid the view earlier.
            if (entryType == 2) {
                if (detailBean.reply != null && !detailBean.reply.isEmpty()) {
                    ImageItem item = new ImageItem();
                    // A path containing "http" is used as is; otherwise the CDN base is prepended,
                    // so "img/a.jpg" becomes getCdnUrl() + "img/a.jpg". Only the first reply entry
                    // is displayed.
                    item.path = detailBean.reply.get(0).contains("http") ? detailBean.reply.get(0) : BaseApplication.getInstance().getCdnUrl() + detailBean.reply.get(0);
                    replyItems.add(item);

                    ViewHolder.loadBitmapImage(this, replyImage,
                            item.path);
                }
            }

            categoryText.setText(detailBean.poster_category_title);
            nameText.setText(detailBean.name);
            // The order price is shown with a yuan sign, so an order_price of 9.9 reads "¥9.9".
            priceText.setText("¥" + detailBean.order_price);

            titleEdit.setText(detailBean.title);
            contentEdit.setText(detailBean.content);
            remarkEdit.setText(detailBean.remark);
            createTimeEdit.setText(detailBean.create_time);

            // TextUtils.isEmpty treats null and "" alike, so a missing logo leaves both the view
            // and logoItems empty.
            if (!TextUtils.isEmpty(detailBean.logo)) {
                ImageItem item = new ImageItem();
                item.path = detailBean.logo.contains("http") ? detailBean.logo : BaseApplication.getInstance().getCdnUrl() + detailBean.logo;
                logoItems.add(item);

                ViewHolder.loadRoundedImageDp(
                        this,
                        logoImage,
                        item.path,
                        10,
                        0);
            }

            // The code image follows the same rule as the logo: use the value as is if it contains
            // "http", otherwise prefix the CDN base.
            if (!TextUtils.isEmpty(detailBean.code)) {
                ImageItem item = new ImageItem();
                item.path = detailBean.code.contains("http") ? detailBean.code : BaseApplication.getInstance().getCdnUrl() + detailBean.code;
                codeItems.add(item);

                ViewHolder.loadRoundedImageDp(
                        this,
                        codeImage,
                        item.path,
                        10,
                        0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == logoImage) {
            // An empty list means the server sent no logo, so the tap does nothing.
            if (logoItems.isEmpty()) return;
            // Switches the shared ImagePicker to single mode before the preview opens.
            ImagePicker.getInstance().setMultiMode(false);
            // Passes the one-item list, starts at index 0, and sets isShowDel to false.
            Intent intent1 = new Intent(this, ImagePreviewDelActivity.class);
            intent1.putExtra("extra_image_items",
                    logoItems);
            intent1.putExtra("selected_image_position", 0);
            intent1.putExtra("extra_from_items", true);
            intent1.putExtra("isShowDel", false);
            startActivitySafely(intent1);
        } else if (v == codeImage) {
            if (codeItems.isEmpty()) return;
            ImagePicker.getInstance().setMultiMode(false);
            Intent intent1 = new Intent(this, ImagePreviewDelActivity.class);
            intent1.putExtra("extra_image_items",
                    codeItems);
            intent1.putExtra("selected_image_position", 0);
            intent1.putExtra("extra_from_items", true);
            intent1.putExtra("isShowDel", false);
            startActivitySafely(intent1);
        } else if (v == replyImage) {
            if (replyItems.isEmpty()) return;
            ImagePicker.getInstance().setMultiMode(false);
            Intent intent1 = new Intent(this, ImagePreviewDelActivity.class);
            intent1.putExtra("extra_image_items",
                    replyItems);
            intent1.putExtra("selected_image_position", 0);
            intent1.putExtra("extra_from_items", true);
            intent1.putExtra("isShowDel", false);
            startActivitySafely(intent1);
        } else if (v == saveButton) {
            // Request code 100 must match the check in onRequestPermissionsResult, or a grant made
            // later would not trigger saving.
            if (PermissionUtil.requestPermission(
                    currentActivity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    100,
                    "图片保存需要读写文件权限，请您授予存储文件的权限")) {
                saveImages();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
        if (requestCode == 100) {
            // Saving proceeds only when exactly one result came back and it is granted;
            // hasPermission then confirms the storage permission again before saveImages runs.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (PermissionUtil.hasPermission(currentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    saveImages();
                }
            }
        }
    }

    private void saveImages() {
        // Does nothing before the detail has loaded or when there are no reply images.
        if (detailBean != null && detailBean.reply != null && !detailBean.reply.isEmpty()) {
            // Saves every reply entry, not just the first one that is displayed, using the same
            // http/CDN prefix rule as bindData.
            for (String path : detailBean.reply) {
                if (!path.contains("http")) {
                    path = BaseApplication.getInstance().getCdnUrl() + path;
                }
                ImageSaveUtil.saveImage(this, path);
            }
        }
    }
}
