/*
 * Shows the current merchant profile and handles its edits. The screen is first drawn from the
 * app-wide user info, then refreshed from the merchant endpoint, which also stores the fresh copy
 * app-wide. Changing the avatar runs in order: the image picker returns with request code 100, the
 * file is uploaded, the returned key is sent as the new logo, and then the cached info and the
 * avatar view are updated. Editing the name returns with request code 101 and redraws from the
 * app-wide info; the other rows open static pages, fetch the agreement text or start login.
 */
package com.evtenix.preschooleducation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import com.alibaba.fastjson.JSONObject;
import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.adapter.ViewHolder;
import com.evtenix.preschooleducation.app.AppManager;
import com.evtenix.preschooleducation.app.BaseApplication;
import com.evtenix.preschooleducation.bean.UserInfoBean;
import com.evtenix.preschooleducation.net.JsonObjectCallback;
import com.evtenix.preschooleducation.net.NetCallback;
import com.evtenix.preschooleducation.util.AppLogger;
import com.evtenix.preschooleducation.util.DensityUtil;
import com.evtenix.preschooleducation.util.HttpUtil;
import com.evtenix.preschooleducation.util.JsonUtils;
import com.evtenix.preschooleducation.util.ToastUtil;
import com.isseiaoki.simplecropview.FreeCropImageView;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected boolean hasHeadBar() {
        // The header comes from BaseActivity and is reached through getHeadBar in initHeadBar20.
        return true;
    }

    private ArrayList<ImageItem> images = new ArrayList<ImageItem>();

    private ImageView avatarView;

    private TextView nameView, numberView, mobileView, natureView, creditView;

    private LinearLayout nameRow, numberRow, mobileRow, certificationRow, creditRow, agreementRow;

    private AppCompatButton logoutButton;

    /**
     * A snapshot of the app-wide user info, taken in refreshUserInfo; onClick reads the current
     * name from it for the name editor.
     */
    private UserInfoBean userInfo;

    /**
     * Cleared before each pick so that only the newly chosen images are uploaded.
     */
    private ArrayList<File> selectedFiles = new ArrayList<>();

    private String logoKey;

    /**
     * Fetches the agreement HTML; empty or missing content only shows a toast, otherwise the HTML
     * is opened in RichTextActivity with a fixed title.
     */
    private void requestAgreement() {
        HttpUtil.get("/api.php/api/agreement", new NetCallback() {
            @Override
            public void onRequestDone() {
                closeMyDialog();
            }

            @Override
            public void handleData(String content) {
                JSONObject json = JsonUtils.toJsonObject(content);
                String html=json.getString("content");
                if (html==null||TextUtils.isEmpty(html)){
                    ToastUtil.showToast("暂无协议数据");
                    return;
                }

                Intent intent=new Intent(UserInfoActivity.this,RichTextActivity.class);
                intent.putExtra("title","协议数据");
                intent.putExtra("richText",html);
                startActivitySafely(intent);

            }

            @Override
            public void onRequestStart() {
                showDialog();
            }
        });
    }

    /**
     * Runs without a loading dialog; on success the result replaces the app-wide user info and the
     * screen is redrawn from it.
     */
    private void loadMerchantInfo() {
        HttpUtil.get("/api.php/merchant", new JsonObjectCallback<UserInfoBean>(UserInfoBean.class) {
            @Override
            public void onRequestDone() {

            }

            @Override
            public void onSuccessParsed(UserInfoBean data) {
                if (data != null) {
                    BaseApplication.getInstance().setUserInfo(data);
                    refreshUserInfo();
                }
            }

            @Override
            public void onRequestStart() {

            }
        });
    }


    private void initHeadBar20() {
        getHeadBar().setTitleText("基本信息");
        getHeadBar().setShadowVisible(true);
    }

    private void initViews() {
        avatarView = findViewById(R.id.img_avatar);
        nameView = findViewById(R.id.text_name);
        numberView = findViewById(R.id.text_number);
        mobileView = findViewById(R.id.text_mobile);
        natureView = findViewById(R.id.text_nature);
        creditView = findViewById(R.id.text_credit);
        nameRow = findViewById(R.id.row_name);
        numberRow = findViewById(R.id.row_number);
        mobileRow = findViewById(R.id.row_mobile);
        certificationRow = findViewById(R.id.row_certification);
        creditRow = findViewById(R.id.row_my_credit);
        agreementRow = findViewById(R.id.row_agreement_statement);
        logoutButton = findViewById(R.id.btn_logout);

        avatarView.setOnClickListener(this);
        nameRow.setOnClickListener(this);
        numberRow.setOnClickListener(this);
        mobileRow.setOnClickListener(this);
        certificationRow.setOnClickListener(this);
        creditRow.setOnClickListener(this);
        agreementRow.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        // Draws the cached info at once and then asks the server for fresh data, which redraws a
        // second time when it arrives.
        refreshUserInfo();
        loadMerchantInfo();
    }

    /**
     * Sends the uploaded file key as the merchant's new logo through a PUT request, then mirrors
     * it into the cached user info and the avatar.
     */
    private void updateLogo(final String logo) {
        HashMap<String, Object> photo = new HashMap<>();
        photo.put("logo", logo);
        HttpUtil.putMap("/api.php/merchant", photo, new NetCallback() {

            @Override
            public void onRequestDone() {
                closeMyDialog();
            }

            @Override
            public void handleData(String response) {
                BaseApplication.getInstance().getUserInfo().logo = logo;
                ToastUtil.showToast("修改成功");
                // Reloads the avatar with the same 8dp corner radius that refreshUserInfo uses.
                ViewHolder.loadRoundedImage(UserInfoActivity.this, avatarView, logo,
                        DensityUtil.dpToPx(UserInfoActivity.this, 8), 0);
            }

            @Override
            public void onRequestStart() {
                showDialog();
            }
        });
    }

    /**
     * Rereads the app-wide info, so it also picks up changes stored by other screens; nothing is
     * drawn when that info is null.
     */
    private void refreshUserInfo() {
        userInfo = BaseApplication.getInstance().getUserInfo();
        if (userInfo != null) {
            ViewHolder.loadRoundedImage(this, avatarView, userInfo.logo,
                    DensityUtil.dpToPx(this, 8), 0);
            nameView.setText(userInfo.name);
            numberView.setText(userInfo.number);
            mobileView.setText(userInfo.mobile);
            creditView.setText(userInfo.credit_rating + "级");
            String ats = "";
            // is_auth 0 and 1 pick a suffix, any other value adds none; for example nature_type_id
            // 2 with is_auth 1 shows 园所 (已认证). A nature_type_id outside 1 to 3 leaves the old text
            // in place.
            if (userInfo.is_auth == 0) {
                ats = " (未认证) ";
            } else if (userInfo.is_auth == 1) {
                ats = " (已认证) ";
            }
            if (userInfo.nature_type_id == 1) natureView.setText("服务机构" + ats);
            else if (userInfo.nature_type_id == 2) natureView.setText("园所" + ats);
            else if (userInfo.nature_type_id == 3) natureView.setText("个人" + ats);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The image picker answers with its own result code rather than RESULT_OK, so the two
        // request codes are told apart by result code first.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (requestCode == 100) {

                if (data != null) {
                    ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                    if (images != null) {

                        // Every returned item becomes a file; with multi mode off in onCreate this
                        // is normally one image.
                        selectedFiles.clear();
                        for (ImageItem image : images) {
                            File file = new File(image.path);
                            selectedFiles.add(file);
                        }

                        uploadImages(selectedFiles);
                    }
                }

            }
        } else if (resultCode == RESULT_OK && requestCode == 101) {
            // The name editor returned OK, so the screen is redrawn from the app-wide info.
            refreshUserInfo();
        }

    }

    private void uploadImages(ArrayList<File> files) {
        // Uploads the files as multipart field file; the response's key becomes the logo value,
        // and an empty key ends the flow after the dialog closes.
        HttpUtil.uploadFiles("/api.php/upload", "file", files, new NetCallback() {

            @Override
            public void onRequestDone() {
                closeMyDialog();
            }

            @Override
            public void handleData(String response) {
                JSONObject json = JsonUtils.toJsonObject(response);
                logoKey = json.getString("key");
                if (!TextUtils.isEmpty(logoKey)) {
                    AppLogger.debug("logo==" + logoKey);
                    updateLogo(logoKey);
                }


            }

            @Override
            public void onRequestStart() {
                showDialog();
            }
        });

    }

    private ImagePicker imgObj;

    @Override
    public void onClick(View v) {
        if (v == avatarView) {
            Intent intent = new Intent(UserInfoActivity.this, ImageGridActivity.class);
            // The picker activity reads the ImagePicker singleton, so the single-pick and crop
            // settings made in onCreate apply here.
            startActivityForResultSafely(intent, 100);
        } else if (v == nameRow) {
            Intent intent = new Intent(UserInfoActivity.this, ModifyNameActivity.class);
            intent.putExtra("name", userInfo.name);
            startActivityForResultSafely(intent, 101);
        } else if (v == numberRow) {

        } else if (v == mobileRow) {

        } else if (v == certificationRow) {
            startActivityOf(CertificationActivity.class);
        } else if (v == creditRow) {
            startActivityOf(CreditRatingDescriptionActivity.class);
        } else if (v == agreementRow) {
            requestAgreement();
        } else if (v == logoutButton) {
            AppManager.startLogin(AppManager.currentActivity(), 1);
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        // The shared picker is configured for single selection with free cropping before the views
        // exist, so any avatar tap already uses these settings.
        imgObj = ImagePicker.getInstance();
        imgObj.setMultiMode(false);
        imgObj.setCrop(true);
        imgObj.setSaveRectangle(true);
        imgObj.setFreeCrop(true, FreeCropImageView.CropMode.CIRCLE_SQUARE);
        initHeadBar20();
        initViews();
    }
}
