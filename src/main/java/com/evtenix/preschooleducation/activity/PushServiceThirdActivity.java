/*
 * Final step of a service publishing form. It restores draft values from SharedPreferences, the
 * incoming pushDto and the optional detailBean, then lets the user choose a service type, area,
 * bookable hour slots, a bookable date range, or a sign-up form. Which sections appear depends on
 * userInfo.nature_type_id, and then either on pushDto.is_sign (type 2) or on serviceType (other
 * accounts). Submitting first uploads each local image in its own request and collects the
 * returned keys. pushDto is posted or put only once the keyed responses match the number of files.
 * Leaving the screen writes this page's choices back to SharedPreferences and returns pushDto as
 * the result; a successful submit removes every draft key instead.
 */
package com.evtenix.preschooleducation.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.contrarywind.view.WheelView;
import com.daimajia.swipe.SwipeLayout;
import com.evtenix.preschooleducation.R;
import com.evtenix.preschooleducation.adapter.CommonAdapter;
import com.evtenix.preschooleducation.adapter.ViewHolder;
import com.evtenix.preschooleducation.app.BaseApplication;
import com.evtenix.preschooleducation.bean.AddressBean;
import com.evtenix.preschooleducation.bean.DescNoteBean;
import com.evtenix.preschooleducation.bean.ServiceDetailBean;
import com.evtenix.preschooleducation.bean.ServiceDetailPushDto;
import com.evtenix.preschooleducation.bean.SignTableBean;
import com.evtenix.preschooleducation.bean.TeacherBean;
import com.evtenix.preschooleducation.bean.TimeSlotBean;
import com.evtenix.preschooleducation.bean.UserInfoBean;
import com.evtenix.preschooleducation.net.JsonListCallback;
import com.evtenix.preschooleducation.net.NetCallback;
import com.evtenix.preschooleducation.util.AlertDialogUtil;
import com.evtenix.preschooleducation.util.AppLogger;
import com.evtenix.preschooleducation.util.DateUtils;
import com.evtenix.preschooleducation.util.DensityUtil;
import com.evtenix.preschooleducation.util.HttpUtil;
import com.evtenix.preschooleducation.util.JsonUtils;
import com.evtenix.preschooleducation.util.SharedPrefs;
import com.evtenix.preschooleducation.util.ToastUtil;
import com.evtenix.preschooleducation.view.ScrollListView;
import com.evtenix.preschooleducation.view.headbar.HeadBar;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles its own view clicks in onClick. Every picker is built once during initViews and then
 * only shown or dismissed on later taps.
 */
public class PushServiceThirdActivity extends BaseActivity implements
        View.OnClickListener {


    /**
     * Holds the last range chosen in the calendar dialog, or the range seeded by fillFromDetail
     * from detailBean.appt_time. It survives between dialog openings so the next opening can
     * preselect it.
     */
    private Calendar startDate, endDate;
    /**
     * Progress counters for submitService. uploadNeedCount is the number of local files to send
     * and uploadCount the keyed responses received so far. One pair is shared by the cover and
     * banner uploads.
     */
    private int uploadCount = 0, uploadNeedCount = 0;

    @Override
    protected boolean hasHeadBar() {
        return true;
    }

    /**
     * Becomes visible only when nature_type_id is not 2, letting those accounts choose the service
     * type.
     */
    private LinearLayout layoutTypeSelect;
    //上门服务相关
    private LinearLayout layoutDoorDetail, layoutDoorArea, layoutDoorTime;
    //报名表单
    private LinearLayout layoutSignTable;
    /**
     * Shown in place of layoutSignTable when nature_type_id is 2 but pushDto.is_sign is not "1".
     */
    private TextView tvSignTip;

    private TextView btnSaveDraft, btnPublish;
    //服务类型
    private AppCompatEditText etServiceType;
    //服务区域
    private AppCompatEditText etServiceArea;
    /**
     * Three parallel levels for the area picker. cityList.get(i) holds the children of
     * areaList.get(i), and areaDistrictList.get(i).get(c) holds the children of city c. The
     * indices must line up, because onOptionsSelect reads all three levels with the same wheel
     * positions.
     */
    private ArrayList<AddressBean> areaList = new ArrayList<>();
    private ArrayList<ArrayList<AddressBean.CityBean>> cityList = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<AddressBean.CityBean.Area>>> areaDistrictList = new ArrayList<>();

    private ScrollListView listTimeSlots;
    private TextView tvAddTimeSlot;

    private AppCompatEditText etApptRange;

    private TextView tvAddTable;
    private ScrollListView listTables;


    private TimeSlotAdapter timeSlotAdapter;
    private SignTableAdapter tableAdapter;

    /**
     * typePicker, timePicker and countPicker get their data when they are built. areaPicker gets
     * its data only inside loadAreaList, right before it is shown.
     */
    private OptionsPickerView<String> typePicker;
    private OptionsPickerView<String> timePicker;
    private OptionsPickerView<String> countPicker;
    private OptionsPickerView areaPicker;

    /**
     * The slot being assembled across two pickers. timePicker creates it with a start and end, and
     * countPicker adds the number and appends it to timeSlotList.
     */
    private TimeSlotBean timeSlot;

    private UserInfoBean userInfo;
    /**
     * A non-null detailBean means an existing service is being edited. This switches the title,
     * seeds fields in fillFromDetail and routes the submit to updateService. pushDto carries the
     * fields sent to the server.
     */
    private ServiceDetailBean detailBean;
    private ServiceDetailPushDto pushDto;

    /**
     * An empty string means no sign-up form is selected. The value is saved in the draft and
     * copied into pushDto.table_id on publish.
     */
    private String currentTableId = "";
    /**
     * -1 means unset, 1 hides the three door-service layouts and 2 shows them. The value is
     * mirrored in the "serviceType" draft key.
     */
    private int serviceType = -1;
    /**
     * Concatenated names from the area picker's levels, or a value restored from the draft or from
     * detailBean.
     */
    private String serviceArea = "";

    private ArrayList<TimeSlotBean> timeSlotList = new ArrayList<>();
    /**
     * Either empty or exactly two yyyy-MM-dd strings, start then end. refreshApptRange and the
     * publish check both depend on that size of two.
     */
    private ArrayList<String> apptRange = new ArrayList<>();
    private ArrayList<SignTableBean> tableList = new ArrayList<>();

    /**
     * Draft lists saved in SharedPreferences; initData replaces each one with a parsed list when
     * its stored string is non-empty.
     */
    private ArrayList<ImageItem> mainList = new ArrayList<>();
    private ArrayList<ImageItem> bannerList = new ArrayList<>();
    private ArrayList<TeacherBean> teacherList = new ArrayList<>();
    private ArrayList<DescNoteBean> descList = new ArrayList<>();
    private ArrayList<DescNoteBean> noteList = new ArrayList<>();

    /**
     * Storage keys for the images. Keys of already-uploaded images come first, followed by keys
     * returned by uploads. The first cover key becomes pushDto.cover and the banner list becomes
     * pushDto.banner.
     */
    private ArrayList<String> coverKeyList = new ArrayList<>();
    private ArrayList<String> bannerKeyList = new ArrayList<>();


    @Override
    public void onBackPressed() {
        // Stores this page's draft and sets a result carrying pushDto before the default back
        // handling runs.
        saveDetailInfo();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serviece_push_third);
        // Reads account data first because initViews branches on userInfo.nature_type_id
        // throughout.
        userInfo = BaseApplication.getInstance().getUserInfo();
        pushDto = (ServiceDetailPushDto) getIntent().getSerializableExtra("pushDto");
        detailBean = (ServiceDetailBean) getIntent().getSerializableExtra("detailBean");
        // An empty pushDto lets later code read is_sign and assign fields without null checks.
        if (pushDto == null) {
            pushDto = new ServiceDetailPushDto();
        }
        // initData must run before initViews, because initViews reads serviceType, serviceArea,
        // apptRange, timeSlotList and currentTableId to decide what to restore.
        initData();
        initHeadBar();
        initViews();
    }


    //初始化时，获取上一个页面的数据
    private void initData() {
        String mainListStr = SharedPrefs.getString2(PushServiceThirdActivity.this, "serviceMainList");
        String bannerListStr = SharedPrefs.getString2(PushServiceThirdActivity.this, "serviceBannerList");
        String teacherListStr = SharedPrefs.getString2(PushServiceThirdActivity.this, "serviceTeacherList");
        String descListStr = SharedPrefs.getString2(PushServiceThirdActivity.this, "serviceDescList");
        String noteListStr = SharedPrefs.getString2(PushServiceThirdActivity.this, "serviceNoteList");
        // -1 is returned when no type was saved, which later routes an account whose
        // nature_type_id is not 2 to fillFromDetail.
        serviceType = SharedPrefs.getInt2(PushServiceThirdActivity.this, "serviceType", -1);
        serviceArea = SharedPrefs.getStringWithDefault(PushServiceThirdActivity.this, "serviceArea", "");
        String timeSlotListStr = SharedPrefs.getString2(PushServiceThirdActivity.this, "serviceTimeSlotList");
        String apptRangeStr = SharedPrefs.getString2(PushServiceThirdActivity.this, "serviceSubscribeTimeList");
        currentTableId = SharedPrefs.getStringWithDefault(PushServiceThirdActivity.this, "serviceTableSelectId", "");

        // Empty stored strings leave the field's initial empty list in place, so the lists are
        // never null after this method.
        if (!TextUtils.isEmpty(mainListStr)) {
            mainList = JsonUtils.parseArray(mainListStr, ImageItem.class);
        }
        if (!TextUtils.isEmpty(bannerListStr)) {
            bannerList = JsonUtils.parseArray(bannerListStr, ImageItem.class);
        }
        if (!TextUtils.isEmpty(teacherListStr)) {
            teacherList = JsonUtils.parseArray(teacherListStr, TeacherBean.class);
        }
        if (!TextUtils.isEmpty(descListStr)) {
            descList = JsonUtils.parseArray(descListStr, DescNoteBean.class);
        }
        if (!TextUtils.isEmpty(noteListStr)) {
            noteList = JsonUtils.parseArray(noteListStr, DescNoteBean.class);
        }
        if (!TextUtils.isEmpty(timeSlotListStr)) {
            timeSlotList = JsonUtils.parseArray(timeSlotListStr, TimeSlotBean.class);
        }
        if (!TextUtils.isEmpty(apptRangeStr)) {
            apptRange = JsonUtils.parseArray(apptRangeStr, String.class);
        }
    }

    //初始化头部
    private void initHeadBar() {
        HeadBar headBar = getHeadBar();
        // The title depends only on whether an existing service was passed in.
        headBar.setTitleText(detailBean == null ? "发布服务" : "修改服务");
        headBar.setShadowVisible(true);
        // The head bar's back button saves the draft and finishes the screen through
        // saveDetailInfo, matching onBackPressed.
        headBar.setLeftListener(v -> {
            saveDetailInfo();
        });
    }

    private void initViews() {

        ImageView ivBack = findViewById(R.id.iv_back_service);

        layoutTypeSelect = findViewById(R.id.scrollview_type);
        layoutDoorDetail = findViewById(R.id.layout_service_detail);
        layoutDoorArea = findViewById(R.id.layout_service_area);
        layoutDoorTime = findViewById(R.id.layout_service_time);
        layoutSignTable = findViewById(R.id.layout_sign_table);
        tvSignTip = findViewById(R.id.tv_table_tip);

        etServiceType = findViewById(R.id.et_service_type);
        etServiceArea = findViewById(R.id.et_service_area);
        tvAddTimeSlot = findViewById(R.id.tv_add_time);
        listTimeSlots = findViewById(R.id.list_times);
        etApptRange = findViewById(R.id.et_appt_period);
        tvAddTable = findViewById(R.id.tv_add_table);
        listTables = findViewById(R.id.list_sign_table);
        btnSaveDraft = findViewById(R.id.btn_draft);
        btnPublish = findViewById(R.id.btn_publish_again);

        //设置点击监听
        etServiceType.setOnClickListener(this);
        etServiceArea.setOnClickListener(this);
        tvAddTimeSlot.setOnClickListener(this);
        etApptRange.setOnClickListener(this);
        tvAddTable.setOnClickListener(this);
        btnSaveDraft.setOnClickListener(this);
        btnPublish.setOnClickListener(this);

        //默认全隐藏
        layoutTypeSelect.setVisibility(View.GONE);
        layoutDoorDetail.setVisibility(View.GONE);
        layoutDoorArea.setVisibility(View.GONE);
        layoutDoorTime.setVisibility(View.GONE);
        layoutSignTable.setVisibility(View.GONE);
        tvSignTip.setVisibility(View.GONE);

        // Each picker is created here once; onClick only shows them, and the null checks there
        // cover any picker that is not built yet.
        initTypePicker();
        initTimePicker();
        initCountPicker();
        initAreaPicker();

        //机构显示视图
        if (userInfo.nature_type_id == 2) {
            if (TextUtils.equals("1", pushDto.is_sign)) {//选择是的情况下展示
                layoutSignTable.setVisibility(View.VISIBLE);
                tvSignTip.setVisibility(View.GONE);
            } else {
                layoutSignTable.setVisibility(View.GONE);
                tvSignTip.setVisibility(View.VISIBLE);
            }

        } else {//个人显示视图
            layoutTypeSelect.setVisibility(View.VISIBLE);
        }
        // Restore priority: a saved draft wins over detailBean. For nature_type_id 2, a saved
        // table id loads the tables and skips fillFromDetail. For other accounts, a saved
        // serviceType above 0 restores type, area, range and slots from the draft and also skips
        // it. Only when neither draft value exists does fillFromDetail run.
        if (userInfo.nature_type_id == 2) {
            if (!TextUtils.isEmpty(currentTableId)) {
                loadSignTables();
                return;
            }
        } else if (serviceType > 0) {//服务类型存在
            // Only 1 and 2 are matched. Any other positive value leaves the type field blank but
            // still restores area, range and slots below.
            switch (serviceType) {
                case 1://到店
                    etServiceType.setText("到店");
                    layoutDoorDetail.setVisibility(View.GONE);
                    layoutDoorArea.setVisibility(View.GONE);
                    layoutDoorTime.setVisibility(View.GONE);
                    break;

                case 2://上门
                    etServiceType.setText("上门");
                    layoutDoorDetail.setVisibility(View.VISIBLE);
                    layoutDoorArea.setVisibility(View.VISIBLE);
                    layoutDoorTime.setVisibility(View.VISIBLE);
                    break;
            }
            etServiceArea.setText(serviceArea);
            refreshApptRange();
            refreshTimeSlots();
            return;
        }
        fillFromDetail();
    }

    private void initAreaPicker() {

        areaPicker = new OptionsPickerBuilder(PushServiceThirdActivity.this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Each level contributes text only when its list is non-empty, so a level without
                // data adds "" instead of indexing an empty list. Wheel positions 0, 1, 2 read
                // areaList[0], cityList[0][1] and areaDistrictList[0][1][2].
                String opt1tx = areaList.size() > 0
                        ?
                        areaList.get(options1).getPickerViewText() : "";

                String opt2tx = cityList.size() > 0
                        &&
                        cityList.get(options1).size() > 0
                        ?
                        cityList.get(options1).get(options2).getPickerViewText() : "";

                String opt3tx = areaDistrictList.size() > 0
                        &&
                        areaDistrictList.get(options1).size() > 0
                        &&
                        areaDistrictList.get(options1).get(options2).size() > 0
                        ?
                        areaDistrictList.get(options1).get(options2).get(options3).getPickerViewText() : "";

                AppLogger.debug("opt1tx=" + opt1tx + "==opt2tx==" + opt2tx + "==opt3tx==" + opt3tx);

                // The names are joined with no separator, and the result is later sent as
                // service_area through the text field.
                serviceArea = opt1tx + opt2tx + opt3tx;
                etServiceArea.setText(serviceArea);

            }
        })
                .setItemVisibleCount(7)
                .setContentTextSize(16)
                .setTextColorCenter(Color.parseColor("#F34B4D"))
                .setDividerType(WheelView.DividerType.WRAP)
                .setOutSideCancelable(false)
                .isAlphaGradient(true)
                .setLineSpacingMultiplier(3)
                .setLayoutRes(R.layout.pickerview_custom_time, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        // The custom layout supplies its own title and buttons, so each picker
                        // wires confirm and cancel itself.
                        final TextView tvSubmit = (TextView) v.findViewById(R.id.tv_finish);
                        TextView title = v.findViewById(R.id.tv_title);
                        TextView tv_cancle = (TextView) v.findViewById(R.id.tv_cancle);
                        TextView mBtnTimeIntervalHint = v.findViewById(R.id.tv_time_interval);
                        // The interval hint is hidden here; among the pickers in this file, only
                        // timePicker shows it.
                        mBtnTimeIntervalHint.setVisibility(View.GONE);
                        title.setText("选择服务区域");
                        tv_cancle.setText("取消");
                        tvSubmit.setText("确定");
                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData fires the OnOptionsSelectListener above with the
                                // current wheel positions, and then the picker is closed.
                                areaPicker.returnData();
                                areaPicker.dismiss();
                            }
                        });
                        tv_cancle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                areaPicker.dismiss();
                            }
                        });
                    }
                })
                .isDialog(false)
                .build();

    }

    /**
     * Runs on every tap of the area field. It fetches the three-level area tree, rebuilds the
     * parallel lists and opens the picker. A null or empty response leaves all three lists empty
     * and the picker closed.
     */
    private void loadAreaList() {
        HttpUtil.get("/api.php/getAreaInfo", new JsonListCallback<AddressBean>(AddressBean.class) {
            @Override
            public void onSuccessParsed(List<AddressBean> data) {
                // Clearing first keeps repeated taps from appending a second copy of the tree.
                areaList.clear();
                cityList.clear();
                areaDistrictList.clear();
                if (data == null || data.isEmpty()) {
                    return;
                }
                areaList.addAll(data);
                for (int i = 0; i < areaList.size(); i++) {//遍历省
                    ArrayList<AddressBean.CityBean> cityList1 = new ArrayList<>();//该省的城市列表（第二级）
                    ArrayList<ArrayList<AddressBean.CityBean.Area>> districtList1 = new ArrayList<>();
                    // For each province, its cities go into level two. Each city's children are
                    // copied into a new list at the same index c, so the levels stay aligned.
                    for (int c = 0; c < data.get(i).children.size(); c++) {//遍历该省份的所有城市
                        AddressBean.CityBean cityModel = data.get(i).children.get(c);
                        cityList1.add(cityModel);
                        ArrayList<AddressBean.CityBean.Area> districtList2 = new ArrayList<>();
                        districtList2.addAll(cityModel.children);
                        districtList1.add(districtList2);

                    }
                    cityList.add(cityList1);
                    areaDistrictList.add(districtList1);
                }
                // Data is set before show(), so the picker never opens on stale or empty lists.
                if (areaPicker != null) {
                    areaPicker.setPicker(areaList, cityList, areaDistrictList);
                    areaPicker.show();
                }

            }

            @Override
            public void onRequestStart() {
                // The loading dialog spans the request: it opens at the start and closes when the
                // request is done.
                showDialog();
            }

            @Override
            public void onRequestDone() {
                closeMyDialog();
            }
        });
    }

    //初始化类型挑选器
    private void initTypePicker() {
        // The list order fixes the mapping used in onOptionsSelect: index 0 is type 1 and index 1
        // is type 2.
        ArrayList<String> typeList = new ArrayList<>();
        typeList.add("到店");
        typeList.add("上门");

        typePicker = new OptionsPickerBuilder(PushServiceThirdActivity.this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // The wheel index is one less than serviceType: 0 gives 1 and hides the
                // door-service sections, and 1 gives 2 and shows them.
                if (options1 == 0) {
                    serviceType = 1;
                    layoutDoorDetail.setVisibility(View.GONE);
                    layoutDoorArea.setVisibility(View.GONE);
                    layoutDoorTime.setVisibility(View.GONE);
                } else {
                    serviceType = 2;
                    layoutDoorDetail.setVisibility(View.VISIBLE);
                    layoutDoorArea.setVisibility(View.VISIBLE);
                    layoutDoorTime.setVisibility(View.VISIBLE);
                }
                // The field shows the chosen label, while serviceType holds the number that is
                // saved and sent.
                etServiceType.setText(typeList.get(options1));
            }
        })
                .setItemVisibleCount(2)
                .setContentTextSize(16)
                .setTextColorCenter(Color.parseColor("#F34B4D"))
                .setDividerType(WheelView.DividerType.WRAP)
                .setOutSideCancelable(false)
                .isAlphaGradient(true)
                .setLineSpacingMultiplier(3)
                .setLayoutRes(R.layout.pickerview_custom_time, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        final TextView tvSubmit = (TextView) v.findViewById(R.id.tv_finish);
                        TextView title = v.findViewById(R.id.tv_title);
                        TextView tv_cancle = (TextView) v.findViewById(R.id.tv_cancle);
                        TextView mBtnTimeIntervalHint = v.findViewById(R.id.tv_time_interval);
                        mBtnTimeIntervalHint.setVisibility(View.GONE);
                        title.setText("选择服务类型");
                        tv_cancle.setText("取消");
                        tvSubmit.setText("确定");
                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                typePicker.returnData();
                                typePicker.dismiss();
                            }
                        });
                        tv_cancle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                typePicker.dismiss();
                            }
                        });
                    }
                })
                .isDialog(false)
                .build();
        typePicker.setPicker(typeList);
    }

    //初始化时间挑选器
    private void initTimePicker() {
        // Both wheels list the hours 1 to 24 with zero padding: 1 becomes "01:00", 10 becomes
        // "10:00" and 24 becomes "24:00". Index i on either wheel therefore means hour i + 1.
        final ArrayList<String> startTime = new ArrayList<>();
        final ArrayList<String> endTime = new ArrayList<>();
        for (int start = 1; start <= 24; start++) {
            if (start <= 9) {
                startTime.add("0" + start + ":00");
                endTime.add("0" + start + ":00");
            } else {
                startTime.add(start + ":00");
                endTime.add(start + ":00");
            }
        }

        timePicker = new OptionsPickerBuilder(PushServiceThirdActivity.this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                if (options1 == option2) {
                    ToastUtil.showToast("开始和结束时间不能相同哦!");
                    return;
                }
                // A fresh TimeSlotBean is created for each accepted pair, so slots already added
                // to timeSlotList are not overwritten.
                timeSlot = new TimeSlotBean();
                timeSlot.time_start = startTime.get(options1);
                timeSlot.time_end = endTime.get(option2);

                // The picker closes only after a pair is accepted, and the flow then moves to the
                // count picker to finish the slot.
                timePicker.dismiss();
                if (countPicker != null) {
                    countPicker.show();
                }

            }
        })
                .setItemVisibleCount(7)
                .setContentTextSize(16)
                .setTextColorCenter(Color.parseColor("#F34B4D"))
                .setDividerType(WheelView.DividerType.WRAP)
                .setOutSideCancelable(false)
                .isAlphaGradient(true)
                .setLineSpacingMultiplier(3)
                .setCyclic(false, false, false)
                .setLayoutRes(R.layout.pickerview_custom_time, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        final TextView tvSubmit = (TextView) v.findViewById(R.id.tv_finish);
                        TextView title = v.findViewById(R.id.tv_title);
                        TextView tv_cancle = (TextView) v.findViewById(R.id.tv_cancle);
                        TextView mBtnTimeIntervalHint = v.findViewById(R.id.tv_time_interval);
                        mBtnTimeIntervalHint.setVisibility(View.VISIBLE);
                        title.setText("选择时段");
                        tv_cancle.setText("取消");
                        tvSubmit.setText("下一步");
                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The picker is not dismissed here; the listener decides whether
                                // to close it, so a refused pair leaves the wheels open for
                                // correction.
                                timePicker.returnData();
                            }
                        });
                        tv_cancle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                timePicker.dismiss();
                            }
                        });
                    }
                })
                .isDialog(false)
                .build();
        // setNPicker makes the two wheels independent lists rather than linked levels, and the
        // third wheel is left empty.
        timePicker.setNPicker(startTime, endTime, null);

    }

    //初始化预约量挑选器
    private void initCountPicker() {
        // Counts from "1" to "99"; wheel index 0 maps to "1".
        final ArrayList<String> countList = new ArrayList<>();
        for (int start = 1; start <= 99; start++) {
            countList.add(start + "");
        }
        countPicker = new OptionsPickerBuilder(PushServiceThirdActivity.this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                if (timeSlot != null) {
                    timeSlot.number = countList.get(options1);
                    timeSlotList.add(timeSlot);
                    refreshTimeSlots();
                }
            }
        })
                .setItemVisibleCount(7)
                .setContentTextSize(16)
                .setTextColorCenter(Color.parseColor("#F34B4D"))
                .setDividerType(WheelView.DividerType.WRAP)
                .setOutSideCancelable(false)
                .isAlphaGradient(true)
                .setLineSpacingMultiplier(3)
                .setLayoutRes(R.layout.pickerview_custom_time, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        final TextView tvSubmit = (TextView) v.findViewById(R.id.tv_finish);
                        TextView title = v.findViewById(R.id.tv_title);
                        TextView tv_cancle = (TextView) v.findViewById(R.id.tv_cancle);
                        TextView mBtnTimeIntervalHint = v.findViewById(R.id.tv_time_interval);
                        mBtnTimeIntervalHint.setVisibility(View.GONE);
                        title.setText("设置预约量");
                        tv_cancle.setText("取消");
                        tvSubmit.setText("确定");
                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                countPicker.returnData();
                                countPicker.dismiss();
                            }
                        });
                        tv_cancle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                countPicker.dismiss();
                            }
                        });
                    }
                })
                .isDialog(false)
                .build();
        countPicker.setPicker(countList);

    }

    //初始化列表
    private void refreshTimeSlots() {
        // The adapter is created with timeSlotList on the first call; later calls only ask it to
        // redraw.
        if (timeSlotAdapter == null) {
            timeSlotAdapter = new TimeSlotAdapter(this, timeSlotList, R.layout.item_time_slot);
            listTimeSlots.setAdapter(timeSlotAdapter);
        } else {
            timeSlotAdapter.notifyDataSetChanged();
        }
    }

    private void refreshTableList() {
        if (tableAdapter == null) {
            tableAdapter = new SignTableAdapter(this, tableList, R.layout.item_table);
            listTables.setAdapter(tableAdapter);
        } else {
            tableAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the range length in whole days. days is the range end, get(1), minus the range start,
     * get(0), divided by 86,400,000 ms. Dates seven days apart give 604,800,000 / 86,400,000 = 7,
     * and a single-day range gives 0.
     */
    private void refreshApptRange() {
        if (apptRange.size() == 2) {
            long days = 0;
            // If either string is empty, days stays 0 and the field reads "0天".
            if (!TextUtils.isEmpty(apptRange.get(1)) && !TextUtils.isEmpty(apptRange.get(0))) {
                long start = DateUtils.parseToMillis(apptRange.get(1), "yyyy-MM-dd");
                long end = DateUtils.parseToMillis(apptRange.get(0), "yyyy-MM-dd");
                days = (start - end) / (1000L * 3600L * 24);
            }
            etApptRange.setText(days + "天");
        } else {
            // Any size other than two shows the prompt text instead of a count.
            etApptRange.setText("请选择时间");
        }
    }


    /**
     * 时间挑选器
     */
    private void showDatePicker() {
        // Builds a new bottom-sheet style dialog on each call, with a calendar in range-select
        // mode. Confirming writes the picked range into startDate, endDate and apptRange.
        View dialogView = View.inflate(this, R.layout.dialog_service_time, null);
        final CalendarView calendarView = dialogView.findViewById(R.id.cal_time);
        ImageView ivLeft = dialogView.findViewById(R.id.iv_left);
        ImageView ivRight = dialogView.findViewById(R.id.iv_right);
        TextView tvTime = dialogView.findViewById(R.id.tv_time);
        TextView tvSure = dialogView.findViewById(R.id.tv_sure);
        TextView tvCancel = dialogView.findViewById(R.id.tv_cancle);
        TextView tvTitle = dialogView.findViewById(R.id.tv_dialog_title);
        tvTitle.setText("可预约时间");

        AlertDialog dialog = AlertDialogUtil.createBuilder(this)
                .setView(dialogView)
                .setCancelable(true)
                .create();
        dialog.show();

        // After show(), the dialog window is widened to the display width, given a transparent
        // background and pinned to the bottom.
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            Display defaultDisplay = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams attributes = dialogWindow.getAttributes();
            attributes.width = defaultDisplay.getWidth();
            dialogWindow.setAttributes(attributes);
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
            dialogWindow.setGravity(Gravity.BOTTOM);
        }
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first and last entries of the selected range become startDate and endDate.
                // An empty selection shows a toast and keeps the dialog open.
                List<Calendar> timeList = calendarView.getSelectCalendarRange();
                if (timeList == null || timeList.size() == 0) {
                    ToastUtil.showToast("请选择完整的时间段");
                    return;
                }
                for (int i = 0; i < timeList.size(); i++) {
                    Calendar calendar = timeList.get(i);
                    if (i == 0) {
                        startDate = calendar;
                    }
                    if (i == timeList.size() - 1) {
                        endDate = calendar;
                    }
                }
                dialog.dismiss();
                if (startDate != null && endDate != null) {

                    int startYear = startDate.getYear();
                    int startMonth = startDate.getMonth();
                    int startDay = startDate.getDay();

                    // Months and days below 10 get a leading zero, so month 3 and day 5 become
                    // "-03-05", matching the yyyy-MM-dd pattern parsed in refreshApptRange.
                    String start = startYear + "-" + (startMonth < 10 ? ("0" + startMonth) : startMonth) + "-" + (startDay < 10 ? ("0" + startDay) : startDay);

                    int endYear = endDate.getYear();
                    int endMonth = endDate.getMonth();
                    int endDay = endDate.getDay();
                    String end = endYear + "-" + (endMonth < 10 ? ("0" + endMonth) : endMonth) + "-" + (endDay < 10 ? ("0" + endDay) : endDay);
                    // The list is replaced rather than appended, so it always ends with exactly
                    // two entries.
                    apptRange.clear();
                    apptRange.add(start);
                    apptRange.add(end);
                    refreshApptRange();
                }
            }
        });
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarView.scrollToPre(true);
            }
        });
        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendarView.scrollToNext(true);
            }
        });
        // The header starts at the calendar's current month, and onMonthChange keeps it in step
        // when the user scrolls.
        tvTime.setText((calendarView.getCurYear() + "年" + calendarView.getCurMonth() + "月"));
        calendarView.setCalendarItemHeight(DensityUtil.dpToPx(PushServiceThirdActivity.this, 42.0F));
        calendarView.setSelectRangeMode();
        calendarView.setOnCalendarRangeSelectListener(new CalendarView.OnCalendarRangeSelectListener() {
            @Override
            public void onCalendarRangeSelect(Calendar calendar, boolean isEnd) {

            }

            @Override
            public void onCalendarSelectOutOfRange(Calendar calendar) {

            }

            @Override
            public void onSelectOutOfRange(Calendar calendar, boolean isClick) {

            }
        });
        calendarView.setOnMonthChangeListener(new CalendarView.OnMonthChangeListener() {
            @Override
            public void onMonthChange(int year, int month) {
                tvTime.setText((String.format("%s年%s月", year, month)));
            }
        });
        // Reopening the dialog preselects the previous range, whether it came from an earlier pick
        // or from fillFromDetail.
        if (startDate != null && endDate != null) {
            calendarView.setSelectCalendarRange(startDate, endDate);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 401 is the request code used when opening AddTableActivity; a successful return reloads
        // the table list so the new form appears.
        if (resultCode == RESULT_OK && requestCode == 401) {
            loadSignTables();
        }
    }

    //点击事件
    @Override
    public void onClick(View v) {
        if (v == etServiceType && typePicker != null) {
            typePicker.show();
        } else if (v == etServiceArea) {
            // There is no picker check here, because loadAreaList fetches fresh data and shows the
            // picker itself.
            loadAreaList();
        } else if (v == tvAddTimeSlot && timePicker != null) {
            timePicker.show();
        } else if (v == etApptRange) {
            showDatePicker();
        } else if (v == tvAddTable) {
            // The result comes back through onActivityResult with request code 401.
            startActivityForResultSafely(new Intent(PushServiceThirdActivity.this, AddTableActivity.class), 401);
        } else if (v == btnSaveDraft) {
            saveDetailInfo();
        } else if (v == btnPublish) {//提交
            // The area is read from the field text rather than serviceArea; both are set together
            // by the picker and by restoration.
            String areaStr = etServiceArea.getText().toString().trim();
            // Validation depends on the account. For nature_type_id 2, only a selected table is
            // required, and only when is_sign is "1". Other accounts need a type. Type 2 also
            // needs an area, at least one slot and a two-date range before those values are copied
            // into pushDto.
            if (userInfo.nature_type_id == 2) {//机构
                if (TextUtils.equals("1", pushDto.is_sign)) {//需要选择报名
                    if (TextUtils.isEmpty(currentTableId)) {
                        ToastUtil.showToast("请选择报名表单");
                        return;
                    }
                    pushDto.table_id = currentTableId;
                }
            } else {//个人
                if (serviceType <= 0) {
                    ToastUtil.showToast("请选择服务类型");
                    return;
                } else if (serviceType == 2) {//上门
                    if (TextUtils.isEmpty(areaStr)) {
                        ToastUtil.showToast("请选择服务区域");
                        return;
                    } else if (timeSlotList.isEmpty()) {
                        ToastUtil.showToast("请添加可预约时段");
                        return;
                    } else if (apptRange.size() < 2) {
                        ToastUtil.showToast("请选择可预约时间");
                        return;
                    }
                    pushDto.appt_slot = timeSlotList;
                    pushDto.appt_time = apptRange;
                    pushDto.service_area = areaStr;
                    pushDto.service_type = serviceType;
                } else {
                    pushDto.service_type = serviceType;
                }
            }

            // Only teacher ids are sent, while description and note send just the id of the first
            // entry in their lists.
            ArrayList<String> teacherIds = new ArrayList<>();
            for (TeacherBean teacherBean : teacherList) {
                teacherIds.add(teacherBean.id);
            }
            pushDto.teacher_id = teacherIds;
            if (descList.size() > 0) {
                pushDto.desc_id = descList.get(0).id;
            }
            if (noteList.size() > 0) {
                pushDto.note_id = noteList.get(0).id;
            }
            submitService();
        }
    }

    //提交服务内容
    private void submitService() {
        // The key lists are cleared on each submit, so a repeated tap does not carry keys from an
        // earlier attempt.
        coverKeyList.clear();
        bannerKeyList.clear();
        ArrayList<File> coverList = new ArrayList<>();
        // This local list holds banner files and shadows the field of the same name;
        // this.bannerKeyList below refers to the String key field.
        ArrayList<File> bannerKeyList = new ArrayList<>();
        uploadCount = 0;
        uploadNeedCount = 0;
        if (mainList != null && !mainList.isEmpty()) {
            for (ImageItem item : mainList) {
                // A path containing "http" is treated as already on the server. Removing the CDN
                // prefix leaves its storage key, so the CDN URL followed by "a/b.jpg" becomes
                // "a/b.jpg". Other paths are local files to upload.
                if (item.path.contains("http")) {
                    coverKeyList.add(item.path.replace(BaseApplication.getInstance().getCdnUrl(), ""));
                } else {
                    coverList.add(new File(item.path));
                }
            }
        }
        if (bannerList != null && !bannerList.isEmpty()) {
            for (ImageItem item : bannerList) {
                if (item.path.contains("http")) {
                    this.bannerKeyList.add(item.path.replace(BaseApplication.getInstance().getCdnUrl(), ""));
                } else {
                    bannerKeyList.add(new File(item.path));
                }
            }
        }
        // With nothing local to upload, the service is submitted at once. detailBean chooses
        // between creating and updating.
        if (coverList.isEmpty() && bannerKeyList.isEmpty()) {
            if (detailBean == null) {
                publishService();
            } else {
                updateService();
            }
        } else {
            // A single target spans both lists. One cover and two banners give 3, and submission
            // fires on the third keyed response in whatever order they arrive.
            uploadNeedCount = coverList.size() + bannerKeyList.size();
            uploadImages(coverList, coverKeyList);
            uploadImages(bannerKeyList, this.bannerKeyList);
        }
    }

    //上传图片列表
    private void uploadImages(ArrayList<File> imageList, ArrayList<String> keyList) {
        // One upload request starts per file, without waiting for the previous one to finish.
        for (File file : imageList) {
            HttpUtil.uploadFile("/api.php/upload", "file", file, new NetCallback() {
                @Override
                public void handleData(String data) {
                    // Keys are appended in response order, after any keys of already-uploaded
                    // images.
                    String key = JsonUtils.toJsonObject(data).getString("key");
                    // A response whose key is empty is not counted, so uploadCount stays below
                    // uploadNeedCount and this path does not submit.
                    if (!TextUtils.isEmpty(key)) {
                        keyList.add(key);
                        uploadCount++;
                        if (uploadCount == uploadNeedCount) {
                            if (detailBean == null) {
                                publishService();
                            } else {
                                updateService();
                            }
                        }
                    }
                }

                @Override
                public void onRequestStart() {
                    showDialog();
                }

                @Override
                public void onRequestDone() {
                    closeMyDialog();
                }
            });
        }
    }

    //修改服务
    private void updateService() {
        // The first collected cover key becomes the cover; the whole banner key list becomes the
        // banner.
        if (!coverKeyList.isEmpty())
            pushDto.cover = coverKeyList.get(0);
        pushDto.banner = bannerKeyList;

        // The ":id" placeholder in the path is replaced with the edited service's id.
        HttpUtil.putJson("/api.php/service/:id".replace(":id", detailBean.id), pushDto, new NetCallback() {
            @Override
            public void handleData(String data) {
                // A successful save clears the whole draft, so the next publishing flow starts
                // empty. The same intent is used as this screen's result and to open the result
                // screen.
                clearDraft();
                ToastUtil.showToast("修改成功");
                Intent intent = new Intent(PushServiceThirdActivity.this, PushServiceResultActivity.class);
                intent.putExtra("finish", true);
                intent.putExtra("title", pushDto.title);
                setResult(RESULT_OK, intent);
                startActivitySafely(intent);
                finishCurrent();
            }

            @Override
            public void onRequestStart() {
                showDialog();
            }

            @Override
            public void onRequestDone() {
                closeMyDialog();
            }
        });
    }

    //发布服务
    private void publishService() {
        if (!coverKeyList.isEmpty())
            pushDto.cover = coverKeyList.get(0);
        pushDto.banner = bannerKeyList;


        HttpUtil.postJson("/api.php/service", pushDto, new NetCallback() {
            @Override
            public void handleData(String data) {
                // Publishing a new service ends the same way as an update, apart from the toast
                // text.
                clearDraft();
                ToastUtil.showToast("发布成功");
                Intent intent = new Intent(PushServiceThirdActivity.this, PushServiceResultActivity.class);
                intent.putExtra("finish", true);
                intent.putExtra("title", pushDto.title);
                setResult(RESULT_OK, intent);
                startActivitySafely(intent);
                finishCurrent();
            }

            @Override
            public void onRequestStart() {
                showDialog();
            }

            @Override
            public void onRequestDone() {
                closeMyDialog();
            }
        });
    }

    /**
     * Removes every draft key that initData and saveDetailInfo use, plus the two title keys.
     */
    private void clearDraft() {
        SharedPrefs.remove(PushServiceThirdActivity.this, "serviceMainList");
        SharedPrefs.remove(PushServiceThirdActivity.this, "serviceBannerList");
        SharedPrefs.remove(PushServiceThirdActivity.this, "serviceTeacherList");
        SharedPrefs.remove(PushServiceThirdActivity.this, "serviceDescList");
        SharedPrefs.remove(PushServiceThirdActivity.this, "serviceNoteList");
        SharedPrefs.remove(PushServiceThirdActivity.this, "serviceDetailTitle");
        SharedPrefs.remove(PushServiceThirdActivity.this, "serviceDetailSubTitle");
        SharedPrefs.remove(PushServiceThirdActivity.this, "serviceType");
        SharedPrefs.remove(PushServiceThirdActivity.this, "serviceTimeSlotList");
        SharedPrefs.remove(PushServiceThirdActivity.this, "serviceSubscribeTimeList");
        SharedPrefs.remove(PushServiceThirdActivity.this, "serviceTableSelectId");
        SharedPrefs.remove(PushServiceThirdActivity.this, "serviceArea");
    }

    //保存草稿
    private void saveDetailInfo() {
        SharedPrefs.putInt(PushServiceThirdActivity.this, "serviceType", serviceType);
        SharedPrefs.putString(PushServiceThirdActivity.this, "serviceTimeSlotList", JsonUtils.toJsonString(timeSlotList));
        SharedPrefs.putString(PushServiceThirdActivity.this, "serviceSubscribeTimeList", JsonUtils.toJsonString(apptRange));
        SharedPrefs.putString(PushServiceThirdActivity.this, "serviceTableSelectId", currentTableId);
        SharedPrefs.putString(PushServiceThirdActivity.this, "serviceArea", serviceArea);

        Intent intent = new Intent();
        intent.putExtra("pushDto", pushDto);
        setResult(RESULT_OK, intent);
        finishCurrent();
    }

    /**
     * Seeds the page from detailBean after first emptying the slot, range and table lists. Without
     * detailBean, it just redraws the empty lists and, for nature_type_id 2, loads the tables.
     */
    private void fillFromDetail() {
        timeSlotList.clear();
        apptRange.clear();
        tableList.clear();

        if (detailBean != null) {

            if (userInfo.nature_type_id == 2) {//机构显示报名表单
                // A null table_id is stored as "" so the "no selection" checks elsewhere keep
                // working.
                currentTableId = detailBean.table_id == null ? "" : detailBean.table_id;
            } else {
                if (detailBean.service_type == 1) {//到店
                    serviceType = 1;
                    etServiceType.setText("到店");
                    layoutDoorDetail.setVisibility(View.GONE);
                    layoutDoorArea.setVisibility(View.GONE);
                    layoutDoorTime.setVisibility(View.GONE);
                } else if (detailBean.service_type == 2) {//上门
                    serviceType = 2;
                    etServiceType.setText("上门");
                    layoutDoorDetail.setVisibility(View.VISIBLE);
                    layoutDoorArea.setVisibility(View.VISIBLE);
                    layoutDoorTime.setVisibility(View.VISIBLE);
                }
                if (detailBean.service_area != null && !TextUtils.isEmpty(detailBean.service_area)) {
                    serviceArea = detailBean.service_area;
                    etServiceArea.setText(serviceArea);
                }
                if (detailBean.appt_slot != null && !detailBean.appt_slot.isEmpty()) {
                    timeSlotList.addAll(detailBean.appt_slot);
                }
                // The stored strings keep their original format in apptRange, while the calendar
                // dates below are derived from a yyyy-MM-dd conversion.
                if (detailBean.appt_time != null && !detailBean.appt_time.isEmpty()) {
                    apptRange.addAll(detailBean.appt_time);

                    // Existing Calendar objects are reused and only missing ones are created.
                    if (startDate == null) {
                        startDate = new Calendar();
                    }
                    if (endDate == null) {
                        endDate = new Calendar();
                    }

                    String start = DateUtils.convertFormat(detailBean.appt_time.get(0), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
                    String end = DateUtils.convertFormat(detailBean.appt_time.get(1), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
                    // A converted value splits on "-" into year, month and day. Each part is
                    // applied only when there are at least three parts.
                    String[] startArr = start.split("-");
                    if (startArr.length >= 3) {
                        startDate.setYear(Integer.parseInt(startArr[0]));
                        startDate.setMonth(Integer.parseInt(startArr[1]));
                        startDate.setDay(Integer.parseInt(startArr[2]));
                    }
                    String[] endArr = end.split("-");
                    if (endArr.length >= 3) {
                        endDate.setYear(Integer.parseInt(endArr[0]));
                        endDate.setMonth(Integer.parseInt(endArr[1]));
                        endDate.setDay(Integer.parseInt(endArr[2]));
                    }
                }
            }

        }
        refreshApptRange();
        refreshTimeSlots();
        refreshTableList();
        // The table list is redrawn empty above, then refilled from the server for nature_type_id
        // 2.
        if (userInfo.nature_type_id == 2) {
            loadSignTables();
        }
    }

    private void loadSignTables() {
        // Replaces tableList with the server's forms. A null or empty response leaves it empty,
        // and the list is redrawn in every case.
        HttpUtil.get("/api.php/table", new JsonListCallback<SignTableBean>(SignTableBean.class) {
            @Override
            public void onSuccessParsed(List<SignTableBean> data) {
                tableList.clear();
                if (data != null && !data.isEmpty()) {
                    tableList.addAll(data);
                }
                refreshTableList();
            }

            @Override
            public void onRequestStart() {
                showDialog();
            }

            @Override
            public void onRequestDone() {
                closeMyDialog();
            }
        });
    }

    /**
     * Deletes a form on the server and removes it from the list only after the request succeeds.
     * position is the row index captured when that row was bound.
     */
    private void deleteTable(String id, int position) {

        HttpUtil.delete("/api.php/table/:id".replace(":id", id), new NetCallback() {
            @Override
            public void handleData(String data) {
                // If the deleted form was selected, the selection is cleared so publish does not
                // send its id.
                if (TextUtils.equals(currentTableId, id)) {
                    currentTableId = "";
                }
                tableList.remove(position);
                refreshTableList();
                ToastUtil.showToast("已删除表单");
            }

            @Override
            public void onRequestStart() {
                showDialog();

            }

            @Override
            public void onRequestDone() {
                closeMyDialog();
            }
        });
    }

    //时段适配器
    private class TimeSlotAdapter extends CommonAdapter<TimeSlotBean> {

        public TimeSlotAdapter(Context context, List<TimeSlotBean> datas, int layoutId) {
            super(context, datas, layoutId);


        }

        /**
         * Binds one slot row as "start-end" and "N个". Swiping reveals a delete action that edits
         * only the local list.
         */
        @Override
        public void convert(ViewHolder holder, TimeSlotBean item, int position) {

            SwipeLayout swipeLayout = (SwipeLayout) holder.findView(R.id.swipe_layout);
            TextView tvDelete = (TextView) holder.findView(R.id.tv_delete);
            TextView tvTime = (TextView) holder.findView(R.id.tv_slot_time);
            TextView tvCount = (TextView) holder.findView(R.id.tv_slot_count);

            swipeLayout.setClickToClose(true);
            tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removal is local; the server sees the change only through appt_slot on the
                    // next submit.
                    timeSlotList.remove(position);
                    refreshTimeSlots();
                }
            });
            tvTime.setText(item.time_start + "-" + item.time_end);
            tvCount.setText(item.number + "个");
        }
    }

    //报名表单适配器
    private class SignTableAdapter extends CommonAdapter<SignTableBean> {
        public SignTableAdapter(Context context, List<SignTableBean> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, SignTableBean item, int position) {

            SwipeLayout swipeLayout = (SwipeLayout) holder.findView(R.id.swipe_layout);
            TextView tvDelete = (TextView) holder.findView(R.id.tv_delete);
            LinearLayout layout = (LinearLayout) holder.findView(R.id.layout_content);
            TextView tvTableTitle = (TextView) holder.findView(R.id.tv_table_title);
            ImageView ivSelect = (ImageView) holder.findView(R.id.iv_select);

            swipeLayout.setClickToClose(true);
            tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteTable(item.id, position);
                }
            });
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the selected form clears the selection, and tapping another form
                    // selects it. Because only one id is stored, at most one form is selected.
                    currentTableId = TextUtils.equals(currentTableId, item.id) ? "" : item.id;
                    refreshTableList();

                }
            });
            tvTableTitle.setText(item.title);
            // The selected state of the icon reflects whether this row's id is the stored
            // selection.
            ivSelect.setSelected(TextUtils.equals(currentTableId, item.id));

        }
    }
}
