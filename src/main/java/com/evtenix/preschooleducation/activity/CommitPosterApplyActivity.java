/*
 * Collects a poster application (a logo image, a QR code image, a title, a description and a
 * remark), uploads the images and creates a paid order. The steps run in a fixed chain: onClick
 * opens the image picker, onActivityResult stores the chosen image, validateAndSubmit checks the
 * form, uploadImages and uploadFiles send the local files, submitPosterInfo posts the form, and
 * requestPay fetches payment parameters for the WeChat SDK. The shared counters uploadedCount and
 * totalUploadCount let the parallel upload callbacks start the submit step only after the last
 * file is done. The payment result comes back later as a broadcast that PosterPayReceiver turns
 * into a result screen.
 */
package com.evtenix.preschooleducation.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.app.BaseApplication;
import com.evtenix.preschooleducation.net.NetCallback;
import com.evtenix.preschooleducation.util.AppLogger;
import com.evtenix.preschooleducation.util.HttpUtil;
import com.evtenix.preschooleducation.util.JsonUtils;
import com.evtenix.preschooleducation.util.ToastUtil;
import com.evtenix.preschooleducation.view.headbar.HeadBar;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class CommitPosterApplyActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Both values are read from the launching intent; price is only shown on the submit button.
     */
    private String posterId, price;
    private ImageView logoImage, qrImage;
    private AppCompatEditText titleEdit, contentEdit, remarkEdit;
    private TextView submitButton;
    /**
     * totalUploadCount is the number of local files in the current attempt. uploadedCount counts
     * the successful upload responses for that attempt.
     */
    private int uploadedCount = 0, totalUploadCount = 0;//已上传图片张数
    /**
     * Images from the picker for the logo and the QR code. Selection is limited to 1, so each list
     * holds at most one item.
     */
    private ArrayList<ImageItem> logoItems = new ArrayList<>(), codeItems = new ArrayList<>();
    /**
     * Server-side keys for the images. These are either keys returned by the upload or remote
     * paths with the CDN prefix removed, and submitPosterInfo sends the first key of each list.
     */
    private ArrayList<String> logoUrls = new ArrayList<>(), codeUrls = new ArrayList<>();
    private PosterPayReceiver payReceiver;

    @Override
    protected boolean hasHeadBar() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commit_poster_apply);
        posterId = getIntent().getStringExtra("posterId");
        price = getIntent().getStringExtra("price");
        initHeadBar();
        initViews();
        //注册广播接受者,用于接收微信支付的结果
        payReceiver = new PosterPayReceiver();
        // The receiver is registered as not exported, so only this app's own broadcasts on this
        // custom action reach it. onDestroy removes it.
        ContextCompat.registerReceiver(this, payReceiver, new IntentFilter("Intent.ACTION_COMMIT_POSTER"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void initHeadBar() {
        HeadBar headBar = getHeadBar();
        headBar.setTitleText("申请海报");
    }

    private void initViews() {
        logoImage = findViewById(R.id.logoImage);
        qrImage = findViewById(R.id.qrImage);
        titleEdit = findViewById(R.id.titleEdit);
        contentEdit = findViewById(R.id.contentEdit);
        remarkEdit = findViewById(R.id.remarkEdit);
        submitButton = findViewById(R.id.submitButton);
        logoImage.setOnClickListener(this);
        qrImage.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // Shows the price from the intent inside the button text.
        submitButton.setText("提交申请（¥" + price + "）");
    }

    /**
     * 第一步:提交海报申请信息
     */
    private void submitPosterInfo() {
        String title = titleEdit.getText().toString().trim();
        String content = contentEdit.getText().toString().trim();
        String remark = remarkEdit.getText().toString().trim();
        HashMap params = new HashMap<>();
        params.put("poster_id", posterId);
        // An empty list is sent as an empty string rather than being left out of the request.
        params.put("logo", logoUrls.isEmpty() ? "" : logoUrls.get(0));
        params.put("code", codeUrls.isEmpty() ? "" : codeUrls.get(0));
        params.put("title", title);
        params.put("content", content);
        params.put("remark", remark);
        HttpUtil.postMap("/api.php/api/poster", params, new NetCallback() {
            @Override
            public void onRequestStart() {
                showDialog();
            }

            @Override
            public void onRequestDone() {
                closeMyDialog();
            }

            @Override
            public void handleData(String data) {
                JSONObject jsonObject = JsonUtils.toJsonObject(data);
                // The order id in the response is needed to build the payment URL in the next
                // step.
                String orderId = jsonObject.getString("order_id");
                requestPay(orderId);
            }
        });
    }

    /**
     * 第二步:发起微信支付
     *
     * @param orderId 订单ID
     */
    private void requestPay(String orderId) {
        // Puts the order id into the ":order_id" placeholder of the path template.
        String payUrl = "/api.php/api/poster/pay/:order_id".replace(":order_id", orderId);
        HttpUtil.put(payUrl, new NetCallback() {
            @Override
            public void onRequestStart() {
                showDialog();
            }

            @Override
            public void onRequestDone() {
                closeMyDialog();
            }

            @Override
            public void handleData(String data) {
                // An empty body means no payment parameters came back. The user is told to retry,
                // and no payment request is sent.
                if (TextUtils.isEmpty(data)) {
                    ToastUtil.showToast("获取支付参数失败,请重试");
                    return;
                }
                JSONObject jsonObject = JsonUtils.toJsonObject(data);
                String appId = jsonObject.getString("appid");
                String partnerId = jsonObject.getString("partnerid");
                String prepayId = jsonObject.getString("prepayid");
                String timestamp = jsonObject.getString("timestamp");
                String pkg = jsonObject.getString("package");
                String noncestr = jsonObject.getString("noncestr");
                String sign = jsonObject.getString("sign");

                // Copies the server's signed fields into the SDK request as they are. timestamp
                // and package go into timeStamp and packageValue.
                PayReq request = new PayReq();
                request.appId = appId;
                request.partnerId = partnerId;
                request.prepayId = prepayId;
                request.packageValue = pkg;
                request.nonceStr = noncestr;
                request.timeStamp = timestamp;
                request.sign = sign;
                request.signType = "MD5";
                // A fixed marker that travels with this payment request.
                request.extData = "PosterPay";
                // Hands the request to the shared WeChat API object. The outcome does not return
                // here; it arrives later through PosterPayReceiver.
                BaseApplication.getInstance().getWxApi().sendReq(request);
            }
        });
    }

    /**
     * Checks the fields in order: logo, QR code, title, description, then remark. Only the first
     * missing one is reported, and nothing is uploaded until all are present.
     */
    private void validateAndSubmit() {
        String title = titleEdit.getText().toString().trim();
        String content = contentEdit.getText().toString().trim();
        String remark = remarkEdit.getText().toString().trim();
        if (logoItems.isEmpty()) {
            ToastUtil.showToast("请添加logo图片");
            return;
        }
        if (codeItems.isEmpty()) {
            ToastUtil.showToast("请添加二维码图片");
            return;
        }
        if (TextUtils.isEmpty(title)) {
            ToastUtil.showToast("请填写海报标题");
            return;
        }
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showToast("请填写海报说明文字");
            return;
        }
        if (TextUtils.isEmpty(remark)) {
            ToastUtil.showToast("请填写申请备注");
            return;
        }
        uploadImages();
    }

    /**
     * 上传图片,如果存在未上传的本地图片
     */
    private void uploadImages() {
        // All lists and counters are reset on each attempt, so pressing submit again does not
        // stack keys from the previous try.
        logoUrls.clear();
        codeUrls.clear();
        ArrayList<File> logoFiles = new ArrayList<>(), codeFiles = new ArrayList<>();//需要上传的文件列表
        uploadedCount = 0;
        totalUploadCount = 0;
        if (logoItems != null && !logoItems.isEmpty()) {
            for (ImageItem imageItem : logoItems) {
                String imageUrl = imageItem.path;
                // A path containing "http" is taken as an image already on the server. Its CDN
                // base is removed to leave the relative key; for example, a path of CDN base plus
                // "img/a.png" becomes "img/a.png". Any other path is treated as a local file to
                // upload.
                if (imageUrl.contains("http")) {
                    logoUrls.add(imageUrl.replace(BaseApplication.getInstance().getCdnUrl(), ""));
                } else {
                    File imgFile = new File(imageUrl);
                    logoFiles.add(imgFile);
                }
            }
        }
        if (codeItems != null && !codeItems.isEmpty()) {
            for (ImageItem imageItem : codeItems) {
                String imageUrl = imageItem.path;
                if (imageUrl.contains("http")) {
                    codeUrls.add(imageUrl.replace(BaseApplication.getInstance().getCdnUrl(), ""));
                } else {
                    File imgFile = new File(imageUrl);
                    codeFiles.add(imgFile);
                }
            }
        }
        //没有待上传的文件
        if (logoFiles.isEmpty() && codeFiles.isEmpty()) {
            // With no local files, both lists already hold keys, so the form is posted right away.
            submitPosterInfo();//直接提交海报信息
        } else {
            // The total is set before any upload starts, so each callback compares against the
            // final count. For example, with one local logo and one local QR code, the total is 2:
            // the first response raises uploadedCount to 1, and the second raises it to 2 and
            // triggers the submit.
            totalUploadCount = logoFiles.size() + codeFiles.size();
            uploadFiles(logoFiles, logoUrls);
            uploadFiles(codeFiles, codeUrls);
        }
    }

    /**
     * Sends one upload request per file, and all of them are in flight at once. Each returned key
     * is added to urlList, the list that belongs to that image slot.
     */
    private void uploadFiles(final ArrayList<File> uploadFiles, final ArrayList<String> urlList) {
        for (File file : uploadFiles) {
            HttpUtil.uploadFile("/api.php/upload", "file", file, new NetCallback() {
                @Override
                public void onRequestStart() {
                    showDialog();
                }

                @Override
                public void onRequestDone() {
                    closeMyDialog();
                }

                @Override
                public void handleData(String data) {
                    JSONObject jsonObject = JsonUtils.toJsonObject(data);
                    String key = jsonObject.getString("key");
                    // Only a non-empty key counts toward uploadedCount. A response without one
                    // shows a failure toast and does not advance the chain.
                    if (!TextUtils.isEmpty(key)) {
                        urlList.add(key);
                        uploadedCount++;
                        if (uploadedCount == totalUploadCount) {
                            submitPosterInfo();//全部上传完成后提交海报信息
                        }
                    } else {
                        ToastUtil.showToast("图片上传失败,请重试");
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results that carry picked items are handled. A result with no data or an empty list
        // leaves the earlier selection untouched.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null) {
                ArrayList<ImageItem> resultList = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                // Request code 201 is the logo slot and 202 is the QR code slot, matching the
                // codes used in onClick.
                if (requestCode == 201) {
                    if (resultList == null || resultList.isEmpty()) {
                        return;
                    }
                    logoItems.clear();
                    logoItems.addAll(resultList);
                    // Previews the first picked image in the slot's own image view.
                    ImagePicker.getInstance().getImageLoader().displayImage(currentActivity, resultList.get(0).path, logoImage, 0, 0);
                } else if (requestCode == 202) {
                    if (resultList == null || resultList.isEmpty()) {
                        return;
                    }
                    codeItems.clear();
                    codeItems.addAll(resultList);
                    ImagePicker.getInstance().getImageLoader().displayImage(currentActivity, resultList.get(0).path, qrImage, 0, 0);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        if (v == logoImage) {
            // Multi-select mode with a limit of 1, so the picker returns its result as the item
            // list this screen reads.
            ImagePicker.getInstance().setMultiMode(true);
            ImagePicker.getInstance().setSelectLimit(1);
            intent = new Intent(this, ImageGridActivity.class);
            startActivityForResultSafely(intent, 201);
        } else if (v == qrImage) {
            ImagePicker.getInstance().setMultiMode(true);
            ImagePicker.getInstance().setSelectLimit(1);
            intent = new Intent(this, ImageGridActivity.class);
            startActivityForResultSafely(intent, 202);
        } else if (v == submitButton) {
            validateAndSubmit();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate before the base teardown runs.
        unregisterReceiver(payReceiver);
        super.onDestroy();
    }

    /**
     * 自定义接收器(接收微信支付返回结果)
     */
    private class PosterPayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The result is carried as a string extra. Only "success" and "fail" open
            // PosterApplyResultActivity, and each passes the same value on to it.
            String result = intent.getStringExtra("WxPayResult");
            AppLogger.debug("PosterPayBroadcast--WxPayResult--:" + result);
            //微信支付成功
            if (TextUtils.equals("success", result)) {
                Intent successIntent = new Intent(CommitPosterApplyActivity.this, PosterApplyResultActivity.class);
                successIntent.putExtra("WxPayResult", "success");
                startActivitySafely(successIntent);
            } else if (TextUtils.equals("fail", result)) {
                Intent failIntent = new Intent(CommitPosterApplyActivity.this, PosterApplyResultActivity.class);
                failIntent.putExtra("WxPayResult", "fail");
                startActivitySafely(failIntent);
            } else if (TextUtils.equals("cancel", result)) {
                //微信支付取消

            }
        }
    }
}
