/*
 * Collects the first step of publishing or editing a service: a cover image, title, subtitle,
 * category, prices and stock, optional group-buy settings and a sign flag. The input is checked,
 * copied into a ServiceDetailPushDto and handed to PushServiceSecondActivity with request code
 * 201. When an "id" extra is present, loadServiceDetail fetches the existing service and fillForm
 * pre-fills the views and the DTO's category ids. Results from the category chooser (203), the
 * image picker or preview (202) and the next step (201) come back through onActivityResult, which
 * updates imageItems or pushDto, or closes the activity. SharedPrefs draft keys are cleared on
 * create and destroy, and the cover list is written under "serviceMainList" just before moving on.
 */
package com.evtenix.preschooleducation.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.contrarywind.view.WheelView;
import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.app.BaseApplication;
import com.evtenix.preschooleducation.bean.ServiceCategoryBean;
import com.evtenix.preschooleducation.bean.ServiceDetailBean;
import com.evtenix.preschooleducation.bean.ServiceDetailPushDto;
import com.evtenix.preschooleducation.bean.UserInfoBean;
import com.evtenix.preschooleducation.net.JsonObjectCallback;
import com.evtenix.preschooleducation.util.AppLogger;
import com.evtenix.preschooleducation.util.HttpUtil;
import com.evtenix.preschooleducation.util.JsonUtils;
import com.evtenix.preschooleducation.util.SharedPrefs;
import com.evtenix.preschooleducation.util.ToastUtil;
import com.evtenix.preschooleducation.view.headbar.HeadBar;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;

import java.util.ArrayList;

/**
 * 第一步：填写
 */
public class PushServiceFirstActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the "id" extra before the head bar is built. Empty or null means a new service;
     * otherwise the existing service is loaded and the title reads as an edit.
     */
    private String serviceId; //编辑，服务id
    /**
     * Set only by the success callback of loadServiceDetail. For a new service it stays null and
     * is passed on as a null "detailBean".
     */
    private ServiceDetailBean serviceDetail;
    /**
     * Read once when the activity object is constructed. nature_type_id decides whether the sign
     * option is shown and sent, and credit_rating and price_ceiling fill the two info texts.
     */
    private UserInfoBean userInfo = BaseApplication.getInstance().getUserInfo();
    /**
     * Gathers the form values for the whole publishing flow. Its category ids are set by fillForm
     * or by the chooser result, and the object is replaced by the one step two returns under
     * request 201.
     */
    private ServiceDetailPushDto pushDto = new ServiceDetailPushDto();

    private ImageView coverImage;    //主图
    private AppCompatEditText titleEdit; //标题
    private AppCompatEditText subTitleEdit; //副标题
    private AppCompatEditText categoryEdit; //资质分类
    private TextView creditText; //信用等级
    private TextView priceCeilingText; //最高定价
    private AppCompatEditText priceEdit; //单买价
    private AppCompatEditText skuEdit; //正价商品库存
    private AppCompatCheckBox groupCheckBox;
    private AppCompatEditText groupPriceEdit; //拼团价
    private AppCompatEditText groupSkuEdit; //拼团商品库存
    private LinearLayout groupTimeLayout;
    private AppCompatEditText groupTimeEdit; //拼团时长
    private AppCompatEditText groupNumberEdit; //拼团人数
    private LinearLayout signLayout;
    private AppCompatCheckBox signCheckBox;

    private TextView btnCancel;
    private TextView btnNext;

    /**
     * Holds the selected cover. Only element 0 is displayed, and whether the list is empty decides
     * both the cover check in onClick and whether tapping the cover opens the grid or the preview.
     */
    private ArrayList<ImageItem> imageItems = new ArrayList<>(); //主图
    /**
     * Filled by the duration picker or parsed from an existing "H:M" group_time. Empty means no
     * duration is set, which blocks the next step while group buying is checked.
     */
    private String groupHours = ""; //拼团时长-小时
    private String groupMinutes = "";  //拼团时长-分钟
    /**
     * Built once in initTimePicker. Its custom submit button calls returnData, and that call is
     * what fires onOptionsSelect and updates the duration fields.
     */
    private OptionsPickerView<String> timePicker; //拼团时长选择

    @Override
    protected boolean hasHeadBar() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_service_first);

        serviceId = getIntent().getStringExtra("id");
        if (pushDto == null) {
            pushDto = new ServiceDetailPushDto();
        }
        // Removes draft keys that the following steps use, so values left by an earlier pass
        // through the flow are not picked up. onDestroy repeats this and also removes
        // "serviceArea".
        SharedPrefs.remove(this, "serviceMainList");
        SharedPrefs.remove(this, "serviceBannerList");
        SharedPrefs.remove(this, "serviceTeacherList");
        SharedPrefs.remove(this, "serviceDescList");
        SharedPrefs.remove(this, "serviceNoteList");

        SharedPrefs.remove(this, "serviceDetailTitle");
        SharedPrefs.remove(this, "serviceDetailSubTitle");
        SharedPrefs.remove(this, "serviceType");
        SharedPrefs.remove(this, "serviceTimeSlotList");
        SharedPrefs.remove(this, "serviceSubscribeTimeList");
        SharedPrefs.remove(this, "serviceTableSelectId");
        // Must run after serviceId is read, because the head bar title depends on it.
        initHeadBar();
        initViews();
    }

    @Override
    protected void onDestroy() {
        SharedPrefs.remove(this, "serviceMainList");
        SharedPrefs.remove(this, "serviceBannerList");
        SharedPrefs.remove(this, "serviceTeacherList");
        SharedPrefs.remove(this, "serviceDescList");
        SharedPrefs.remove(this, "serviceNoteList");

        SharedPrefs.remove(this, "serviceDetailTitle");
        SharedPrefs.remove(this, "serviceDetailSubTitle");
        SharedPrefs.remove(this, "serviceType");
        SharedPrefs.remove(this, "serviceTimeSlotList");
        SharedPrefs.remove(this, "serviceSubscribeTimeList");
        SharedPrefs.remove(this, "serviceTableSelectId");
        SharedPrefs.remove(this, "serviceArea");
        super.onDestroy();
    }

    private void initHeadBar() {
        HeadBar headBar = getHeadBar();
        // "发布服务" is shown for a new service and "修改服务" for an edit, decided only by whether
        // serviceId is empty.
        headBar.setTitleText(TextUtils.isEmpty(serviceId) ? "发布服务" : "修改服务");
        headBar.setShadowVisible(true);
        headBar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    private void initViews() {
        ImageView btnBack = findViewById(R.id.btn_back);

        coverImage = findViewById(R.id.imgCover);
        titleEdit = findViewById(R.id.editTitle);
        subTitleEdit = findViewById(R.id.editSubTitle);
        categoryEdit = findViewById(R.id.editCategory);
        creditText = findViewById(R.id.tvCredit);
        priceCeilingText = findViewById(R.id.tvPriceCeiling);
        priceEdit = findViewById(R.id.editPrice);
        skuEdit = findViewById(R.id.editSku);
        groupCheckBox = findViewById(R.id.checkbox_group);
        groupTimeLayout = findViewById(R.id.layoutGroupTime);
        groupPriceEdit = findViewById(R.id.editGroupPrice);
        groupSkuEdit = findViewById(R.id.editGroupSku);
        groupTimeEdit = findViewById(R.id.editGroupTime);
        groupNumberEdit = findViewById(R.id.editGroupNumber);
        signLayout = findViewById(R.id.layoutSign);
        signCheckBox = findViewById(R.id.checkbox_sign);
        btnCancel = findViewById(R.id.txtCancel);
        btnNext = findViewById(R.id.txtNext);

        // The sign option is visible only for nature_type_id 2. onClick uses the same condition to
        // decide whether is_sign is written.
        signLayout.setVisibility(userInfo.nature_type_id == 2 ? View.VISIBLE : View.GONE);
        // Shows the duration row only while group buying is checked. fillForm's setChecked also
        // fires this listener, so a loaded service shows the row too.
        groupCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                groupTimeLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        coverImage.setOnClickListener(this);
        categoryEdit.setOnClickListener(this);
        groupTimeEdit.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnNext.setOnClickListener(this);

        // The picker is built before any detail is loaded, so tapping the duration field works in
        // both new and edit mode.
        initTimePicker();
        creditText.setText("信用等级：" + userInfo.credit_rating + "级");
        // A ceiling of "0" is shown as "-"; any other value is prefixed with "¥", so "300" reads
        // "最高定价：¥300".
        priceCeilingText.setText(TextUtils.equals("0", userInfo.price_ceiling) ? "最高定价：-" : "最高定价：¥" + userInfo.price_ceiling);
        if (!TextUtils.isEmpty(serviceId)) {
            loadServiceDetail();
        }
    }

    private void goBack() {
        finishCurrent();
    }

    private void fillForm() {
        try {
            // Clearing first means a second successful load cannot leave two covers in the list.
            imageItems.clear();
            if (serviceDetail != null) {
                if (serviceDetail.cover != null && !TextUtils.isEmpty(serviceDetail.cover)) {
                    ImageItem item = new ImageItem();
                    // A cover containing "http" is used as it is; otherwise the CDN base is put in
                    // front, so "/img/a.jpg" becomes the CDN URL followed by "/img/a.jpg".
                    item.path = serviceDetail.cover.contains("http") ? serviceDetail.cover : BaseApplication.getInstance().getCdnUrl() + serviceDetail.cover;
                    imageItems.add(item);
                    ImagePicker.getInstance().getImageLoader().displayImage(this, imageItems.get(0).path, coverImage, 0, 0);
                }
                titleEdit.setText(serviceDetail.title);
                subTitleEdit.setText(serviceDetail.sub_title);
                // The category text and ids are filled only when both names are present. Copying
                // the ids into pushDto lets the category check in onClick pass without reopening
                // the chooser.
                if (serviceDetail.service_category_pname != null && serviceDetail.service_category_name != null
                        && !TextUtils.isEmpty(serviceDetail.service_category_pname) && !TextUtils.isEmpty(serviceDetail.service_category_name)) {
                    categoryEdit.setText(serviceDetail.service_category_pname + " | " + serviceDetail.service_category_name);
                    pushDto.service_category_pid = serviceDetail.service_category_pid;
                    pushDto.service_category_id = serviceDetail.service_category_id;
                }
                priceEdit.setText(serviceDetail.price);
                // A stock of zero or less leaves the field empty, so the user must enter it again
                // before going on.
                int sku = serviceDetail.sku;
                if (sku > 0) {
                    skuEdit.setText(String.valueOf(sku));
                }
                groupCheckBox.setChecked(serviceDetail.is_group == 1);
                groupPriceEdit.setText(serviceDetail.group_price);
                int groupSku = serviceDetail.group_sku;
                if (groupSku > 0) {
                    groupSkuEdit.setText(String.valueOf(groupSku));
                }
                if (serviceDetail.group_time != null && !TextUtils.isEmpty(serviceDetail.group_time)) {
                    // "2:30" splits into hours "2" and minutes "30" and is shown as "2小时30分钟". A
                    // value without a colon leaves the duration unset; parts after the second are
                    // ignored.
                    String[] times = serviceDetail.group_time.split(":");
                    if (times.length >= 2) {
                        groupHours = times[0];
                        groupMinutes = times[1];
                        groupTimeEdit.setText(groupHours + "小时" + groupMinutes + "分钟");
                    }
                }
                int groupNumber = serviceDetail.group_number;
                if (groupNumber > 0) {
                    groupNumberEdit.setText(String.valueOf(groupNumber));
                }
                signCheckBox.setChecked(serviceDetail.is_sign == 1);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    private void loadServiceDetail() {
        // ":id" is replaced by serviceId, so id "12" requests "/api.php/service/12". A progress
        // dialog is shown when the request starts and closed when it is done. On success the
        // detail is stored and the form is filled.
        HttpUtil.get("/api.php/service/:id".replace(":id", serviceId), new JsonObjectCallback<ServiceDetailBean>(ServiceDetailBean.class) {
            @Override
            public void onRequestDone() {
                closeMyDialog();
            }

            @Override
            public void onRequestStart() {
                showDialog();
            }

            @Override
            public void onSuccessParsed(ServiceDetailBean detail) {
                serviceDetail = detail;
                fillForm();
            }
        });
    }

    private void initTimePicker() {
        ArrayList<String> hours = new ArrayList<>();
        ArrayList<String> minutes = new ArrayList<>();
        // Hours run from 1 to 71 and minutes from 0 to 59, so durations from 1小时0分钟 up to 71小时59分钟
        // can be picked. For example, the first positions give "1" and "0".
        for (int i = 1; i <= 71; i++) {
            hours.add("" + i);
        }
        for (int i = 0; i <= 59; i++) {
            minutes.add("" + i);
        }
        OptionsPickerBuilder pickerBuilder = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // options1 and options2 are positions in the hours and minutes lists passed to setNPicker()
                // at the end of this method.
                groupHours = hours.get(options1);
                groupMinutes = minutes.get(options2);
                groupTimeEdit.setText(groupHours + "小时" + groupMinutes + "分钟");
            }
        });
        pickerBuilder.setItemVisibleCount(7);
        pickerBuilder.setContentTextSize(16);
        pickerBuilder.setTextColorCenter(Color.parseColor("#F34B4D"));
        pickerBuilder.setDividerType(WheelView.DividerType.WRAP);
        pickerBuilder.setLabels("时", "分", "");
        pickerBuilder.isCenterLabel(true);
        // Touching outside does not close the picker; it closes only through the custom buttons
        // set up below.
        pickerBuilder.setOutSideCancelable(false);
        pickerBuilder.isAlphaGradient(true);
        pickerBuilder.setLineSpacingMultiplier(3.0f);
        pickerBuilder.setCyclic(false, false, false);
        // The custom layout provides the title and buttons. Submit calls returnData, which runs
        // onOptionsSelect, and then closes; cancel closes and leaves the earlier duration as it
        // was. The listeners use timePicker, which is assigned by build before any click can
        // happen.
        pickerBuilder.setLayoutRes(R.layout.pickerview_options, new CustomListener() {
            @Override
            public void customLayout(View contentView) {
                TextView btnSubmit = contentView.findViewById(R.id.btnSubmit);
                TextView texPickerTitle = contentView.findViewById(R.id.txtPickerTitle);
                TextView btnCancel = contentView.findViewById(R.id.btnCancel);
                TextView txtHead = contentView.findViewById(R.id.todaySelectText);
                txtHead.setVisibility(View.GONE);
                texPickerTitle.setText("选择拼团时长");
                btnCancel.setText("取消");
                btnSubmit.setText("确定");
                btnSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        timePicker.returnData();
                        timePicker.dismiss();
                    }
                });

                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        timePicker.dismiss();
                    }
                });
            }
        });
        pickerBuilder.isDialog(false);
        timePicker = pickerBuilder.build();
        // The null third list leaves two wheels. The hours and minutes lists are independent, not
        // linked.
        timePicker.setNPicker(hours, minutes, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            // A later step can set "finish" to pass its result up and close this screen as well,
            // so the whole chain closes together. The request-code handling below still runs
            // afterwards.
            boolean isFinish = data.getBooleanExtra("finish", false);
            if (isFinish) {
                setResult(resultCode, data);
                finishCurrent();
            }

            // Step two returns its DTO, so when the user comes back here, values set in later
            // steps are kept for the next attempt.
            if (requestCode == 201) {
                ServiceDetailPushDto dto = (ServiceDetailPushDto) data.getSerializableExtra("pushDto");
                if (dto != null) {
                    pushDto = dto;
                }
            } else if (requestCode == 203) {
                ServiceCategoryBean.CategoryBean categoryBean = (ServiceCategoryBean.CategoryBean) data.getSerializableExtra("selectParent");
                ServiceCategoryBean.CategoryBean.ChildCategory childCategory = (ServiceCategoryBean.CategoryBean.ChildCategory) data.getSerializableExtra("selectChild");
                // Both parent and child categories are needed; if either is missing, the previous
                // category and ids stay.
                if (categoryBean != null && childCategory != null) {
                    pushDto.service_category_pid = categoryBean.id;
                    pushDto.service_category_id = childCategory.id;
                    categoryEdit.setText(categoryBean.name + " | " + childCategory.name);
                }
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data == null) {
                return;
            }
            ArrayList<ImageItem> selectList = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            if (requestCode == 202) {
                if (selectList == null || selectList.isEmpty()) {
                    return;
                }
                imageItems.clear();
                imageItems.addAll(selectList);
                ImagePicker.getInstance().getImageLoader().displayImage(currentActivity, selectList.get(0).path, coverImage, 0, 0);
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK) {
            if (data == null) {
                return;
            }
            if (requestCode == 202) {
                ArrayList<ImageItem> list = (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");
                if (list == null || list.isEmpty()) {
                    imageItems.clear();
                    coverImage.setImageResource(R.drawable.ico_upload_image);
                    return;
                }
                imageItems.clear();
                imageItems.addAll(list);
                ImagePicker.getInstance().getImageLoader().displayImage(currentActivity, list.get(0).path, coverImage, 0, 0);
            }
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by identity; each clickable view was registered with this listener
        // in initViews.
        if (v == btnCancel) {
            goBack();
        } else if (v == btnNext) {
            try {
                // All values are read first and then checked in order. The first failure shows one
                // toast and returns, so the DTO is left unchanged.
                String title = titleEdit.getText().toString().trim();
                String subTitle = subTitleEdit.getText().toString().trim();
                String price = priceEdit.getText().toString().trim();
                String sku = skuEdit.getText().toString().trim();
                boolean isGroup = groupCheckBox.isChecked();
                boolean isSign = signCheckBox.isChecked();
                String groupPrice = groupPriceEdit.getText().toString().trim();
                String groupSku = groupSkuEdit.getText().toString().trim();
                String groupNumber = groupNumberEdit.getText().toString().trim();

                if (imageItems.isEmpty()) {
                    ToastUtil.showToast("请选择主展示图");
                    return;
                }
                if (TextUtils.isEmpty(title)) {
                    ToastUtil.showToast("请填写标题");
                    return;
                }
                if (TextUtils.isEmpty(subTitle)) {
                    ToastUtil.showToast("请填写副标题");
                    return;
                }
                // The check uses the ids in pushDto, which are set only by fillForm or the chooser
                // result, and not the text in categoryEdit.
                if (TextUtils.isEmpty(pushDto.service_category_pid) || TextUtils.isEmpty(pushDto.service_category_id)) {
                    ToastUtil.showToast("请选择资质");
                    return;
                }
                if (TextUtils.isEmpty(price)) {
                    ToastUtil.showToast("请填写单买价");
                    return;
                }
                if (TextUtils.isEmpty(sku)) {
                    ToastUtil.showToast("请输入正价商品库存");
                    return;
                }
                if (isGroup) {
                    // parseInt throws on non-numeric text. That exception, like those from the
                    // parseDouble calls below, is caught at the end of this block, so the next
                    // step is not started and a toast is shown.
                    if (TextUtils.isEmpty(groupNumber) || Integer.parseInt(groupNumber) < 1) {
                        ToastUtil.showToast("拼团人数至少1人");
                        return;
                    }
                    if (TextUtils.isEmpty(groupPrice)) {
                        ToastUtil.showToast("请输入拼团价");
                        return;
                    }
                    if (TextUtils.isEmpty(groupSku)) {
                        ToastUtil.showToast("请输入拼团商品库存");
                        return;
                    }
                    if (TextUtils.isEmpty(groupHours) || TextUtils.isEmpty(groupMinutes)) {
                        ToastUtil.showToast("请设置拼团时长");
                        return;
                    }
                    // Prices and stock are compared as doubles, so a group price of "120" against
                    // a single price of "99" is rejected, while equal values pass.
                    double price_d = Double.parseDouble(price);
                    double sku_d = Double.parseDouble(sku);
                    double groupPrice_d = Double.parseDouble(groupPrice);
                    double groupSku_d = Double.parseDouble(groupSku);
                    if (groupPrice_d > price_d) {
                        ToastUtil.showToast("拼团价格不能高于单买价");
                        return;
                    }
                    if (groupSku_d > sku_d) {
                        ToastUtil.showToast("拼团库存不能高于商品库存");
                        return;
                    }
                }
                // The DTO is written only after every check has passed. When group buying is off,
                // is_group becomes "0" but any group fields from an earlier pass stay on pushDto.
                pushDto.title = title;
                pushDto.sub_title = subTitle;
                pushDto.price = price;
                pushDto.sku = sku;
                pushDto.is_group = isGroup ? "1" : "0";
                if (isGroup) {
                    pushDto.group_price = groupPrice;
                    pushDto.group_sku = groupSku;
                    pushDto.group_number = groupNumber;
                    // Stored in the same "H:M" form that fillForm parses, for example "2:30".
                    pushDto.group_time = groupHours + ":" + groupMinutes;
                }
                // For users of other types is_sign is left as it was.
                if (userInfo.nature_type_id == 2) {
                    pushDto.is_sign = (isSign ? "1" : "0");
                }
                AppLogger.debug("pushDto===第一步==" + JsonUtils.toJsonString(pushDto));
                // The cover list is stored as JSON under a key that onCreate and onDestroy clear.
                SharedPrefs.putString(this, "serviceMainList", JsonUtils.toJsonString(imageItems));
                Intent intent = new Intent(this, PushServiceSecondActivity.class);
                intent.putExtra("detailBean", serviceDetail);
                intent.putExtra("pushDto", pushDto);
                // Request 201 makes the DTO returned by step two flow back into onActivityResult.
                startActivityForResultSafely(intent, 201);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                ToastUtil.showToast("请输入正确的数字");
            }
        } else if (v == coverImage) {
            Intent intent;
            // With no cover, the grid opens in multi mode limited to one image; otherwise the
            // current cover opens in the preview with delete enabled. Both use request 202.
            if (imageItems.isEmpty()) {
                ImagePicker.getInstance().setMultiMode(true);
                ImagePicker.getInstance().setSelectLimit(1);
                intent = new Intent(this, ImageGridActivity.class);
            } else {
                ImagePicker.getInstance().setMultiMode(false);
                intent = new Intent(this, ImagePreviewDelActivity.class);
                intent.putExtra("extra_image_items", imageItems);
                intent.putExtra("selected_image_position", 0);
                intent.putExtra("extra_from_items", true);
                intent.putExtra("isShowDel", true);
            }
            startActivityForResultSafely(intent, 202);
        } else if (v == groupTimeEdit) {
            // Guard in case the picker has not been built.
            if (timePicker != null) {
                timePicker.show();
            }
        } else if (v == categoryEdit) {
            // Request 203 returns the chosen parent and child categories to onActivityResult.
            startActivityOfForResult(ServiceCertificationChooseActivity.class, 203);
        }
    }
}
